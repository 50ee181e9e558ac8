// Stand-in for the AR SDK's view (ArchitectView): licence check, AR world web view, JS bridge, device services.
package com.evvivo.architect;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evvivo.common.PlatformService;
import com.evvivo.common.camera.internal.CameraCallback;
import com.evvivo.common.camera.internal.CameraLifecycle;
import com.evvivo.common.orientation.internal.OrientationListener;
import com.evvivo.common.orientation.internal.OrientationTracker;
import com.evvivo.common.rendering.internal.GlobalTicker;
import com.evvivo.common.services.arcore.internal.ArCoreService;
import com.evvivo.common.services.internal.ServiceManagerInternal;
import com.evvivo.common.services.sensors.internal.SensorService;
import com.evvivo.common.services.sensors.internal.SensorServiceListener;
import com.evvivo.common.startup.StartupConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The AR view: a web view showing the AR world (an HTML page with its scripts) over the camera,
 * with the device services the world uses. Lifecycle: onCreate(configuration), onPostCreate(),
 * then onResume/onPause, onDestroy.
 * <p>
 * The SDK needs a licence key for the app: this one holds no valid key, so every key (and the
 * placeholder "YOUR_..." key above all) is refused and {@link #load(String)} loads no world, as an
 * unlicensed SDK does. The view, its services and the JavaScript bridge work without a licence.
 */
public class ArchitectView extends FrameLayout {

    private static final String TAG = "ArchitectView";

    /** Geo-located content: camera, location and a compass. */
    public static final int FEATURE_GEO = 1;
    /** Recognising and tracking images in the camera feed: a camera. */
    public static final int FEATURE_IMAGE_TRACKING = 1 << 1;
    /** Tracking the world around the device: a camera, motion sensors and ARCore. */
    public static final int FEATURE_INSTANT_TRACKING = 1 << 2;

    /** Name of the bridge object the world's JavaScript calls (architect.sendJSON(string)). */
    static final String JS_BRIDGE_NAME = "architect";

    private static final String ARCORE_PACKAGE = "com.google.ar.core";

    private final List<ArchitectJavaScriptInterfaceListener> jsListeners = new CopyOnWriteArrayList<>();
    private WebView webView;
    private ArchitectStartupConfiguration configuration;
    private boolean licensed;
    private boolean created;
    private ServiceManagerInternal serviceManager;
    private CameraLifecycle camera;
    private OrientationTracker orientationTracker;

    public ArchitectView(Context context) {
        super(context);
    }

    public ArchitectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The features this device can run, as a mask of FEATURE_*.
     */
    public static int getSupportedFeaturesForDevice(Context context) {
        final PackageManager pm = context.getPackageManager();
        final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        final boolean camera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        final boolean compass = sensors != null && sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null
                && sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
        final boolean motion = sensors != null && sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;
        int features = 0;
        if (camera && compass && pm.hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
            features |= FEATURE_GEO;
        }
        if (camera) {
            features |= FEATURE_IMAGE_TRACKING;
        }
        if (camera && motion && isInstalled(pm, ARCORE_PACKAGE)) {
            features |= FEATURE_INSTANT_TRACKING;
        }
        return features;
    }

    private static boolean isInstalled(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sets the view up: checks the licence key, makes the web view of the world and the service
     * registry.
     *
     * @throws IllegalArgumentException without a configuration
     * @throws IllegalStateException when called twice
     */
    public void onCreate(ArchitectStartupConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("ArchitectStartupConfiguration must not be null");
        }
        if (created) {
            throw new IllegalStateException("onCreate was already called");
        }
        this.configuration = configuration;
        licensed = isValidLicenseKey(configuration.getLicenseKey());
        if (!licensed) {
            Log.w(TAG, "No valid licence key: AR worlds will not be loaded");
        }
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        serviceManager = new ServiceManagerInternal(this::createService);
        created = true;
    }

    /**
     * No licence key is valid for this SDK build.
     */
    static boolean isValidLicenseKey(String licenseKey) {
        return false;
    }

    /**
     * Sets up what the configured features use: the device camera, which follows the display
     * rotation, and the device-motion service.
     */
    public void onPostCreate() {
        checkCreated();
        final int features = configuration.getFeatures();
        if ((features & (FEATURE_GEO | FEATURE_IMAGE_TRACKING | FEATURE_INSTANT_TRACKING)) != 0) {
            final Activity activity = findActivity(getContext());
            if (activity != null) {
                camera = createDeviceCamera(activity, configuration);
                camera.createNativeInterface(0L);
                orientationTracker = new OrientationTracker(activity, SensorManager.SENSOR_DELAY_NORMAL);
                orientationTracker.addListener((OrientationListener) camera);
            }
        }
        if ((features & (FEATURE_GEO | FEATURE_INSTANT_TRACKING)) != 0) {
            core("initService", new Class<?>[]{String.class, long.class}, SensorService.SERVICE_NAME, 0L);
        }
    }

    public void onResume() {
        checkCreated();
        GlobalTicker.INSTANCE.start();
        if (camera != null) {
            orientationTracker.start();
            camera.startCamera();
        }
        if (serviceManager.getService(SensorService.SERVICE_NAME) != null) {
            core("startService", new Class<?>[]{String.class}, SensorService.SERVICE_NAME);
        }
        webView.onResume();
    }

    public void onPause() {
        checkCreated();
        webView.onPause();
        if (serviceManager.getService(SensorService.SERVICE_NAME) != null) {
            core("stopService", new Class<?>[]{String.class}, SensorService.SERVICE_NAME);
        }
        if (camera != null) {
            orientationTracker.stop();
            camera.stopCamera();
        }
        GlobalTicker.INSTANCE.stop();
    }

    public void onDestroy() {
        if (!created) {
            return;
        }
        if (serviceManager.getService(SensorService.SERVICE_NAME) != null) {
            core("teardownService", new Class<?>[]{String.class}, SensorService.SERVICE_NAME);
        }
        if (camera != null) {
            orientationTracker.removeListener((OrientationListener) camera);
            camera.destroy();
            camera = null;
        }
        jsListeners.clear();
        webView.destroy();
        created = false;
    }

    public void onLowMemory() {
        if (created) {
            webView.clearCache(false);
        }
    }

    /**
     * Loads the AR world at the URL (its index.html).
     *
     * @throws IOException without a valid licence key, which is always the case here
     */
    public void load(String url) throws IOException {
        checkCreated();
        if (!licensed) {
            throw new IOException("Evvivo SDK: no valid licence key, the AR world " + url + " is not loaded");
        }
        webView.loadUrl(url);
    }

    public void addArchitectJavaScriptInterfaceListener(ArchitectJavaScriptInterfaceListener listener) {
        if (listener != null && !jsListeners.contains(listener)) {
            jsListeners.add(listener);
        }
    }

    /**
     * Runs JavaScript in the AR world.
     */
    public void callJavascript(String js) {
        checkCreated();
        post(() -> webView.evaluateJavascript(js, null));
    }

    /**
     * Writes a JPEG of what the view shows into the stream and closes it. Mode 1 asks for the world
     * with the camera image under it; the camera image is the core's GL drawing, which this view
     * does not have, so every mode gives the view's own drawing.
     */
    public void captureScreen(int mode, FileOutputStream out) {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int width = getWidth() > 0 ? getWidth() : metrics.widthPixels;
        final int height = getHeight() > 0 ? getHeight() : metrics.heightPixels;
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            bitmap.recycle();
            try {
                out.close();
            } catch (IOException e) {
                Log.w(TAG, "captureScreen: could not close the output", e);
            }
        }
    }

    private void checkCreated() {
        if (!created) {
            throw new IllegalStateException("ArchitectView.onCreate was not called");
        }
    }

    /** The services the core asks for by name; null for one this device cannot run. */
    private PlatformService createService(String serviceName) {
        if (SensorService.SERVICE_NAME.equals(serviceName)) {
            final SensorManager sensors = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            final boolean hasMotion = sensors != null && (sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null
                    || (sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null
                    && sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null));
            return hasMotion ? new SensorService(getContext(), new SensorServiceListener() {
                @Override
                public void onSensorServiceStarted() {
                    Log.d(TAG, "device motion started");
                }

                @Override
                public void onSensorServiceStopped() {
                    Log.d(TAG, "device motion stopped");
                }
            }) : null;
        }
        if (ArCoreService.SERVICE_NAME.equals(serviceName)) {
            final Activity activity = findActivity(getContext());
            if (activity != null && isInstalled(activity.getPackageManager(), ARCORE_PACKAGE)) {
                return new ArCoreService(activity, 0);
            }
        }
        return null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The core makes the SDK's Camera1 camera (package-private, made through JNI). */
    private static CameraLifecycle createDeviceCamera(Activity activity, StartupConfiguration configuration) {
        final CameraCallback callback = new CameraCallback() {
            @Override
            public void onCameraOpen() {
                Log.d(TAG, "camera open");
            }

            @Override
            public void onCameraOpenAbort() {
                Log.w(TAG, "the camera could not be opened");
            }

            @Override
            public void onCameraReleased() {
                Log.d(TAG, "camera released");
            }
        };
        try {
            final Constructor<?> constructor = Class.forName("com.evvivo.common.camera.internal.DeviceCamera")
                    .getDeclaredConstructor(Context.class, StartupConfiguration.class, CameraCallback.class, int.class);
            constructor.setAccessible(true);
            // No GL texture exists before the renderer runs: 0 is "none".
            return (CameraLifecycle) constructor.newInstance(activity, configuration, callback, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The SDK's device camera is missing", e);
        }
    }

    /** The core calls the registry's native entry points (private, reached through JNI). */
    private Object core(String method, Class<?>[] types, Object... args) {
        try {
            final Method m = ServiceManagerInternal.class.getDeclaredMethod(method, types);
            m.setAccessible(true);
            return m.invoke(serviceManager, args);
        } catch (InvocationTargetException e) {
            final Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Service registry has no " + method, e);
        }
    }

    /** What the world's JavaScript calls: architect.sendJSON(JSON.stringify(object)). */
    private final class JsBridge {
        @JavascriptInterface
        public void sendJSON(String json) {
            final JSONObject object;
            try {
                object = new JSONObject(json);
            } catch (JSONException e) {
                Log.w(TAG, "sendJSON: not a JSON object: " + json, e);
                return;
            }
            post(() -> {
                for (ArchitectJavaScriptInterfaceListener listener : jsListeners) {
                    listener.onJSONObjectReceived(object);
                }
            });
        }
    }
}
