/*
 * Helpers for streams, paths and files on Android. getPath turns a Uri into a filesystem path
 * string by checking, in order, document Uris (external storage, downloads, media), then content
 * and file schemes, and returns an empty string when none match. getMimeType passes that path to
 * the silicompressorr library's type lookup, and move relocates a file by rename or by copy and
 * delete.
 */
package com.prirero.android.utils

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets

import kotlin.jvm.JvmStatic

import okio.buffer
import okio.sink
import okio.source

object FileUtils {

    /**
     * Utility method to read an InputStream, giving back a String.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun convertStreamToString(input: InputStream): String {
        // Closing the BufferedInputStream through use also closes the caller's stream. All bytes
        // are gathered before being decoded as UTF-8, so multi-byte characters are never split;
        // empty input gives an empty string.
        return BufferedInputStream(input).use { bis ->
            ByteArrayOutputStream().use { buf ->
                var result = bis.read()
                while (result != -1) {
                    buf.write(result)
                    result = bis.read()
                }
                buf.toString(StandardCharsets.UTF_8.name())
            }
        }
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is Google Photos.
     */
    private fun isGooglePhotosUri(uri: Uri): Boolean {
        val uriAuthority = uri.authority
        return ("com.google.android.apps.photos.content" == uriAuthority
                || "com.google.android.apps.photos.contentprovider" == uriAuthority)
    }

    /**
     * Get the file extension
     */
    fun getFileExtension(path: String): String {
        // Takes the text after the last dot: "clip.tar.gz" gives "gz", and a path without a dot
        // comes back whole.
        return path.split(".").last()
    }

    fun getMimeType(context: Context, uri: Uri): String {
        val file = File(getPath(context, uri))
        return com.iceteck.silicompressorr.FileUtils.getMimeType(file)
    }

    fun getPath(context: Context?, uri: Uri): String {
        val selection: String?
        var selectionArgs: Array<String>?

        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (com.iceteck.silicompressorr.FileUtils.isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":").toTypedArray()
                val type = split[0]

                // A document id such as "primary:DCIM/a.jpg" splits into "primary" and
                // "DCIM/a.jpg", giving the external storage directory plus "/DCIM/a.jpg"; any
                // other volume gives an empty string.
                return if ("primary".equals(type, ignoreCase = true)) {
                    Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                } else {
                    ""
                }

            } else if (com.iceteck.silicompressorr.FileUtils.isDownloadsDocument(uri)) {

                val id = DocumentsContract.getDocumentId(uri)
                // The document id is parsed as a number; a non-numeric id gives an empty string.
                val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id.toLongOrNull() ?: return "")

                return com.iceteck.silicompressorr.FileUtils.getDataColumn(context, contentUri, null, null)
            } else if (com.iceteck.silicompressorr.FileUtils.isMediaDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":").toTypedArray()
                val type = split[0]

                var contentUri: Uri? = null
                // An id like "image:17" selects the images table and queries _id = 17; a type
                // other than image, video or audio leaves contentUri null.
                when (type) {
                    "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }

                selection = "_id=?"
                selectionArgs = arrayOf(split[1])
                return com.iceteck.silicompressorr.FileUtils.getDataColumn(context, contentUri, selection, selectionArgs)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {

            // Return the remote address
            val uriDataColumn = com.iceteck.silicompressorr.FileUtils.getDataColumn(context, uri, null, null)
            // Google Photos Uris with no data column fall back to the last path segment, or to an
            // empty string when there is none.
            return if (uriDataColumn == null && isGooglePhotosUri(uri)) uri.lastPathSegment ?: "" else uriDataColumn

        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path ?: return ""
        }

        return ""
    }

    fun move(from: File, to: File) {
        // The copy through Okio runs only when renameTo fails.
        if (!from.renameTo(to)) {
            to.sink().buffer().use { sink ->
                sink.writeAll(from.source())

                // If the source survives the copy, the copy is deleted so the file is not left in
                // two places, and the error names the source; if the copy cannot be deleted
                // either, the error names the target.
                if (!from.delete()) {
                    if (!to.delete()) {
                        throw IOException("Unable to delete $to")
                    }

                    throw IOException("Unable to delete $from")
                }
            }
        }
    }
}
