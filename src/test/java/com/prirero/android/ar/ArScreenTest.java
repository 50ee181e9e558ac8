/*
 * These Robolectric tests open the sample event's AR nav document and check what the AR fragment
 * does with the world, the camera, the sensors, the window flags, the camera permission and
 * messages sent from the world. setUp builds a new event for each test, copies three documents
 * from the local server's sample event into its database, and builds a fresh activity. openArNav
 * shows the nav through NavFragment and waits for the fragment and its progress view. waitFor and
 * sendFromWorld idle the main looper so that work posted to it runs before the assertions.
 */
package com.prirero.android.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.WindowManager;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.evvivo.architect.ArchitectView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.appscripts.rhino.RhinoAsExecutor;
import com.prirero.android.appscripts.rhino.RhinoJsEngine;
import com.prirero.android.ar.data.ArResourcesRepositories;
import com.prirero.android.ar.show.ArFragment;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The AR nav doc of the sample event opens the AR screen, whose world (the attachments of
 * "ar-stage") is copied for the SDK; the SDK, holding no valid licence key, loads no world but runs
 * the device's camera. What the world's JavaScript sends (capture the screen, run an app script) is
 * answered in the world.
 */
@RunWith(RobolectricTestRunner.class)
public class ArScreenTest {

    /**
     * Rebuilt in every setUp, after the event is active and the camera permission is granted.
     */
    private PrireRoActivity activity;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        EventInfo info = new EventInfo();
        // The nanoTime suffix gives each test's event a different id when several tests run in one
        // process.
        info.setEventId("E-ar-" + System.nanoTime());
        info.setPersonId("P-ar");
        // The event gets a manifest parsed from "{}", so no manifest setting is set.
        info.setAppManifest(ObjectMapperFactory.getObjectMapper().readValue("{}", PrireRoEvent.EventManifest.class));
        PrireRoEvent event = new PrireRoEvent("CODE-AR", "https://node.example", info);
        // The event is added to MeDoc and made active; openArNav later reads nav_ar from the
        // active event's database.
        MeDoc.getMeDocSync().addEvent(event);
        PrireRoApplication.getInstance().setActiveEvent(event);
        try (InputStream in = localserver.LocalServer.class.getResourceAsStream("sample-event.json")) {
            Map<String, Object> sample = ObjectMapperFactory.getObjectMapper().readValue(in, new TypeReference<Map<String, Object>>() {
            });
            for (Map<String, Object> doc : (List<Map<String, Object>>) sample.get("documents")) {
                // Only the AR nav doc, the stage whose attachments are copied, and the app scripts
                // that scriptFromTheWorldRunsAndItsResultGoesBack calls are stored.
                if (Arrays.asList("nav_ar", "ar-stage", "appscripts").contains(doc.get("_id"))) {
                    event.getEventDatabase().create(doc);
                }
            }
        }
        // The repository is made once per process; each test has an application of its own.
        java.lang.reflect.Field repository = ArResourcesRepositories.class.getDeclaredField("repository");
        repository.setAccessible(true);
        // The first null is the instance, which a static field ignores; the second clears the
        // field.
        repository.set(null, null);
        RhinoJsEngine.register();
        // The Rhino engine is registered and the executor re-initialised for this test, before any
        // world message asks for a script.
        RhinoAsExecutor.getInstance().reInitInstance();
        // Granted here so the fragment does not ask for it;
        // declinedCameraPermissionIsToldToTheUser overrides this with denyPermissions.
        shadowOf(PrireRoApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
    }

    private ArFragment openArNav() throws Exception {
        // Reads the nav doc as stored; the fullscreen test passes a changed copy to the other
        // overload instead.
        return openArNav(PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().get(NavDoc.class, "nav_ar"));
    }

