package com.prirero.android.helpers

import android.content.Context
import java.io.File

/**
 * Prepares a picked video for upload into a folder of the app's. No video encoder is in this build,
 * so the video keeps its encoding: it is copied, as it is, to a new file in the destination folder,
 * which the caller then owns (and may move).
 */
object CompressionHelper {

    /**
     * @return the path of the new file in [destinationDir]
     * @throws java.io.IOException when the source cannot be read or the copy written
     */
    fun compressVideo(context: Context, sourcePath: String?, destinationDir: String, width: Int, height: Int): String {
        requireNotNull(sourcePath) { "No file for the video" }
        val source = File(sourcePath)
        if (!source.isFile) {
            throw java.io.FileNotFoundException(sourcePath)
        }
        val dir = File(destinationDir)
        if (!dir.isDirectory && !dir.mkdirs()) {
            throw java.io.IOException("Cannot create $destinationDir")
        }
        val extension = source.extension.ifEmpty { "mp4" }
        val target = File(dir, "VID_${System.currentTimeMillis()}_${width}x$height.$extension")
        source.copyTo(target, overwrite = true)
        return target.absolutePath
    }
}
