/*
 * Turns a Bitmap, a DataProvider or a content Uri into a NativeImage paired with its pixel Size.
 * Bitmaps are encoded here: PNG when the bitmap has alpha, JPEG otherwise. The other two sources
 * go through ImageDecoder.impl, and EncodingConverter maps the decoder's encoding. Every method is
 * static and keeps no state between calls.
 */
package com.pspdfkit.framework.jni

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Pair
import com.pspdfkit.document.providers.DataProvider
import com.pspdfkit.framework.EncodingConverter
import com.pspdfkit.framework.ImageDecoder
import com.pspdfkit.utils.Size
import java.io.ByteArrayOutputStream
import java.io.IOException

class NativeImageFactory {

    companion object {
        // We'll use 500 kb as initial buffer size.
        private const val DEFAULT_BUFFER_SIZE = 500 shl 10

        @Throws(IOException::class)
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, quality: Int): Pair<NativeImage, Size> {
            val data = ByteArrayOutputStream(DEFAULT_BUFFER_SIZE)
            // Alpha needs a format that keeps transparency, so PNG is used, and the caller's
            // quality reaches only the JPEG branch; Android's PNG encoder ignores quality anyway.
            return if (bitmap.hasAlpha()) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, data)
                val imageSize = Size(bitmap.width, bitmap.height)
                Pair(
                    NativeImage(
                        NativeImageEncoding.PNG,
                        data.toByteArray(),
                        null
                    ),
                    imageSize
                )
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, data)
                val imageSize = Size(bitmap.width, bitmap.height)
                Pair(NativeImage(
                    NativeImageEncoding.JPEG,
                    data.toByteArray(),
                    null
                ),
                    imageSize
                )
            }
        }

        @Throws(IOException::class)
        @JvmStatic
        fun fromDataProvider(dataProvider: DataProvider): Pair<NativeImage, Size> {
            // Size comes from the width and height the decoder reports, not from measuring the
            // encoded bytes again.
            val result = ImageDecoder.impl.decode(dataProvider, 0)
            return Pair(
                NativeImage(
                    EncodingConverter.toNativeImageEncoding(result.encoding()),
                    result.data(),
                    null
                ),
                Size(result.width(), result.height())
            )
        }

        @Throws(IOException::class)
        @JvmStatic
        fun fromUri(context: Context, fileUri: Uri): Pair<NativeImage, Size> {
            val result = ImageDecoder.impl.decode(context, fileUri, 0)
            return Pair(
                NativeImage(
                    EncodingConverter.toNativeImageEncoding(result.encoding()),
                    result.data(),
                    null
                ),
                Size(result.width(), result.height())
            )
        }
    }
}
