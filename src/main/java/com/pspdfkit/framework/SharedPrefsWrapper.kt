package com.pspdfkit.framework

import android.content.Context
import android.content.SharedPreferences

/**
 * A wrapper class for shared preferences so that we can make sure to prevent strict mode triggers
 * in all places.
 */
class SharedPrefsWrapper {

    /**
     * Opened once in the constructor and reused for every read and edit made through this wrapper.
     */
    private val preferences: SharedPreferences

    constructor(context: Context, name: String) {
        // Opening the preferences file reads from disk, so strict mode is relaxed for it.
        preferences = CollectionUtils.runWithDiskReadsAllowed {
            context.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
    }

    fun getPreferences(): SharedPreferences {
        return preferences
    }

    val all: Map<String, Any?>
        get() = preferences.all

    /**
     * Typed getters can block until the file's initial disk load finishes, so each read runs with
     * disk reads allowed; a missing key yields defaultValue.
     */
    fun getInt(key: String, defaultValue: Int): Int {
        return CollectionUtils.runWithDiskReadsAllowed {
            getPreferences().getInt(key, defaultValue)
        }
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return CollectionUtils.runWithDiskReadsAllowed {
            getPreferences().getBoolean(key, defaultValue)
        }
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        return CollectionUtils.runWithDiskReadsAllowed {
            getPreferences().getFloat(key, defaultValue)
        }
    }

    /**
     * defaultValue may be null, and null is then returned for a missing key.
     */
    fun getString(key: String, defaultValue: String?): String? {
        return CollectionUtils.runWithDiskReadsAllowed {
            getPreferences().getString(key, defaultValue)
        }
    }

    fun edit(): SharedPreferences.Editor {
        return preferences.edit()
    }

    operator fun contains(key: String): Boolean {
        return preferences.contains(key)
    }
}
