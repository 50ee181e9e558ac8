/*
 * Shows the native license data as raw JSON text in an alert dialog over the current activity.
 */
package com.pspdfkit.framework

import android.app.AlertDialog
import com.pspdfkit.R
import com.pspdfkit.framework.jni.NativeLicense

internal object LicenseInfoDialog {
    @JvmStatic
    fun showLicenseDialog(): Boolean {
        val context = Modules.getCurrentActivity()
        // Returns false and shows nothing when there is no current activity. Otherwise it returns
        // true before the dialog is built and shown on the main thread.
        if (context != null) {
            Modules.getThreading().getMainThreadExecutor().execute {
                val dialog = AlertDialog.Builder(context).setTitle("PSPDFKit for Android 6.1.1").setMessage(NativeLicense.rawJsonString()).setPositiveButton(context.getText(R.string.pspdf__ok), null).create()
                dialog.show()
            }
            return true
        }
        return false
    }
}
