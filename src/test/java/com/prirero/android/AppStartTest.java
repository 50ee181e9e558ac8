/*
 * Starts the app the way the system launcher would and checks what its first screen shows. The
 * app's directory service URL is pointed at a local server before the launch. The first test
 * expects the landing page's title and buttons with the server up. The second stops the server
 * before the launch and expects a Retry label. Both tests share two static helpers: startLauncher
 * finds the launcher activity in the manifest and brings it to the resumed state, and screenTexts
 * collects every visible non-empty text in the view tree.
 */
package com.prirero.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.prirero.android.api.DirectoryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

/** Starts the launcher activity of the manifest with the real Application and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherActivityStartsWithTheRealApplication() throws Exception {
        // The app's servers are replaced by the local server, reached through the app's custom service URL.
        LocalServer server = new LocalServer();
        server.start();
        // The custom URL has to be set before the activity starts, because the launch itself makes
        // the first directory service requests.
        DirectoryService.setCustomDsUrl(server.getDirectoryServiceUrl());
        // setup() in startLauncher drives the activity through create, start and resume. get()
        // then returns the same instance, whose window is read below.
        Activity activity = startLauncher().get();
        // The launch only posts the background results to the main looper, so they must be drained
        // before the views are read.
        waitForScreen();
        assertSame(PrireRoApplication.getInstance(), activity.getApplication());
        assertTrue(activity instanceof PrireRoActivity);
        List<String> texts = new ArrayList<>();
        // Walking from the decor view also reaches text outside the content area, such as a
        // toolbar title, as long as it is visible.
        screenTexts(activity.getWindow().getDecorView(), texts);
        texts.forEach(text -> System.out.println("screen: " + text));
        // Started as a new user starts it (the app's own brand), it shows the sample's landing page.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Demo Conference 2026", "Start", "Help", "Privacy")));
        server.stop();
        DirectoryService.setCustomDsUrl(null);
    }

    @Test
    public void landingButtonSaysRetryWhenTheActivationInfoFailsToLoad() throws Exception {
        LocalServer server = new LocalServer();
        server.start();
        DirectoryService.setCustomDsUrl(server.getDirectoryServiceUrl());
        // Stopping the server before the launch gives the app a URL that no longer answers. The
        // activation info request fails, and the landing button's label changes to Retry.
        server.stop();
        Activity activity = startLauncher().get();
        waitForScreen();
        List<String> texts = new ArrayList<>();
        screenTexts(activity.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Retry"));
        DirectoryService.setCustomDsUrl(null);
    }

    /** Lets the screen's background loads finish (the main looper is paused under Robolectric). */
    private static void waitForScreen() throws InterruptedException {
        // 50 rounds of 20 ms give the background threads about one second of real time. After each
        // sleep, idling runs whatever they posted to the main looper meanwhile.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static ActivityController<? extends Activity> startLauncher() throws ClassNotFoundException {
        PrireRoApplication app = (PrireRoApplication) RuntimeEnvironment.getApplication();
        // The package restriction keeps the query to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        assertNotNull(launchers);
        // If several activities match, the first one the package manager returns is used. If none
        // match, get(0) fails with an index error, not a readable assertion message.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, main).setup();
    }

    static void screenTexts(View view, List<String> texts) {
        // An invisible or gone view is skipped together with all of its children, so hidden
        // screens add no text.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty text views are left out, so the list holds only labels a user would actually see.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) screenTexts(group.getChildAt(i), texts);
        }
    }
}
