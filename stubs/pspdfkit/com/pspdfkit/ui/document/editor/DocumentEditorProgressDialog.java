// Stand-in for the PDF SDK's DocumentEditorProgressDialog: an indeterminate progress dialog.
package com.pspdfkit.ui.document.editor;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

public class DocumentEditorProgressDialog {
    @Nullable private ProgressDialog dialog;

    public void showIndeterminateProgressDialog(@NonNull Context context, @StringRes int message) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(context.getString(message));
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
