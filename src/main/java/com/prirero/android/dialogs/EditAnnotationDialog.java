/*
 * Edit variant of the annotation dialog. It reuses the parent's builder, with its scrolling text
 * field and text-change callback, and then sets new buttons. The builder keeps one button per
 * slot, so the positive and neutral buttons set here replace the parent's. As a result, the parent
 * listener's onOkButton and onCancelButton are not called; OK goes to onEditOkButton and Delete to
 * onEditCancelButton.
 */
package com.prirero.android.dialogs;

import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.ui.views.FastRenderingEditText.FastRenderingEditText;

public class EditAnnotationDialog extends NewAnnotationDialog {

    private EditAnnotationDialogListener editAnnotationDialogListener;

    @Override
    protected MaterialAlertDialogBuilder getDialogBuilder(final FastRenderingEditText annotationContentView) {
        return super.getDialogBuilder(annotationContentView)
                .setNeutralButton(TrHelper.getInstance().find("general.cancel"), (dialog, which) -> {
                })
                .setNegativeButton(TrHelper.getInstance().find("general.delete"), (dialog, which) -> {
                    if (editAnnotationDialogListener != null) {
                        editAnnotationDialogListener.onEditCancelButton();
                    }
                })
                .setPositiveButton(TrHelper.getInstance().find("general.ok"), (dialog, which) -> {
                    if (editAnnotationDialogListener != null) {
                        editAnnotationDialogListener
                                .onEditOkButton(annotationContentView.getText().toString());
                    }
                });
    }

    public void setEditAnnotationListener(EditAnnotationDialogListener listener) {
        this.editAnnotationDialogListener = listener;
    }

    public interface EditAnnotationDialogListener {

        void onEditOkButton(String text);

        void onEditCancelButton();
    }
}
