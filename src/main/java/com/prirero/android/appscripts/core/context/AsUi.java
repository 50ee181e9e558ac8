/*
 * Script-facing screen actions, all aimed at whichever activity the app reports as current:
 * sharing text or content, starting a camera capture, building nav and alert adapters, finding nav
 * fragments, running prirero URLs and opening the system browser. Every intent goes through
 * startChooser or startActivity, which fall back to the application context with a new-task flag
 * when no activity is current. Fragment lookups walk the support fragment manager of the current
 * activity, so they find nothing when it is absent or is not a FragmentActivity.
 */
package com.prirero.android.appscripts.core.context;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prirero.android.api.PrireRoUri;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.context.ui.AsAlertDialog;
import com.prirero.android.appscripts.core.context.ui.AsNav;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.camera.GalleryPicker;
import com.prirero.android.helpers.CameraCaptureHelper;
import com.prirero.android.helpers.CouchTyper;

import com.prirero.android.notification.inapp.InAppNotificationDispatcherImpl;

import org.mozilla.javascript.NativeObject;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * ctx.event.ui: what scripts can do on the screen of the current activity.
 */
public class AsUi extends JsAwareObject {

    /**
     * Anything other than a Rhino NativeObject, such as a Java Map or null, is dropped without
     * error.
     */
    public void showInAppMessage(Object params) {
        if (params instanceof NativeObject) {
            InAppNotificationDispatcherImpl.INSTANCE.dispatch((NativeObject) params);
        }
    }

    /**
     * Shares text through the system chooser; extra may name a "subject".
     */
    public void shareText(String text, Map extra) {
        // The text travels as EXTRA_TEXT with type text/plain; a subject is added only when extra
        // has a non-null "subject".
        final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        putSubject(intent, extra);
        startChooser(intent);
    }

    /**
     * Shares the content at the URI; extra may give its "mime_type" and a "subject".
     */
    public void shareBinary(String uri, Map extra) throws IOException {
        // A null URI fails the call instead of opening an empty share sheet.
        if (uri == null) {
            throw new IOException("Nothing to share");
        }
        final Uri contentUri = Uri.parse(uri);
        // Type precedence is the script's non-empty mime_type, then the content resolver's type
        // for the URI, then application/octet-stream; for example, {mime_type: ""} falls through
        // to the resolver.
        String type = extra == null ? null : CouchTyper.toString(extra.get("mime_type"));
        if (type == null || type.isEmpty()) {
            type = getApp().getContentResolver().getType(contentUri);
        }
        // The read-permission flag lets the chosen app open the content URI it receives.
        final Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(type == null ? "application/octet-stream" : type)
                .putExtra(Intent.EXTRA_STREAM, contentUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        putSubject(intent, extra);
        startChooser(intent);
    }

    /**
     * Takes a photo or video with the camera or from the library (see CameraCaptureHelper); the
     * callback gets (error) or (null, result).
     */
    public void cameraCapture(Object params, AsFunction callback) {
        GalleryPicker.ensureRegistered(getApp());
        // The gallery picker is registered with the app before every capture; a null callback
        // stays null, any other is wrapped by toPendingFunction.
        CameraCaptureHelper.INSTANCE.cameraCapture(params, callback == null ? null : toPendingFunction(callback));
    }

    /**
     * Only the id is stored; nothing checks that such a nav exists, which isNavAdded does
     * separately.
     */
    public JsObjectAdapter<AsNav> getNav(String navId)
            throws IllegalAccessException, InstantiationException, InvocationTargetException {
        final AsNav nav = new AsNav();
        nav.setId(navId);
        return getJsEngine().newJsAdapter(nav);
    }

    /**
     * Null when no activity is there to show the dialog.
     */
    public JsObjectAdapter<AsAlertDialog> alert(Map data)
            throws IllegalAccessException, InstantiationException, InvocationTargetException {
        final Activity activity = getApp().getCurrentActivity();
        // With no activity, or no data, no dialog is built and the script gets null.
        if (activity == null || data == null) {
            return null;
        }
        final AsAlertDialog dialog = new AsAlertDialog();
        dialog.show(activity, data);
        return getJsEngine().newJsAdapter(dialog);
    }

    public boolean isNavAdded(String navId) {
        return findNav(navId) != null;
    }

    public boolean isNavDisplayed(String navId) {
        final NavFragment<?, ?> fragment = findNav(navId);
        // Being added is not enough: the matching fragment must also report isVisible.
        return fragment != null && fragment.isVisible();
    }

    /**
     * Runs the app function of a prirero:// URL, or of {method, params}.
     */
    public void dispatchURL(Object urlOrParams) {
        // A Map is parsed as {method, params}; any other value is converted to a string first, and
        // a null parse result makes the call a no-op.
        final PrireRoUri uri = urlOrParams instanceof Map
                ? PrireRoUri.parse((Map) urlOrParams)
                : PrireRoUri.parse(CouchTyper.toString(urlOrParams));
        final Activity activity = getApp().getCurrentActivity();
        if (uri == null || activity == null) {
            return;
        }
        // The target fragment is resolved on the UI thread when the task runs, so it may be null
        // if no fragment is visible then.
        activity.runOnUiThread(() -> uri.getFunction().execute(currentFragment(activity)));
    }

    /**
     * Opens a URL (a string or {url}) in the system browser.
     */
    public void presentSystemBrowser(Object params) {
        final String url = params instanceof Map
                ? CouchTyper.toString(((Map) params).get("url"))
                : CouchTyper.toString(params);
        // A null or empty url, including a Map without "url", returns without starting anything.
        if (url == null || url.isEmpty()) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private static void putSubject(Intent intent, Map extra) {
        if (extra != null && extra.get("subject") != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, CouchTyper.toString(extra.get("subject")));
        }
    }

    private void startChooser(Intent intent) {
        // A null title leaves the chooser's title to the platform.
        startActivity(Intent.createChooser(intent, null));
    }

    private void startActivity(Intent intent) {
        final Activity activity = getApp().getCurrentActivity();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK,
            // hence the flag only on this path.
            getApp().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private NavFragment<?, ?> findNav(String navId) {
        final Activity activity = getApp().getCurrentActivity();
        if (!(activity instanceof FragmentActivity) || navId == null) {
            return null;
        }
        // The first fragment whose nav doc id equals navId wins; fragments without a nav doc are
        // skipped.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NavFragment && ((NavFragment<?, ?>) fragment).getNavDoc() != null
                    && navId.equals(((NavFragment<?, ?>) fragment).getNavDoc().getId())) {
                return (NavFragment<?, ?>) fragment;
            }
        }
        return null;
    }

    private static Fragment currentFragment(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        Fragment current = null;
        // The last visible fragment in manager order wins, so with two visible fragments the later
        // one is returned.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                current = fragment;
            }
        }
        return current;
    }
}
