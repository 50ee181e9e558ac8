/*
 * Builds a platform AlertDialog from a script's data map on the activity's UI thread, then keeps
 * it so the script can dismiss it later. A button's position in the buttons list decides whether
 * it is positive, negative or neutral, and a click runs that button's script action with no
 * arguments.
 */
package com.prirero.android.appscripts.core.context.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.prirero.android.appscripts.core.context.JsAwareObject;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.helpers.CouchTyper;

import java.util.List;
import java.util.Map;

/**
 * ctx.event.ui.alert({title, message, buttons: [{title, action}]}): a dialog whose buttons call
 * their script action (at most three: positive, negative, neutral in that order).
 */
public class AsAlertDialog extends JsAwareObject {

    /**
     * Assigned only once the UI-thread task has run, so a dismiss before that does nothing.
     */
    private AlertDialog dialog;

    /**
     * Builds and shows the dialog on the activity's UI thread.
     */
    public void show(Activity activity, Map<?, ?> data) {
        activity.runOnUiThread(() -> {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(CouchTyper.toString(data.get("title")))
                    .setMessage(CouchTyper.toString(data.get("message")));
            final Object buttons = data.get("buttons");
            if (buttons instanceof List) {
                int index = 0;
                for (Object button : (List<?>) buttons) {
                    // Non-map entries and entries past the third still advance the index, so for
                    // [x, {b}] button b becomes the negative button.
                    if (!(button instanceof Map) || index > 2) {
                        index++;
                        continue;
                    }
                    final Map<?, ?> buttonData = (Map<?, ?>) button;
                    final String title = CouchTyper.toString(buttonData.get("title"));
                    final Object action = buttonData.get("action");
                    // Each listener captures its own action; a button whose action is not a
                    // function only closes the dialog.
                    final android.content.DialogInterface.OnClickListener listener = (d, which) -> {
                        if (action instanceof AsFunction) {
                            ((AsFunction) action).callback();
                        }
                    };
                    if (index == 0) {
                        builder.setPositiveButton(title, listener);
                    } else if (index == 1) {
                        builder.setNegativeButton(title, listener);
                    } else {
                        builder.setNeutralButton(title, listener);
                    }
                    index++;
                }
            }
            // builder.show both creates and displays the dialog.
            dialog = builder.show();
        });
    }

    public void dismiss() {
        final AlertDialog shown = dialog;
        if (shown != null) {
            shown.dismiss();
        }
    }
}
