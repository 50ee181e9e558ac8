/*
 * Asks the user to confirm deleting an installed event. OK calls onRemoveEventConfirm and Cancel
 * calls onRemoveEventCancel on the listener given to setListener. The instance is not retained and
 * neither handler checks for null, so the listener must be set before a button is pressed,
 * including after the fragment is recreated.
 */
package com.prirero.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;

public class RemoveInstalledEventDialog extends DialogFragment {
    private RemoveInstalledEventListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This local variable shadows the field. The lambda reaches the field through
        // RemoveInstalledEventDialog.this and reads it at click time, not when the dialog is
        // created.
        DialogInterface.OnClickListener listener = (dialog, which) -> RemoveInstalledEventDialog.this.listener.onRemoveEventConfirm();
        return new MaterialAlertDialogBuilder(getActivity())
                .setCancelable(true)
                .setPositiveButton(TrHelper.getInstance().findBundled("general.ok"), listener)
                .setNegativeButton(TrHelper.getInstance().findBundled("general.cancel"),
                        (dialog, which) -> RemoveInstalledEventDialog.this.listener.onRemoveEventCancel())
                .setTitle(TrHelper.getInstance().findBundled("eventslist.alertdeletion.title"))
                .setMessage(TrHelper.getInstance().findBundled("eventslist.alertdeletion.message"))
                .setIcon(R.drawable.alert).create();
    }

    public void setListener(@NonNull RemoveInstalledEventListener listener) {
        this.listener = listener;
    }

    public interface RemoveInstalledEventListener {
        void onRemoveEventCancel();
        void onRemoveEventConfirm();
    }
}
