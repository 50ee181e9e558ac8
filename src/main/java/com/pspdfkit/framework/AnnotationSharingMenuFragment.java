/*
 * Shows a sharing menu for a selected annotation and carries out the share the user picks.
 * attachTo finds or adds a headless fragment under a fixed tag and stores the PdfFragment and
 * annotation on it. showSharingMenu then builds a SharingMenu whose title, file name and intents
 * depend on the annotation type. performShare receives the chosen target through
 * SharingMenuListener and shares file, sound and stamp annotations through DocumentSharingManager,
 * keeping the DefaultDocumentSharingController in a field; free text and note contents go out as a
 * text intent. onPause and onResume detach and reattach the menu and controller, and dismissMenu
 * closes the menu and cancels a running share.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FileAnnotation;
import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.files.EmbeddedFile;
import com.pspdfkit.document.sharing.DefaultDocumentSharingController;
import com.pspdfkit.document.sharing.DocumentSharingController;
import com.pspdfkit.document.sharing.DocumentSharingIntentHelper;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.document.sharing.ShareTarget;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.actionmenu.ActionMenu;
import com.pspdfkit.ui.actionmenu.SharingMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Renders the sharing action menu for annotations.
 */
public class AnnotationSharingMenuFragment extends Fragment implements SharingMenu.SharingMenuListener {

    @NonNull
    public static AnnotationSharingMenuFragment attachTo(@NonNull PdfFragment pdfFragment, @NonNull Annotation annotation) {
        // An instance already registered under the tag is reused, and its pdfFragment and
        // annotation are overwritten on every call, so the last call decides what the menu shares.
        AnnotationSharingMenuFragment fragment =
                (AnnotationSharingMenuFragment) pdfFragment.requireFragmentManager().findFragmentByTag("com.pspdfkit.ui.AnnotationSharingMenuFragment.FRAGMENT_TAG");
        if (fragment == null) fragment = new AnnotationSharingMenuFragment();
        fragment.pdfFragment = pdfFragment;
        fragment.annotation = annotation;

        FragmentManager fragmentManager = pdfFragment.requireFragmentManager();
        if (!fragment.isAdded()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(fragment, "com.pspdfkit.ui.AnnotationSharingMenuFragment.FRAGMENT_TAG");
            // commitNow adds the fragment synchronously, so it is attached and getActivity is set
            // when the caller goes straight on to showSharingMenu.
            fragmentTransaction.commitNow();
        }
        return fragment;
    }

    /** Handles the actual sharing of an annotation, by either sharing the selected file, or the annotation itself to the selected target. */
    @Nullable private DocumentSharingController sharingController;
    /** Container for the currently displayed action menu. */
    @Nullable private ActionMenu actionMenu;
    /** The fragment this menu is attached to. */
    @Nullable private PdfFragment pdfFragment;
    /** The selected annotation. */
    @Nullable private Annotation annotation;

    public AnnotationSharingMenuFragment() {
        // Only retain instance when not a child fragment.
        if (getParentFragment() == null) setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment does not keep the PdfFragment; showSharingMenu returns
        // false until attachTo sets it again.
        pdfFragment = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The menu and controller are detached here and reattached in onResume with the current
        // activity, so after the activity is recreated they bind to the new one.
        if (actionMenu != null) actionMenu.onDetach();
        if (sharingController != null) sharingController.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment may no longer be attached.
        if (getActivity() == null) return;
        if (actionMenu != null) actionMenu.onAttach(getActivity());
        if (sharingController != null) sharingController.onAttach(getActivity());
    }

