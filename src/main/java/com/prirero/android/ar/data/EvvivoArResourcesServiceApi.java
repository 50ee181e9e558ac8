/*
 * Copies the attachments of one AR document from the active event's database into a folder under
 * the external cache directory, then wraps that folder's top-level files as ArResource objects for
 * a callback. getAllArResources starts a background thread that runs generateArResources, which
 * creates the folder, syncs the attachments and then builds the list, in that order. Shared
 * preferences hold the current folder name and the last fully copied document revision. A sync
 * runs only when that revision differs or the folder is empty, and purgeArResources clears those
 * keys and deletes the folder's files.
 */
package com.prirero.android.ar.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.couchbase.lite.Attachment;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.helpers.ExternalStorageHelper;
import com.prirero.android.helpers.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * arDir is only set by createArDirIfNotExist, renameArDir or setArDir, and must be set before
 * renameArDir, isArDirEmpty or initArResourcesList run.
 */
public class EvvivoArResourcesServiceApi implements ArResourcesServiceApi {

    public final static String AR_SHA1_RESOURCES_PREFS = "ArResourcesSha1";
    public final static String ATTACHMENT_DIGEST_FIELD = "digest";
    public final static String AR_FOLDER_NAME_PREFS = "ArResourcesFolderName";
    /**
     * Default folder name when none is saved; renamed folders append the counter, as in "AR1".
     */
    public final static String AR_FOLDER_NAME = "AR";
    public final static String AR_REVISION_ID_PREFS = "ArRevisionId";
    public final static String SLASH = "/";

    private PrireRoApplication prireRoApplication;
    private SharedPreferences sharedPreferences;
    private File arDir;
    private File cacheDir;
    private String arResourceDocumentId;
    private List<ArResource> arResourceList = new ArrayList<>();
    /**
     * Static, so while one instance is syncing, calls on every instance are skipped.
     */
    private static boolean isSyncing;

    // Suffix appended to the AR folder name on each rename
    private int counter = 0;

    // Cleared when an attachment of the current sync could not be read or written
    private boolean allAttachmentsCopied;

    /**
     * The cache directory is fixed here, while the folder name is read again on each
     * createArDirIfNotExist.
     */
    public EvvivoArResourcesServiceApi() {
        prireRoApplication = PrireRoApplication.getInstance();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(prireRoApplication);
        cacheDir = ExternalStorageHelper.getCacheDir(prireRoApplication);
    }

    @Override
    public void getAllArResources(String documentId, ArResourcesServiceCallback<List<ArResource>> callback) {
        // Stored before the isSyncing check, so a worker already running on this instance reads
        // the new id when it reaches the database.
        arResourceDocumentId = documentId;

        if (!isSyncing) {
            // The flag is set on the calling thread before start(), so a worker that finishes
            // first cannot have its reset overwritten. It is reset inside generateArResources.
            isSyncing = true;
            new Thread(() -> {
                generateArResources();
                // The callback runs on the worker thread and receives the same list object that
                // the next run clears and refills; a skipped call never invokes it.
                callback.onLoaded(arResourceList);
            }).start();
        }
    }

    @VisibleForTesting
    @WorkerThread
    public void generateArResources() {
        // Cleared first so entries do not pile up across runs; without an active event or database
        // the callback gets an empty list.
        clearArResourceList();
        if (isEventActiveAndWithDatabase()) {
            createArDirIfNotExist();
            syncAttachmentsWithArDir();
            initArResourcesList();
        }
        isSyncing = false;
    }

