/*
 * Shows an augmented reality view inside a navigation fragment and links it to the app's script
 * engine. After the activity is created, it builds a presenter, reads the document id from the
 * navigation document, and registers itself as the JavaScript listener. It then asks the presenter
 * for a startup configuration and the AR resources, and loads the index HTML resource into the
 * view. Lifecycle calls reach the view only after camera permission is granted. Messages from the
 * AR JavaScript side either trigger a screen capture or run an app script, and each result goes
 * back by calling the named JavaScript callback with a JSON object.
 */
package com.prirero.android.ar.show;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.appscripts.core.AppScriptExecutor;
import com.prirero.android.ar.data.ArInjection;
import com.prirero.android.ar.data.ArResource;
import com.prirero.android.ar.data.ArResourceType;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.ExternalStorageHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.navdoc.ArNavDoc;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PermissionHelper;
import com.prirero.android.utils.PrireRoLog;
import com.evvivo.architect.ArchitectJavaScriptInterfaceListener;
import com.evvivo.architect.ArchitectStartupConfiguration;
import com.evvivo.architect.ArchitectView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;

import timber.log.Timber;

/**
 * A Fragment which wraps up a AR (Augmented Reality) view that uses Evvivo SDK.
 */
public class ArFragment extends NavFragment implements ArContract.View, PrireRoActivity.BackPressedListener,
        ArchitectJavaScriptInterfaceListener {

    /**
     * Tag used for the PrireRoLog calls; Timber calls use their own tag.
     */
    private static final String TAG = ArFragment.class.getSimpleName();

    /**
     * Property name of the object handed to the screen capture callback; it holds the screenshot's
     * file URL.
     */
    public static final String FILE_URL_KEY = "fileURL";

    /**
     * Keys read from objects sent by the JavaScript side: "action" selects a native action, while
     * "path", "params" and "callback" describe a script to run.
     */
    public static final String CALLBACK_WIKI_JS_ARGUMENT = "callback";
    public static final String PATH_WIKI_JS_ARGUMENT = "path";
    public static final String PARAMS_WIKI_JS_ARGUMENT = "params";
    public static final String ACTION_WIKI_JS_ARGUMENT = "action";
    /**
     * Same value as FILE_URI; this one prefixes the screenshot path, while FILE_URI prefixes the
     * index page path.
     */
    public static final String FILE_URL_PREFIX = "file://";
    /**
     * Compared case-insensitively against the "action" value.
     */
    public static final String CAPTURE_SCREEN_ACTION_TYPE = "captureScreen";
    /**
     * Every capture uses this one name in the cache directory, so each new screenshot replaces the
     * previous one.
     */
    public static final String EVVIVO_SCREENSHOT_FILE_JPG = "evvivoScreenshot.jpg";

    public static final String CAMERA_PERMISSION_ERROR_MSG = "Augmented reality need CAMERA permission to work properly";
    public static final String FILE_URI = "file://";

    private ArchitectView architectView;
    private boolean isFullScreen;
    /**
     * Set by the permission callback; while false, resume and pause are not forwarded to the AR
     * view.
     */
    private boolean isCameraPermissionGranted = false;
    /**
     * Stays empty unless the navigation document is an ArNavDoc; the empty value is still passed
     * on when resources load.
     */
    private String arCouchDocumentId = "";
    /**
     * Presenter created in onActivityCreated; initEvvivoConfiguration depends on it existing.
     */
    private ArContract.UserActionListener userActionListener;

    private LinearLayout progressBarLayout;

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        isFullScreen = getNavDoc().isFullscreen();
        return inflater.inflate(R.layout.ar_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be created before initEvvivoConfiguration, which calls into it straight away.
        userActionListener = new ArPresenter(ArInjection.provideArRepository(), this);

        architectView = getView().findViewById(R.id.architectView);
        progressBarLayout = getView().findViewById(R.id.arResourcesProgress);

        // Runs before configuration because the id is read when the resource request is made
        // inside the configuration callback.
        getArCouchDocumentId();

        // Registered before the view is created from the configuration, so messages from the AR
        // page already have a receiver.
        addJavascriptInterfaceListener();

        initEvvivoConfiguration();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requested on every start; the grant flag decides whether onResume and onPause reach the
        // AR view.
        requestCameraPermission();
        if (isFullScreen) {
            hideSystemUI();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view can be null here because a failed configuration clears it.
        if (architectView != null && isCameraPermissionGranted) {
            architectView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (architectView != null && isCameraPermissionGranted) {
            architectView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isFullScreen) {
            showSystemUI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy is forwarded whatever the permission state, as long as configuration did not
        // clear the view.
        if (architectView != null) {
            architectView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (architectView != null) {
            architectView.onLowMemory();
        }
    }

    /**
     * Reads the couch document ID used to get all corresponding ArResource object.
     * This document ID could be used to get all files needed by the AR view and its buttons
     */
    private void getArCouchDocumentId() {
        // A navigation document of another type raises ClassCastException; it is logged as a
        // warning and the id stays empty.
        try {
            if (getNavDoc() != null) {
                arCouchDocumentId = ((ArNavDoc) getNavDoc()).getDocId();
            }
        } catch (ClassCastException cce) {
            PrireRoLog.w(TAG, cce.toString());
        }
    }

    private void initEvvivoConfiguration() {
        showProgressBar();
        // The presenter calls back synchronously, so the view is created here on the thread
        // running onActivityCreated.
        userActionListener.initFramework(new ArContract.LoadArConfigurationCallback() {
            @Override
            public void onConfigurationError(String error) {
                // Clearing the view makes the lifecycle forwarders and loadEvvivoWorld skip it.
                architectView = null;
                showError(error);
            }

            @Override
            public void onConfigurationLoaded(Object configuration) {
                try {
                    // The view must get onCreate and then onPostCreate before any content is
                    // loaded into it.
                    architectView.onCreate((ArchitectStartupConfiguration) configuration);
                    architectView.onPostCreate();
                    // The repository callback thread is not fixed, so both outcomes switch to the
                    // UI thread; nothing happens if the fragment is no longer attached.
                    userActionListener.loadArResources(arCouchDocumentId, new ArContract.LoadArResourcesCallback() {
                        @Override
                        public void onArResourcesLoaded(List<ArResource> resources) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    hideProgressBar();
                                    loadEvvivoWorld(resources);
                                });
                            }
                        }

                        @Override
                        public void onArResourcesError(String error) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    hideProgressBar();
                                    showError(error);
                                });
                            }
                        }
                    });
                } catch (RuntimeException e) {
                    // A creation failure clears the view and is only logged, so no resources are
                    // requested.
                    architectView = null;
                    PrireRoLog.e(getClass().getSimpleName(), "Exception in ArchitectView.onCreate()", e);
                }
            }
        });
    }

    /**
     * Loads Evvivo index.html file in order to load augmented reality graphics content.
     *
     * @param resources loaded AR resources
     */
    private void loadEvvivoWorld(List<ArResource> resources) {
        // An IOException is printed, and the view then shows no content.
        try {
            if (this.architectView != null) {
                // loads the given url into the architectView's web view
                List<ArResource> index = Stream.of(resources)
                        .filter(element -> element.getArResourceType().equals(ArResourceType.EVVIVO_INDEX_HTML))
                        .collect(Collectors.toList());

                // If no index resource exists, nothing is loaded and the view stays empty.
                if(!index.isEmpty()) {
                    this.architectView.load(FILE_URI + index.get(0).getAbsolutePath());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloading has no effect for this fragment.
     */
    @Override
    protected void onReloadTriggered() {
    }

    /**
     * Adds the ArchitectJavaScriptInterfaceListener as a listener to the given ArchitectView.
     */
    private void addJavascriptInterfaceListener() {
        // findViewById returns null if the layout lacks the view, and in that case no listener is
        // added.
        if (architectView != null) {
            // register a listener that is getting invoked when data arrives via 'AR.platform.sendJSON';
            // the listener receives anything that is sent via 'AR.platform.sendJSON' from the AR experience from the JavaScript side
            architectView.addArchitectJavaScriptInterfaceListener(this);
        }
    }

    @SuppressLint("CheckResult")
    private void requestCameraPermission() {
        // A refusal also shows a Toast with the camera error message.
        PermissionHelper.ensurePermissions(new PermissionHelper.PermissionRequestCallback() {
            @Override
            public void onGranted() {
                isCameraPermissionGranted = true;
            }

            @Override
            public void onDeclined(HashMap<Boolean, List<String>> permissions) {
                isCameraPermissionGranted = false;
                showError(CAMERA_PERMISSION_ERROR_MSG);
            }
        }, Manifest.permission.CAMERA);
    }

    private void hideSystemUI() {
        // Sticky immersive mode lets swiped-in bars hide again by themselves.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void setNavMenu() {
        super.setNavMenu();
        // The action bar is hidden after the parent class has set up the menu, so it stays hidden.
        getActionBar().hide();
    }

    private void showSystemUI() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Resets every system UI flag that hideSystemUI set.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Tries to call EVVIVO SDK in order to capture a screen.
     * After screenshot creation tries to load JS script in Evvivo AR world
     * using {@link #loadJsInEvvivoWorld(String, NativeObject)} method
     *
     * @param JSFunctionName JS callback function name
     */
    @VisibleForTesting
    public void captureScreen(String JSFunctionName) {
        if (!JSFunctionName.isEmpty()) {
            // The screenshot goes into the app cache directory given by ExternalStorageHelper.
            File cacheDir = ExternalStorageHelper.getCacheDir(CoreFragment.mApp.getApplicationContext());
            File outputFile = new File(cacheDir, EVVIVO_SCREENSHOT_FILE_JPG);
            // Any previous screenshot is removed before a new stream is opened on the same name.
            deleteFileIfExists(outputFile);
            try {
                // If the output stream cannot be opened, the error is printed and the JavaScript
                // callback is never called.
                evvivoCaptureScreen(new FileOutputStream(outputFile));
                loadJsInEvvivoWorld(JSFunctionName, getFileUrlNativeObject(outputFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            showWarningLog("CaptureScreen callback is NULL or EMPTY!");
        }
    }

    @VisibleForTesting
    public NativeObject getFileUrlNativeObject(File fileToUpload) {
        NativeObject fileUrl = new NativeObject();
        fileUrl.defineProperty(FILE_URL_KEY, FILE_URL_PREFIX + fileToUpload.getAbsolutePath(), ScriptableObject.PERMANENT);
        return fileUrl;
    }

    @VisibleForTesting
    public void evvivoCaptureScreen(FileOutputStream fileOutputStream) {
        if (fileOutputStream != null) {
            architectView.captureScreen(1, fileOutputStream);
        }
    }

    /**
     * Tries to delete File if file exists
     *
     * @param pictureFile file to delete
     */
    @VisibleForTesting
    public void deleteFileIfExists(File pictureFile) {
        if (pictureFile.exists()) {
            pictureFile.delete();
        }
    }

    /**
     * Executes JS script in EVVIVO world using ArchitectView native 'callJavascript' method
     *
     * @param JSFunctionName JS script name to load
     * @param result         object to pass to JS script callback
     */
    @VisibleForTesting
    public void loadJsInEvvivoWorld(String JSFunctionName, NativeObject result) {
        // A null name or a null result throws rather than sending an incomplete call to the page.
        if (JSFunctionName == null) {
            throw new RuntimeException("JSFunction is NULL!");

        } else if (result == null) {
            throw new RuntimeException("NativeObject result is NULL!");
        }
        // NativeObject is a Map, so JSONObject serializes its properties; for example, name onShot
        // and {fileURL:x} give onShot({"fileURL":...});.
        String callbackFunctionName = JSFunctionName + "(" + new JSONObject(result).toString() + ");";
        PrireRoLog.v(TAG, "Call the following evvivo javascript method: " + callbackFunctionName);
        architectView.callJavascript(callbackFunctionName);
    }

    /**
     * Handles a error by displaying a Toast with the given message.
     *
     * @param error error message
     */
    @Override
    public void showError(String error) {
        // The progress bar is hidden on the calling thread, and the Toast is posted to the UI
        // thread.
        hideProgressBar();
        getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void showProgressBar() {
        // Null before onActivityCreated has found the layout.
        if (progressBarLayout != null) {
            progressBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgressBar() {
        if (progressBarLayout != null) {
            progressBarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onJSONObjectReceived(final JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new RuntimeException("JSONObject is NULL!");
        } else {
            try {
                // Messages with a handled action stop here; all others must carry path, params and
                // callback, or a JSONException is logged and no callback runs.
                if (executeActionEventually(jsonObject)) return;

                final String jsPath = jsonObject.getString(PATH_WIKI_JS_ARGUMENT);
                final JSONObject scriptParams = jsonObject.getJSONObject(PARAMS_WIKI_JS_ARGUMENT);
                final String callBack = jsonObject.getString(CALLBACK_WIKI_JS_ARGUMENT);

                AppScriptInfo appScriptInfo = new AppScriptInfo();
                appScriptInfo.setJsPath(jsPath);
                if (scriptParams != null) {
                    // The params are converted into a plain Map by parsing their JSON text again.
                    Map<String, Object> objectMap = ObjectMapperFactory.getObjectMapper()
                            .readValue(scriptParams.toString(), Map.class);
                    appScriptInfo.setParams(objectMap);
                }

                // Success and failure both answer through the same JavaScript callback name taken
                // from the message.
                AppScriptExecutor.getInstance().runScript(appScriptInfo, new OnScriptExecutedCallBack() {
                    @Override
                    public void onSuccessResult(Object result) {
                        // The engine hands results over as Java maps: the world gets them as an object.
                        NativeObject jsResult = result instanceof NativeObject ? (NativeObject) result : new NativeObject();
                        // Each map entry is copied with its key turned into a string, so {count=2}
                        // becomes count: 2; any other result type gives an empty object. The
                        // identity check skips copying when the result is already a NativeObject.
                        if (result instanceof Map && jsResult != result) ((Map<?, ?>) result).forEach((k, v) -> jsResult.defineProperty(String.valueOf(k), v, ScriptableObject.PERMANENT));
                        loadJsInEvvivoWorld(callBack, jsResult);
                    }

                    @Override
                    public void onErrorResult(Throwable throwable) {
                        // The error text is logged and also sent to the page as {error:
                        // "<throwable text>"}.
                        showErrorLog(String.valueOf(throwable));
                        NativeObject jsError = new NativeObject();
                        jsError.defineProperty("error", String.valueOf(throwable), ScriptableObject.PERMANENT);
                        loadJsInEvvivoWorld(callBack, jsError);
                    }
                });
            } catch (JSONException jsonException) {
                // Missing keys and failed params conversion are only logged, so the page gets no
                // reply.
                showErrorLog(jsonException.toString());
            } catch (IOException e) {
                showErrorLog(e.toString());
            }
        }
    }

    /**
     * Process JSON string if 'action' argument is exists
     *
     * @param jsonObject string with json
     * @return true if 'action' argument is exists and it is applicable for Android
     * @throws JSONException if json can't be parsed
     */
    @VisibleForTesting
    public boolean executeActionEventually(@NonNull JSONObject jsonObject) throws JSONException {
        boolean actionFound = false;
        // Only the captureScreen action is handled here; an unknown action value falls through to
        // the script path in onJSONObjectReceived.
        if (jsonObject.has(ACTION_WIKI_JS_ARGUMENT)) {
            String actionType = jsonObject.getString(ACTION_WIKI_JS_ARGUMENT);
            // When an action is present, a missing callback key throws JSONException to the
            // caller.
            String actionCallbackJSFunction = jsonObject.getString(CALLBACK_WIKI_JS_ARGUMENT);
            if (actionType.equalsIgnoreCase(CAPTURE_SCREEN_ACTION_TYPE)) {
                captureScreen(actionCallbackJSFunction);
                actionFound = true;
            }
        }
        // Logged for every message not handled as an action, including messages with an unknown
        // action value.
        if (!actionFound) {
            showInfoLog("No AR action argument, skip it");
        }
        return actionFound;
    }

    @VisibleForTesting
    public void showErrorLog(String error) {
        // These log wrappers are public so that tests can observe or override them.
        Timber.e(error);
    }

    @VisibleForTesting
    public void showWarningLog(String warning) {
        Timber.w(warning);
    }

    @VisibleForTesting
    public void showInfoLog(String info) {
        Timber.i(info);
    }
}
