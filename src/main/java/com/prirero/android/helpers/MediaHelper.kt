/*
 * Works with local video given as a content Uri. It reads the dimensions, the duration and a small
 * thumbnail, and it compresses the video. compressVideo resolves the file path and reads the
 * dimensions. It passes both to CompressionHelper with Pictures/PrireRo/Videos as the output
 * directory, then moves the result to a fixed name there. Dimensions and duration come from
 * MediaMetadataRetriever as text and are converted to numbers. A missing or non-numeric value
 * makes that conversion throw.
 */
package com.prirero.android.helpers

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Size
import androidx.annotation.WorkerThread
import com.prirero.android.PrireRoApplication
import com.prirero.android.utils.FileUtils
import java.io.File

object MediaHelper {

    /**
     * The target name is always file.mp4 in Pictures/PrireRo/Videos, so every call moves its result
     * to the same path.
     */
    private fun renameCompressedVideoFile(compressedVideoUrl: String): String {
        val parentPath = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PrireRo/Videos")
        val compressedFile = File(compressedVideoUrl)
        val to = File(parentPath, "file.mp4")

        FileUtils.move(compressedFile, to)

        return to.absolutePath
    }

    @WorkerThread
    fun compressVideo(videoUri: Uri): String {
        val context: Context = PrireRoApplication.getInstance()
        // File-system path resolved for the Uri, since the compressor takes paths, not Uris.
        val path = FileUtils.getPath(PrireRoApplication.getInstance(), videoUri)
        val videoPath = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PrireRo/Videos").path

        val videoSize = getVideoSize(videoUri)
        // The source dimensions are passed unchanged: a 1920x1080 video gives width 1920 and
        // height 1080.
        val compressedFileUrl = CompressionHelper.compressVideo(context, path, videoPath, videoSize.width, videoSize.height)
        return renameCompressedVideoFile(compressedFileUrl)
    }

    fun getVideoSize(videoUri: Uri): Size {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        mediaMetadataRetriever.setDataSource(PrireRoApplication.getInstance(), videoUri)
        val height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
        val width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)

        // The retriever is released before conversion, so a bad value still leaves it released.
        mediaMetadataRetriever.release()

        // Size takes width first, then height.
        return Size(width.toInt(), height.toInt())
    }

    fun getVideoThumbnail(videoUri: Uri): Bitmap {
        // Builds a small thumbnail from the resolved file path, not from the Uri.
        return ThumbnailUtils.createVideoThumbnail(FileUtils.getPath(PrireRoApplication.getInstance(), videoUri), MediaStore.Video.Thumbnails.MINI_KIND)
    }

    /**
     * Strictly greater: a 30000 ms video checked against 30000 gives false, and against 29999
     * gives true.
     */
    fun isVideoDurationMoreThan(videoUri: Uri, valueMillis: Long): Boolean {
        val couchTyper = PrireRoApplication.getInstance()
        val metaRetriever = MediaMetadataRetriever()
        metaRetriever.setDataSource(couchTyper, videoUri)

        val duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

        // Duration is read as text in milliseconds.
        val millis = java.lang.Long.parseLong(duration)

        metaRetriever.release()

        return millis > valueMillis
    }
}