    @VisibleForTesting
    public List<ArAttachment> syncAttachmentsWithArDir() {
        List<ArAttachment> arAttachmentList = new ArrayList<>();
        PrireRoDatabase prireRoDatabase = prireRoApplication.getActiveEvent().getEventDatabase();
        try {
            ArDocument arDoc = prireRoDatabase.get(ArDocument.class, arResourceDocumentId);
            final String docRevisionId = arDoc.getRevision();

            // Resyncs when the saved revision differs, compared ignoring case, or the folder has
            // no files; on the first run the saved value is "", so any revision counts as changed.
            if (isRevisionIdChanged(docRevisionId) || isArDirEmpty()) {
                allAttachmentsCopied = true;
                arAttachmentList = getArAttachments(prireRoDatabase, arDoc);
                // Renaming before copying moves the previous sync's files along; only files whose
                // names match an attachment get overwritten.
                renameArDir();
                copyAttachmentsIntoArDir(arAttachmentList);
                // Saving the revision only after every read and write succeeded makes a partial
                // sync repeat on the next call.
                if (allAttachmentsCopied) {
                    saveRevisionIdInPreferences(docRevisionId);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return arAttachmentList;
    }

    @VisibleForTesting
    public boolean renameArDir() {
        // The counter starts at 0 for each instance, so an instance's first rename targets "AR1"
        // and its second "AR2".
        counter += 1;
        String newArDirName = AR_FOLDER_NAME + Integer.toString(counter);
        File renamedDir = new File(arDir.getParentFile().getAbsolutePath() + SLASH + newArDirName);
        boolean renamed = arDir.renameTo(renamedDir);

        // On failure arDir and the saved name stay as they were, and the copy goes into the old
        // folder.
        if (renamed) {
            arDir = renamedDir;
            saveArFolderNameInSharedPreferences(newArDirName);
        }

        return renamed;
    }

    @VisibleForTesting
    public void createArDirIfNotExist() {
        String arFolderName = getArFolderNameFromSharedPreferences();
        arDir = new File(cacheDir, arFolderName);

        if (!arDir.exists()) {
            // mkdir creates only the last level, so the cache directory must already exist; its
            // result is not checked.
            arDir.mkdir();
        }
    }

    @VisibleForTesting
    public List<ArAttachment> getArAttachments(PrireRoDatabase prireRoDatabase, ArDocument arDoc) {
        // These are unchecked, so the IOException handler in syncAttachmentsWithArDir does not
        // catch them.
        if (prireRoDatabase == null) throw new RuntimeException("PrireRoDatabase is NULL!");
        if (arDoc == null) throw new RuntimeException("ArDocument is NULL!");

        List<ArAttachment> arAttachmentList = new ArrayList<>();
        for (String name : getArAttachmentNames(arDoc)) {
            try {
                // A failed fetch drops only that attachment and clears allAttachmentsCopied; the
                // rest are still fetched.
                arAttachmentList.add(new ArAttachment(name, prireRoDatabase.getAttachment(arResourceDocumentId, name)));
            } catch (IOException e) {
                allAttachmentsCopied = false;
                Timber.e(e);
            }
        }

        return arAttachmentList;
    }

    @VisibleForTesting
    public List<String> getArAttachmentNames(ArDocument arDoc) {
        if (arDoc == null) throw new RuntimeException("ArDocument is NULL!");
        List<String> arResourceNamesList = new ArrayList<>();

        // The metadata map's keys are the attachment names; a null map yields an empty list.
        Map<String, Object> attachments = arDoc.getAttachmentsMetadata();
        if (attachments != null) {
            arResourceNamesList.addAll(attachments.keySet());
        }

        return arResourceNamesList;
    }

    private List<String> getAttachmentsSha1(List<Attachment> attachments) {
        List<String> sha1List = new ArrayList<>();
        // Each attachment needs a digest entry in its metadata, otherwise toString is called on
        // null and throws.
        sha1List.addAll(Stream.of(attachments)
                .map(attach -> attach.getMetadata().get(ATTACHMENT_DIGEST_FIELD).toString()
                ).collect(Collectors.toList()));

        return sha1List;
    }

    @VisibleForTesting
    public List<Attachment> getAttachmentsFromSha1s(List<Attachment> attachments, List<String> sha1List) {
        List<Attachment> attachmentList = new ArrayList<>();

        // Output follows the order of sha1List; each hash takes the first attachment with an equal
        // digest, unmatched hashes are skipped, and a repeated hash adds the same attachment
        // twice.
        for (String sha1 : sha1List) {
            for (Attachment attach : attachments) {
                if (sha1.equals(attach.getMetadata().get(ATTACHMENT_DIGEST_FIELD))) {
                    attachmentList.add(attach);
                    break;
                }
            }
        }

        return attachmentList;
    }

    @VisibleForTesting
    public void copyAttachmentsIntoArDir(List<ArAttachment> arAttachmentList) {
        for (ArAttachment arAttachment : arAttachmentList) {
            // Subfolders are made before writing so a name such as "models/a.png" has its parent
            // directory.
            createSubFoldersEventually(arAttachment, arDir);
            copyAttachmentIntoDir(arAttachment, arDir);
        }
    }

    @VisibleForTesting
    public void copyAttachmentIntoDir(ArAttachment arAttachment, File parentPath) {

        InputStream content = arAttachment.getContent();
        // A null stream writes nothing and leaves allAttachmentsCopied unchanged.
        if (content != null) {
            File newFile = new File(parentPath, arAttachment.getName());
            // Names that resolve outside the folder, such as "../x", are skipped without clearing
            // allAttachmentsCopied.
            if (!isInsideDir(parentPath, newFile)) {
                Timber.w("Skipping AR attachment outside of AR directory: %s", arAttachment.getName());
                return;
            }
            writeAttachmentToFile(content, newFile);
        }
    }

    private boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Canonical paths resolve ".." and links; requiring the separator keeps "/cache/AR10"
            // from counting as inside "/cache/AR1".
            return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            Timber.e(e);
            // A path that cannot be resolved is treated as outside the folder.
            return false;
        }
    }

    private void writeAttachmentToFile(InputStream content, File newFile) {
        FileOutputStream out = null;
        try {
            // false truncates any file left by the previous sync instead of appending to it.
            out = new FileOutputStream(newFile, false);
            byte[] buffer = new byte[FileHelper.readBufferDefaultSize];
            int len;
            // read returns -1 at the end of the stream, so the loop stops there.
            while ((len = content.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            content.close();
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            // Any failure clears allAttachmentsCopied so the revision is not saved.
            allAttachmentsCopied = false;
            e.printStackTrace();
        } catch (IOException e) {
            allAttachmentsCopied = false;
            e.printStackTrace();
        }
    }

    @VisibleForTesting
    public void createSubFoldersEventually(ArAttachment arAttachment, File parentPath) {
        String arResourceName = arAttachment.getName();

        // For "a/b/c.png" the split gives three parts and the substring is "a/b/", which mkdirs
        // creates; a name without a slash needs no folder.
        String[] tmp = arResourceName.split(SLASH);
        if (tmp.length > 1) {
            int index = arResourceName.lastIndexOf(SLASH);
            String subFolderPath = arResourceName.substring(0, index + 1);

            File file = new File(parentPath, subFolderPath);
            if (isInsideDir(parentPath, file)) {
                file.mkdirs();
            }
        }
    }

    @VisibleForTesting
    public boolean isArDirEmpty() {
        if (arDir == null) throw new RuntimeException("ARDir is NULL!");

        // listFiles returns null when arDir is not a directory or cannot be read, and that also
        // counts as empty.
        return (arDir.listFiles() == null || arDir.listFiles().length == 0);
    }

    @VisibleForTesting
    public void initArResourcesList() {
        // Only top-level entries are listed, so a subfolder becomes one ArResource rather than one
        // per file inside it.
        File[] files = arDir.listFiles();
        if (files != null) {
            for (File file : files) {
                arResourceList.add(new ArResource(file));
            }
        }
    }

    @VisibleForTesting
    public boolean isRevisionIdChanged(String revisionId) {
        if (revisionId == null || revisionId.isEmpty()) {
            throw new RuntimeException("Current revision ID is NULL!");
        }

        // The "" default makes a missing saved revision always count as changed.
        String currentIdInPreferences = sharedPreferences.getString(AR_REVISION_ID_PREFS, "");
        return !currentIdInPreferences.equalsIgnoreCase(revisionId);
    }

    @VisibleForTesting
    public void saveRevisionIdInPreferences(String revisionId) {
        if (revisionId == null || revisionId.isEmpty()) {
            throw new RuntimeException("AR revision Id is NULL!");
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AR_REVISION_ID_PREFS, revisionId);
        // apply writes in the background and does not report failure.
        editor.apply();
    }

    @VisibleForTesting
    public void saveArFolderNameInSharedPreferences(String arFolderName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AR_FOLDER_NAME_PREFS, arFolderName);
        editor.apply();
    }

    private String getArFolderNameFromSharedPreferences() {
        return sharedPreferences.getString(AR_FOLDER_NAME_PREFS, AR_FOLDER_NAME);
    }

    private void saveSha1ListInPreferences(List<String> sha1List) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(AR_SHA1_RESOURCES_PREFS, new HashSet<String>(sha1List));
        editor.apply();
    }

    @VisibleForTesting
    public List<String> getNewFilesName(List<String> arAttachmentNameList) {
        // Mutates and returns the given list: with ["a.png", "b.png"] and "a.png" in the folder,
        // the result is ["b.png"].
        final boolean isArDirEmpty = isArDirEmpty();

        if (!isArDirEmpty) {
            List<String> resourcesInSharedPref = new ArrayList<>();

            for (File file : arDir.listFiles()) {
                resourcesInSharedPref.add(file.getName());
            }

            arAttachmentNameList.removeAll(resourcesInSharedPref);
        }

        return arAttachmentNameList;
    }

    @VisibleForTesting
    public File getArDir() {
        return arDir;
    }

    @VisibleForTesting
    public List<ArResource> getArResourceList() {
        return arResourceList;
    }

    @VisibleForTesting
    public void clearArResourceList() {
        arResourceList.clear();
    }

    @VisibleForTesting
    public void setArResourceDocumentId(String arResourceDocumentId) {
        this.arResourceDocumentId = arResourceDocumentId;
    }

    @VisibleForTesting
    public void setArDir(File arDir) {
        this.arDir = arDir;
    }

    @VisibleForTesting
    public void setPrireRoApplication(PrireRoApplication prireRoApplication) {
        this.prireRoApplication = prireRoApplication;
    }

    private boolean isEventActiveAndWithDatabase() {
        return prireRoApplication.getActiveEvent() != null &&
                prireRoApplication.getActiveEvent().getEventDatabase() != null;
    }

    @Override
    public boolean purgeArResources() {
        clearSha1SetInSharedPreferences();
        clearArNameFolderInSharedPreferences();
        clearArRevisionIdInSharedPreferences();
        // arDir still points to the current folder here, while the next createArDirIfNotExist
        // falls back to "AR" because the name key was removed.
        return deleteFilesInArFolder();
    }

    private void clearSha1SetInSharedPreferences() {
        if (isSha1SetInSharedPreferences()) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(AR_SHA1_RESOURCES_PREFS);
            editor.apply();
        }
    }

