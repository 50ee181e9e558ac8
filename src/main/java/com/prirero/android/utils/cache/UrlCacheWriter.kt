/*
 * Copies an input stream into a Glide disk cache file in 32 KB chunks and reports the running byte
 * count to a listener after each chunk. Returning true tells the cache that the file is complete.
 * A listener veto or an IOException yields false. The input stream is read here but never closed.
 */
package com.prirero.android.utils.cache

import com.bumptech.glide.load.engine.cache.DiskCache
import com.prirero.android.utils.IoUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import timber.log.Timber

class UrlCacheWriter(val data: InputStream, private val listener: IoUtils.CopyListener) : DiskCache.Writer {

    private val DEFAULT_BUFFER_SIZE = 32 * 1024

    override fun write(file: File): Boolean {
        val buf = ByteArray(DEFAULT_BUFFER_SIZE)
        var fos: OutputStream? = null
        var copied = 0
        try {
            fos = FileOutputStream(file)
            while (true) {
                // A read can fill less than the buffer, so only the returned count is written and
                // added to copied.
                val bytes = data.read(buf)
                if (bytes == -1) {
                    break
                }
                fos.write(buf, 0, bytes)
                copied += bytes
                // The listener is told each chunk; false stops the copy, and the file is not kept.
                if (!listener.onBytesCopied(copied, -1)) {
                    // The finally block still closes the stream on this early return.
                    return false
                }
            }
            fos.close() // Do not silence this exception.
            return true
        } catch (e: IOException) {
            // silence exception
            Timber.d("Failed to encode data onto the OutputStream", e)
        } finally {
            if (fos != null) {
                try {
                    fos.close()
                } catch (e: IOException) {
                    // Silence exception
                }
            }
        }
        return false
    }
}
