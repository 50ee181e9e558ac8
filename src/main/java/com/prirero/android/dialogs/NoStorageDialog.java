/*
 * Shows a non-cancelable alert with translated missing-SD-card title and text and no buttons, so
 * the user cannot close it; the instance is retained across configuration changes.
 */
package com.prirero.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;

public class NoStorageDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);
        setCancelable(false);

        return new MaterialAlertDialogBuilder(getActivity()).setTitle(TrHelper.getInstance().find("general.sd_card_missed"))
                .setMessage(TrHelper.getInstance().find("general.insert_sd_card")).setIcon(R.drawable.alert)
                .create();
    }
}
