package com.pspdfkit.framework

import android.annotation.SuppressLint
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Resolves or creates required file picker fragment depending on params.
 */
internal class FilePickerFragmentProvider {
    /**
     * Attaches and returns a headless fragment that will open a file picker and callback with the result.
     * @param fragmentManager Where to attach the fragment. Use the requesting activity's fragment manager.
     * @param callback callback invoked with the result of the file picker.
     */
    @SuppressLint("CommitTransaction")
    fun attachFilePickerFragment(fragmentManager: FragmentManager, callback: (Int?, Int?, Intent?) -> Unit): Fragment {
        // Ensure that only one instance of a fragment can be added per activity.
        val filePickerFragment = fragmentManager.findFragmentByTag("com.pspdfkit.framework.document.editor.DefaultFilePickerHandler.FRAGMENT_TAG") ?: DefaultFilePickerFragment()

        // Updates the fragments callback.
        (filePickerFragment as DefaultFilePickerFragment).setCallback(callback)

        // Add and return the fragment.
        if (!filePickerFragment.isAdded) {
            // commitNow adds the fragment synchronously, so a later lookup by tag finds it and no
            // second instance is added.
            fragmentManager.beginTransaction().add(filePickerFragment, "com.pspdfkit.framework.document.editor.DefaultFilePickerHandler.FRAGMENT_TAG").commitNow()
        }
        // This may be an already attached fragment. Its callback was replaced above, so only the
        // latest callback receives the result.
        return filePickerFragment
    }
}