    /** Displays the sharing menu and returns true if the menu was successfully shown. */
    public boolean showSharingMenu() {
        Context context = getContext();
        // Any missing precondition returns false before a menu is built, and actionMenu keeps its
        // previous value.
        if (context == null || getActivity() == null || pdfFragment == null || annotation == null) return false;

        SharingMenu sharingMenu = new SharingMenu(getActivity(), this);

        // Annotation types not listed fall to default, and the menu is then shown with no title,
        // file name or intents set.
        switch (annotation.getType()) {
            case FILE:
                // File annotation.
                EmbeddedFile file = ((FileAnnotation) annotation).getFile();
                // A file annotation without an embedded file returns false, and the new menu is
                // never stored.
                if (file == null) return false;
                sharingMenu.setTitle(file.getFileName());
                sharingMenu.setSharedFileName(file.getFileName());
                List<Intent> intents = new ArrayList<>();
                // Start with the view intent of this app.
                Intent internalIntent = DocumentSharingIntentHelper.getShareIntent(context, ShareAction.VIEW, file.getFileName());
                // getShareIntent may return null, and then only the two general intents are added;
                // otherwise the first intent is a VIEW intent pinned to this app's own package.
                if (internalIntent != null) {
                    internalIntent.setPackage(context.getPackageName());
                    intents.add(internalIntent);
                }

                // And now the general intents, first to view.
                intents.add(DocumentSharingIntentHelper.getShareIntent(context, ShareAction.VIEW, file.getFileName()));
                // And then to the other apps to share with.
                intents.add(DocumentSharingIntentHelper.getShareIntent(context, ShareAction.SEND, file.getFileName()));
                sharingMenu.setShareIntents(intents);
                break;
            case SOUND:
                // Sound annotation, shared as a wave file.
                String audioFileSuffix = ".wav";
                // The annotation label plus ".wav" is sanitized into the shared file name, so a
                // label X becomes X.wav before sanitizing.
                String sharedAudioFile = DimensionUtils.sanitizeFileName(AnnotationUtils.getAnnotationLabel(context, annotation) + audioFileSuffix);
                sharingMenu.setSharedFileName(sharedAudioFile);
                sharingMenu.setShareIntents(Arrays.asList(DocumentSharingIntentHelper.getShareIntent(context, ShareAction.VIEW, sharedAudioFile),
                                                          DocumentSharingIntentHelper.getShareIntent(context, ShareAction.SEND, sharedAudioFile)));
                break;
            case STAMP:
                // Stamp annotation, shared as a JPEG image.
                String stampFileSuffix = ".jpg";
                final StampAnnotation stampAnnotation = (StampAnnotation) annotation;
                // A stamp with no bitmap has nothing to share, so the menu is not shown;
                // performShare checks the bitmap again because it may change between the two
                // calls.
                if (stampAnnotation.getBitmap() == null) return false;

                String sharedStampFile = DimensionUtils.sanitizeFileName(AnnotationUtils.getAnnotationLabel(context, stampAnnotation) + stampFileSuffix);
                sharingMenu.setSharedFileName(sharedStampFile);
                sharingMenu.setShareIntents(Arrays.asList(DocumentSharingIntentHelper.getShareIntent(context, ShareAction.VIEW, sharedStampFile),
                                                          DocumentSharingIntentHelper.getShareIntent(context, ShareAction.SEND, sharedStampFile)));
                break;
            case FREETEXT:
            case NOTE:
                // Annotations shared by their text contents.
                String text = annotation.getContents();
                // Null or empty contents return false, since a text intent would carry nothing.
                if (TextUtils.isEmpty(text)) return false;
                sharingMenu.setShareIntents(Collections.singletonList(DocumentSharingIntentHelper.getShareTextIntent(text)));
                break;
            default:
                break;
        }
        // Stored before show so that onPause, onResume and dismissMenu reach this menu even when
        // show returns false.
        actionMenu = sharingMenu;
        return sharingMenu.show();
    }

    @Override
    public void performShare(@NonNull ShareTarget target) {
        if (getActivity() == null) return;
        if (annotation == null) return;
        // Each attachment branch assigns a new controller to sharingController, replacing the
        // earlier reference, so lifecycle calls and dismissMenu act on the latest share only.
        switch (annotation.getType()) {
            // For audio & file annotation, send them attached as a file.
            case FILE:
                EmbeddedFile file = ((FileAnnotation) annotation).getFile();
                if (file == null) return;
                DocumentSharingManager.shareEmbeddedFile(file, sharingController = new DefaultDocumentSharingController(getActivity(), target));
                break;
            case SOUND:
                DocumentSharingManager.shareSoundAnnotation((SoundAnnotation) annotation, sharingController = new DefaultDocumentSharingController(getActivity(), target));
                break;
            case STAMP:
                StampAnnotation stampAnnotation = (StampAnnotation) annotation;
                Bitmap stampBitmap = stampAnnotation.getBitmap();
                if (stampBitmap == null) return;
                DocumentSharingManager.shareBitmap(stampBitmap, sharingController = new DefaultDocumentSharingController(getActivity(), target));
                break;
            case FREETEXT:
            case NOTE:
                // Just send the text to the selected share target, instead of using an attachment.
                String content = annotation.getContents();
                if (TextUtils.isEmpty(content)) return;
                Intent shareIntent = DocumentSharingIntentHelper.getShareTextIntent(content);
                // Restricting the text intent to the target's package sends it straight to the
                // chosen app instead of offering a chooser.
                shareIntent.setPackage(target.getPackageName());
                startActivity(shareIntent);
                break;
            default:
                break;
        }
    }

    /** Dismisses the sharing action menu, if visible. */
    public void dismissMenu() {
        if (actionMenu != null) {
            actionMenu.dismiss();
            actionMenu = null;
        }
        // cancelSharing runs even when no menu is showing, so a share still in progress is
        // stopped; the controller reference itself is kept.
        if (sharingController != null) sharingController.cancelSharing();
    }
}