    private void clearArNameFolderInSharedPreferences() {
        if (isArFolderNameSetInSharedPreferences()) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(AR_FOLDER_NAME_PREFS);
            editor.apply();
        }
    }

    private void clearArRevisionIdInSharedPreferences() {
        if (isArRevisionIdSetInSharedPreferences()) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(AR_REVISION_ID_PREFS);
            editor.apply();
        }
    }

    private boolean isSha1SetInSharedPreferences() {
        return sharedPreferences.contains(AR_SHA1_RESOURCES_PREFS);
    }

    private boolean isArFolderNameSetInSharedPreferences() {
        return sharedPreferences.contains(AR_FOLDER_NAME_PREFS);
    }

    private boolean isArRevisionIdSetInSharedPreferences() {
        return sharedPreferences.contains(AR_REVISION_ID_PREFS);
    }

    private boolean deleteFilesInArFolder() {
        boolean allDeleted = true;

        if (arDir != null) {
            final File[] files = arDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // The && short-circuits, so after the first failed delete the remaining files
                    // are not tried; a non-empty subfolder fails to delete.
                    allDeleted = allDeleted && file.delete();
                }
            }
        }

        return allDeleted;
    }

    private List<String> getSha1ListFromSharedPreferences() {
        ArrayList<String> arrayList= new ArrayList<String>();

        // The stored set has no order, so the list order is arbitrary and holds no duplicates.
        arrayList.addAll(sharedPreferences.getStringSet(AR_SHA1_RESOURCES_PREFS, new HashSet<String>()));
        return arrayList;
    }
}
