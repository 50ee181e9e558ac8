package com.prirero.android.utils.cache

import com.bumptech.glide.load.Key
import java.security.MessageDigest

/**
 * Glide cache key built from a URI string; the disk cache key is the string's bytes in [Key.CHARSET].
 */
class UrlCacheKey(val uriString: String) : Key {

    @Volatile
    private var cacheKeyBytes: ByteArray? = null

    private val cacheKeyStringBytes: ByteArray
        get() {
            if (cacheKeyBytes == null) {
                cacheKeyBytes = uriString.toByteArray(Key.CHARSET)
            }

            return cacheKeyBytes!!
        } // Does not need synchronization, this is idempotent.

    /**
     * Equality and hash use only uriString, the same value fed to the digest.
     */
    override fun equals(other: Any?): Boolean {
        if (other is UrlCacheKey) {
            return uriString.equals(other.uriString)
        }
        return false
    }

    override fun hashCode(): Int {
        return uriString.hashCode()
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheKeyStringBytes)
    }
}