    private ArFragment openArNav(NavDoc navDoc) throws Exception {
        NavFragment.show(activity.getSupportFragmentManager(), navDoc, false);
        // Waits up to 5 s for both the fragment tagged "nav_ar" and its progress view; if the wait
        // runs out, the cast below gets null and returns it.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("nav_ar") != null
                && activity.findViewById(R.id.arResourcesProgress) != null);
        return (ArFragment) activity.getSupportFragmentManager().findFragmentByTag("nav_ar");
    }

    @Test
    public void arNavCopiesTheWorldButTheUnlicensedSdkLoadsNone() throws Exception {
        openArNav();
        // The progress view going to GONE is taken as the end of the copy.
        waitFor(() -> activity.findViewById(R.id.arResourcesProgress).getVisibility() == View.GONE);

        File cache = com.prirero.android.helpers.ExternalStorageHelper.getCacheDir(PrireRoApplication.getInstance());
        // Only cache entries whose names start with "AR" count, and exactly one is expected.
        File[] arDirs = cache.listFiles((dir, name) -> name.startsWith("AR"));
        assertEquals(1, arDirs.length);
        assertTrue(new File(arDirs[0], "index.html").length() > 0);
        // A null last-loaded URL on the world's WebView is how the test sees that no world page
        // was loaded.
        assertNull(shadowOf(worldView()).getLastLoadedUrl());
    }

    @Test
    public void captureScreenFromTheWorldAnswersWithTheScreenshot() throws Exception {
        openArNav();

        // The message names the action and the JavaScript function that receives the answer.
        sendFromWorld("{\"action\":\"captureScreen\",\"callback\":\"onShot\"}");

        waitFor(() -> shadowOf(worldView()).getLastEvaluatedJavascript() != null);
        String js = shadowOf(worldView()).getLastEvaluatedJavascript();
        // Expected shape: onShot({"fileURL":"file:…" followed by the screenshot file name and
        // "});".
        assertTrue(js, js.startsWith("onShot({\"fileURL\":\"file:") && js.endsWith(ArFragment.EVVIVO_SCREENSHOT_FILE_JPG + "\"});"));
        // Removes "onShot(" at the front and the two characters ");" at the end, leaving the JSON
        // object.
        String path = new org.json.JSONObject(js.substring("onShot(".length(), js.length() - 2)).getString("fileURL");
        assertTrue(new File(path.substring("file://".length())).length() > 0);
    }

    @Test
    public void scriptFromTheWorldRunsAndItsResultGoesBack() throws Exception {
        openArNav();

        // The path names the script, params are handed to it, and callback names the function that
        // gets its result.
        sendFromWorld("{\"path\":\"greetings/welcome\",\"params\":{\"name\":\"Ada\"},\"callback\":\"onGreeting\"}");

        waitFor(() -> shadowOf(worldView()).getLastEvaluatedJavascript() != null);
        String js = shadowOf(worldView()).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("onGreeting({") && js.contains("\"text\":\"Welcome, Ada!\""));
    }

    @Test
    public void onADeviceWithACameraTheSdkOpensIt() throws Exception {
        shadowOf(PrireRoApplication.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Two cameras are declared, ids 0 and 1.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        // Opening and releasing camera 1 makes 1 the last opened id, so a 0 afterwards can only
        // come from the AR screen opening camera 0.
        Camera.open(1).release();

        openArNav();

        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fullscreenArScreenHidesTheSystemBarsWhileShown() throws Exception {
        // Read as a Map so that a field the stored doc lacks can be added, then converted to a
        // NavDoc.
        Map<String, Object> doc = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().get(Map.class, "nav_ar");
        doc.put("fullscreen", true);
        ArFragment ar = openArNav(ObjectMapperFactory.getObjectMapper().convertValue(doc, NavDoc.class));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // commitNow removes the fragment at once, so the flag can be checked on the next line.
        activity.getSupportFragmentManager().beginTransaction().remove(ar).commitNow();

        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void declinedCameraPermissionIsToldToTheUser() throws Exception {
        // Overrides the grant from setUp, so opening the nav makes the fragment request the
        // permission.
        shadowOf(PrireRoApplication.getInstance()).denyPermissions(Manifest.permission.CAMERA);
        openArNav();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answers the recorded request as the system would, with the one permission denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Idling lets the toast posted by the fragment appear.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ArFragment.CAMERA_PERMISSION_ERROR_MSG, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withMotionSensorsTheSdkFollowsTheDeviceMotionWhileShown() throws Exception {
        PackageManager pm = PrireRoApplication.getInstance().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The listeners are checked on the activity's SensorManager.
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The same three sensors are added to both the application's and the activity's manager,
        // so they are found through either context.
        for (Context context : new Context[]{PrireRoApplication.getInstance(), activity}) {
            SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ROTATION_VECTOR}) {
                shadowOf(manager).addSensor(ShadowSensor.newInstance(type));
            }
        }

        ArFragment ar = openArNav();
        // Listeners may register after the fragment appears, so this waits up to 5 s.
        waitFor(() -> !shadowOf(sensors).getListeners().isEmpty());
        assertTrue(!shadowOf(sensors).getListeners().isEmpty());

        activity.getSupportFragmentManager().beginTransaction().remove(ar).commitNow();
        // Removing the fragment with commitNow must leave the activity's manager with no
        // listeners.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    private WebView worldView() {
        ArchitectView architectView = activity.findViewById(R.id.architectView);
        // The world's WebView is taken as the ArchitectView's first child.
        return (WebView) architectView.getChildAt(0);
    }

    /** What the world's JavaScript does: architect.sendJSON(string). */
    private void sendFromWorld(String json) throws Exception {
        // The bridge object is the one the WebView holds under the name "architect".
        Object bridge = shadowOf(worldView()).getJavascriptInterface("architect");
        Method send = bridge.getClass().getMethod("sendJSON", String.class);
        // getMethod finds the public sendJSON on the bridge's runtime class; setAccessible lets
        // invoke succeed even if that class is not public.
        send.setAccessible(true);
        send.invoke(bridge, json);
        // Idling runs whatever handling the message posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for at most 5 s, idling the main looper between checks; on timeout it
        // returns without failing, and the caller's next assertion catches it.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
