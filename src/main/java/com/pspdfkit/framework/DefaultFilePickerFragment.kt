package com.pspdfkit.framework

import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Headless fragment through which a file picker is started for its activity; the result (request
 * code, result code, data) goes to the callback that was set last.
 */
internal class DefaultFilePickerFragment : Fragment() {
    private var callback: ((Int?, Int?, Intent?) -> Unit)? = null

    fun setCallback(callback: (Int?, Int?, Intent?) -> Unit) {
        this.callback = callback
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callback?.invoke(requestCode, resultCode, data)
    }
}
