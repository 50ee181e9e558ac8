/*
 * Tells the user the internet connection is missing and offers settings shortcuts. A Wi-Fi button
 * and a mobile-data button are each added only if some activity on the device resolves its intent,
 * alongside a cancel button. Cancelling by button, back press or outside tap reaches onCancel,
 * which notifies the listener. The settings buttons start settings for a result without calling
 * the listener. All texts come from findBundled.
 */
package com.prirero.android.dialogs;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;

public class NoInternetDialog extends DialogFragment {
    /**
     * The request code passed with both settings intents.
     */
    private static final int NO_INTERNET_RESULT_CODE = 27083;

    private NoInternetDialogListener noInternetDialogListener;

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        if (noInternetDialogListener != null) {
            noInternetDialogListener.onDismissDialog();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);
        final TrHelper trHelper = TrHelper.getInstance();
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity())
                .setTitle(trHelper.findBundled("instantiation.internet_connection_missed"))
                .setMessage(trHelper.findBundled("instantiation.turn_on_internet_connection"))
                .setNegativeButton(trHelper.findBundled("general.cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() rather than dismiss(), so that onCancel runs and the listener
                        // is notified.
                        dialog.cancel();
                    }
                })
                .setIcon(R.drawable.alert);
        final Intent wiFiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // resolveActivity returns null when no activity can handle the intent; the button is then
        // left out instead of failing on click.
        if (wiFiIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            builder
                    .setPositiveButton(trHelper.findBundled("instantiation.turn_on_wifi"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(wiFiIntent, NO_INTERNET_RESULT_CODE);
                        }
                    });
        }

        final Intent networkingIntent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        // If the roaming-settings action resolves nothing, an explicit component in the phone app
        // is tried instead. The following check decides whether the button appears at all.
        if (networkingIntent.resolveActivity(getActivity().getPackageManager()) == null) {
            networkingIntent.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
        }
        if (networkingIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            builder
                    .setNeutralButton(trHelper.findBundled("instantiation.turn_on_networking_internet"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(networkingIntent, NO_INTERNET_RESULT_CODE);
                        }
                    });
        }
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // Stops the retained dialog from being dismissed when its view is destroyed during a
            // configuration change.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void setNoInternetDialogListener(final NoInternetDialogListener listener) {
        this.noInternetDialogListener = listener;
    }

    public interface NoInternetDialogListener {
        void onDismissDialog();
    }
}
