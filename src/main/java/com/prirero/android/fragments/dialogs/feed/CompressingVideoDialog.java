/*
 * Builds in code a progress dialog that cannot be cancelled, with an indeterminate spinner and the
 * compressing message beside it, inside an AlertDialog. newInstance turns off cancelling, so back
 * presses and outside taps leave it open until the caller dismisses it.
 */
package com.prirero.android.fragments.dialogs.feed;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prirero.android.R;

/**
 * A progress dialog shown while a picked video is being compressed; it cannot be cancelled, the
 * caller dismisses it when the work is done.
 */
public class CompressingVideoDialog extends DialogFragment {

    @NonNull
    public static DialogFragment newInstance() {
        final CompressingVideoDialog dialog = new CompressingVideoDialog();
        // The flag is set here, so the dialog is uncancelable only when it is made through this
        // method.
        dialog.setCancelable(false);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.HORIZONTAL);
        // 24dp converted to pixels, used on all sides; at density 2.0 it gives 48 px.
        final int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        final ProgressBar progress = new ProgressBar(requireContext());
        progress.setIndeterminate(true);
        content.addView(progress);
        final TextView message = new TextView(requireContext());
        message.setText(R.string.compressing_video);
        // Only left padding is set, to keep the text apart from the spinner.
        message.setPadding(padding, 0, 0, 0);
        content.addView(message);
        return new AlertDialog.Builder(requireContext()).setView(content).create();
    }
}
