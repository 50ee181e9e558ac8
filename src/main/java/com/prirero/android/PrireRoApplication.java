package com.prirero.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;

import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.appscripts.rhino.RhinoJsEngine;
import com.prirero.android.db.EventReplicator;
import com.prirero.android.db.PrireRoDbCorruptionHandler;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.reporting.reporter.AndroidReporter;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.translations.TrDocument;
import com.prirero.android.ui.inflaters.RowInflaters;
import com.prirero.player.controller.PrireRoPlayerControllerRepository;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.image.ImageLoader;

import java.io.IOException;
import java.util.UUID;

import okhttp3.OkHttpClient;
import timber.log.Timber;

/**
 * The application: the active event, the shared HTTP client and database manager, the current activity and whether the
 * app is visible.
 */
public class PrireRoApplication extends Application {

    private static final String TAG = "PrireRoApplication";
    private static final String PREFERENCES = "PrireRoApplication";
    private static final String ACTIVE_EVENT_ID = "activeEventId";
    private static final String ACTIVE_PERSON_ID = "activePersonId";
    private static final String DEVICE_UDID = "deviceUdid";

    private static PrireRoApplication instance;

    private OkHttpClient httpClient;
    private Manager couchbaseManager;
    private Activity currentActivity;
    private int startedActivities;
    private String lastNavFragmentUri;
    private final AndroidReporter androidReporter = new AndroidReporter();
    private final SentryAppScriptsReporter appScriptsReporter = new SentryAppScriptsReporter();

    public PrireRoApplication() {
        // Static initialisers of other classes call getInstance(): it is set before anything else runs.
        instance = this;
    }

    public static PrireRoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Timber's lines (a failed script's, ...) go to the platform log: one tree for the process.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        httpClient = new OkHttpClient.Builder().build();
        registerActivityLifecycleCallbacks(new ActivityTracker());
        // The app lock decides at each start from these cached properties.
        AppLockManager.getInstance().init();
        // Counts started activities from the first one on, to know when the app sleeps.
        ServiceManager.getInstance().setReplicator(new EventReplicator(this));
        // Scripts' beacon scanning: radars ranged while the dispatcher runs, the location permission asked when needed.
        ServiceManager.getInstance().addBeaconsDispatcherListener(new com.prirero.android.bluetooth.BeaconsRanging(this));
        RequestPermissionsAndStartBeaconServiceReceiver.register(this);
        TrDocument.INSTANCE.start(this);
        // App scripts run on Rhino.
        RhinoJsEngine.register();
        RowInflaters.register();
        PrireRoPlayerControllerRepository.setup(this);
        ImageLoader.updateGlideRegistry(this);
        FragmentHelper.setEventListFragmentFactory(com.prirero.android.eventlist.EventListFragment::new);
        // An event kept active from an earlier start is set up again (scripts' identity, document changes, signals).
        final PrireRoEvent activeEvent = getActiveEvent();
        if (activeEvent != null) {
            EventHelper.notifyActiveEventChanged(activeEvent);
        }
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public synchronized Manager getCouchbaseManager() {
        if (couchbaseManager == null) {
            try {
                couchbaseManager = new Manager(new AndroidContext(this), Manager.DEFAULT_OPTIONS);
                couchbaseManager.setDbCorruptionHandler(new PrireRoDbCorruptionHandler());
            } catch (IOException e) {
                PrireRoLog.e(TAG, "Cannot open the database manager", e);
            }
        }
        return couchbaseManager;
    }

    /**
     * The event whose screens the app shows, or null when none is active (the activation screens show then).
     */
    public PrireRoEvent getActiveEvent() {
        SharedPreferences preferences = getPreferences();
        String eventId = preferences.getString(ACTIVE_EVENT_ID, null);
        if (eventId == null) {
            return null;
        }
        return MeDoc.getCachedMeDocument().getEvent(eventId, preferences.getString(ACTIVE_PERSON_ID, null));
    }

    /**
     * Makes an installed event the active one (null: none); kept across starts.
     */
    public void setActiveEvent(PrireRoEvent event) {
        getPreferences().edit()
                .putString(ACTIVE_EVENT_ID, event == null ? null : event.getEventId())
                .putString(ACTIVE_PERSON_ID, event == null ? null : event.getPersonId())
                .apply();
        // Images of the event's database are loaded through its node.
        ImageLoader.updateGlideRegistry(this);
        EventHelper.notifyActiveEventChanged(event);
    }

    public String getAppBranding() {
        return getString(R.string.app_branding);
    }

    public String getAppSchemeId() {
        return getString(R.string.app_scheme_id);
    }

    /**
     * The device's id for the servers: the platform's id where there is one, else one made once and kept.
     */
    public synchronized String getDeviceUdid() {
        String udid = getPreferences().getString(DEVICE_UDID, null);
        if (udid == null) {
            udid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (udid == null) {
                udid = UUID.randomUUID().toString();
            }
            getPreferences().edit().putString(DEVICE_UDID, udid).apply();
        }
        return udid;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * The context that scripts use for their UI: the current activity while there is one.
     */
    public Context getJsActivityContext() {
        return currentActivity != null ? currentActivity : this;
    }

    public boolean isVisible() {
        return startedActivities > 0;
    }

    public boolean isTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Two panes side by side: a tablet in landscape.
     */
    public boolean isDualPanes() {
        return isTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setLastNavFragmentUri(String uri) {
        lastNavFragmentUri = uri;
    }

    public AndroidReporter getAndroidReporter() {
        return androidReporter;
    }

    public SentryAppScriptsReporter getAppScriptsReporter() {
        return appScriptsReporter;
    }

    private SharedPreferences getPreferences() {
        return getSharedPreferences(PREFERENCES, MODE_PRIVATE);
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }
}
