package com.prirero.android.helpers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.prirero.android.PrireRoApplication;

/**
 * Tells the user that an operation failed: the translated text of trKey with the error code
 * behind it, e.g. "The operation failed. (1460)", so support can tell the failures apart. It is
 * shown as a dialog on the current activity, or as a toast when no activity is shown. Callable
 * from any thread.
 */
public final class ErrorUiNotifier {

    private ErrorUiNotifier() {
    }

    /**
     * The text comes from the event's translations (TrHelper.find).
     */
    public static void showDialog(int errorCode, String trKey) {
        show(formatMessage(errorCode, TrHelper.getInstance().find(trKey)));
    }

    /**
     * The text comes from the app's bundled translations, for errors before any event exists.
     */
    public static void showDialogBundled(int errorCode, String trKey) {
        show(formatMessage(errorCode, TrHelper.getInstance().findBundled(trKey)));
    }

    static String formatMessage(int errorCode, String text) {
        return text + " (" + errorCode + ")";
    }

    private static void show(final String message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            final PrireRoApplication app = PrireRoApplication.getInstance();
            final Activity activity = app.getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else {
                Toast.makeText(app, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
