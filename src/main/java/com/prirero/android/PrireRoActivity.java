package com.prirero.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.activation.landingpage.LandingPageFragment;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.bottombar.BottomNavUtils;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.intents.ResetAppLockIntent;
import com.prirero.android.lock.app.handler.AppLockHandler;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.lock.event.managers.EventLockManager;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.notification.inapp.data.InAppNotificationView;
import com.prirero.android.prirero.android.metadata.DocsId;
import com.prirero.android.tasks.RemoveEventTask;
import com.prirero.android.ui.layouts.ClappingView;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.ScreenUtils;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.PictureInPictureEvent;
import com.prirero.player.controller.PrireRoPlayerController;
import com.prirero.player.controller.PrireRoPlayerControllerRepository;
import com.prirero.player.view.PrireRoPlayerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The app's only activity: it hosts every screen as a fragment in {@code R.id.activity_container}, starting with the
 * active event's home.
 */
public class PrireRoActivity extends AppCompatActivity {

    private static final String TAG = "PrireRoActivity";

    /**
     * A screen that wants Back first; true when it used it.
     */
    public interface BackPressedListener {
        boolean onBackPressed();
    }

    private final List<BackPressedListener> backPressedListeners = new ArrayList<>();

    /** The picture-in-picture player over the screens, its size and state, and since when it is in that state. */
    private LinearLayout pip;
    private int pipWidth;
    private int pipHeight;
    private PictureInPictureEvent.State pipState;
    private long pipStateSince;
    private Map<String, Object> pipAnalyticsParams;

    /** Every screen put in the container counts for the bottom bar (BottomNavUtils keeps its own stack of them). */
    private final FragmentManager.FragmentLifecycleCallbacks screenCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
            if (f.getId() == R.id.activity_container) {
                if (NavFragment.HOME_TAG.equals(f.getTag())) {
                    BottomNavUtils.clearBackstack();
                }
                BottomNavUtils.onFragmentAdded(fm, f);
            }
        }
    };

    /**
     * After an event is removed: reset shows the home of what is active now, clear only empties the screen.
     */
    private final BroadcastReceiver uiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.isStateSaved()) {
                return;
            }
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Fragment screen = fragmentManager.findFragmentById(R.id.activity_container);
            if (screen != null) {
                fragmentManager.beginTransaction().remove(screen).commitNow();
            }
            BottomNavUtils.remove(fragmentManager);
            BottomNavUtils.clearBackstack();
            if (RemoveEventTask.ACTION_RESET_UI.equals(intent.getAction())) {
                openHome();
            }
        }
    };

    /** A legacy push's targets (extra "target", a prirero:// link) run as a tapped link runs. */
    private final BroadcastReceiver functionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NavEventsUtils.runActions(Collections.singletonList(intent.getStringExtra("target")));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppHelper.INSTANCE.setActivityExists(true);
        IntentFilter uiFilter = new IntentFilter(RemoveEventTask.ACTION_RESET_UI);
        uiFilter.addAction(RemoveEventTask.ACTION_CLEAR_UI);
        LocalBroadcastManager.getInstance(this).registerReceiver(uiReceiver, uiFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(functionReceiver,
                new IntentFilter("com.prirero.android.EXECUTE_PRIRERO_FUNCTION"));
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(screenCallbacks, false);
        getSupportFragmentManager().addOnBackStackChangedListener(
                () -> BottomNavUtils.onNavigationUpdated(getSupportFragmentManager()));
        if (savedInstanceState == null) {
            openHome();
            handleResetAppLockIntent(getIntent());
            // A tapped notification may carry an app script to run.
            NotificationHelper.getInstance().runAppScriptOf(getIntent());
        }
    }

    /**
     * Shows the active event's home nav doc as the root screen, or the activation landing page without one.
     */
    public void openHome() {
        final PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        if (event == null) {
            // No event yet: activation starts at the landing page.
            if (!getSupportFragmentManager().isStateSaved()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_container, LandingPageFragment.newInstance(), LandingPageFragment.TAG)
                        .commit();
            }
            return;
        }
        // With the app lock enabled, a new user sets its code first; the event's screens follow once it is set.
        final AppLockManager appLock = AppLockManager.getInstance();
        if (appLock.isLockEnabled() && !appLock.isLockSet()) {
            appLock.registerSetLockDismissedListener(this::openHome);
            appLock.fetchLockCommand(LockCommand.SHOW_SET_LOCK, getSupportFragmentManager());
            return;
        }
        // A locked event shows its home once the right code is given (EventLockManager.lockDismissed).
        if (!getSupportFragmentManager().isStateSaved()
                && EventLockManager.getInstance().showLockIfNeeded(getSupportFragmentManager())) {
            return;
        }
        new AsyncTask<Void, Void, NavDoc>() {
            @Override
            protected NavDoc doInBackground(Void... voids) throws Exception {
                PrireRoDatabase database = event.getEventDatabase();
                NavDoc home = database.get(NavDoc.class, DocsId.BLOCKS_HOME);
                return home != null ? home : database.get(NavDoc.class, DocsId.ENUM_HOME);
            }

            @Override
            protected void onSuccess(NavDoc home) {
                if (home == null || isFinishing() || getSupportFragmentManager().isStateSaved()) {
                    return;
                }
                try {
                    NavFragment.show(getSupportFragmentManager(), home, true);
                } catch (IllegalArgumentException e) {
                    PrireRoLog.e(TAG, "No screen for the home of " + event, e);
                }
            }

            @Override
            protected void onError(Throwable throwable) {
                PrireRoLog.e(TAG, "Cannot open the home of " + event, throwable);
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uiReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(functionReceiver);
        closePip();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleResetAppLockIntent(intent);
        NotificationHelper.getInstance().runAppScriptOf(intent);
    }

    /**
     * A reset link of the app lock (mailed after too many wrong codes) leads to the set-lock screen.
     */
    private void handleResetAppLockIntent(Intent intent) {
        if (ResetAppLockIntent.isResetAppLockIntent(intent)) {
            AppLockManager.getInstance().resetLockCode(new ResetAppLockIntent(intent), getSupportFragmentManager());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLockHandler.getInstance().onActivityStarted(getSupportFragmentManager());
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLockHandler.getInstance().onActivityStopped();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLockHandler.getInstance().onActivityResult(requestCode, resultCode);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        AppLockHandler.getInstance().onMultiWindowModeChanged(getSupportFragmentManager());
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        AppHelper.INSTANCE.notifyPostResume(getSupportFragmentManager());
    }

    /**
     * The bottom sheet that in-app notifications show in, added over the screens.
     */
    public InAppNotificationView addInAppNotificationViewToMainLayout() {
        return InAppNotificationView.addTo((ViewGroup) findViewById(R.id.main_layout));
    }

    public void registerBackPressedListener(BackPressedListener listener) {
        if (!backPressedListeners.contains(listener)) {
            backPressedListeners.add(listener);
        }
    }

    public void removeBackPressedListener(BackPressedListener listener) {
        backPressedListeners.remove(listener);
    }

    @Override
    public void onBackPressed() {
        // The last registered screen is asked first.
        for (int i = backPressedListeners.size() - 1; i >= 0; i--) {
            if (backPressedListeners.get(i).onBackPressed()) {
                return;
            }
        }
        // Then the back stack of screens, then the activity closes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            BottomNavUtils.popBackstack(1);
        }
        super.onBackPressed();
    }

    /**
     * Plays the video of url in a small player (width x height dp) over the screens, with the clap button of the
     * live stream id when clapping; a tap on it switches between that and the theatre size (the screen's width).
     * Each state's time is tracked with the analytics params. A new call replaces the player.
     */
    @SuppressWarnings("unchecked")
    public void startPip(String url, String id, int width, int height, boolean clapping, Map analyticsParams) {
        closePip();
        pipWidth = ScreenUtils.pxFromDp(this, width);
        pipHeight = ScreenUtils.pxFromDp(this, height);
        pipAnalyticsParams = analyticsParams;
        final PrireRoPlayerController controller = PrireRoPlayerControllerRepository.mainController();
        controller.setPipMode(true);
        final PrireRoPlayerView player = new PrireRoPlayerView(this);
        player.setController(controller);
        player.setOnClickListener(v -> setPipState(pipState == PictureInPictureEvent.State.ACTIVE
                ? PictureInPictureEvent.State.THEATRE : PictureInPictureEvent.State.ACTIVE));
        final Button close = new Button(this);
        close.setText(R.string.pip_close);
        close.setOnClickListener(v -> closePip());

        pip = new LinearLayout(this);
        pip.setOrientation(LinearLayout.VERTICAL);
        pip.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        pip.addView(player, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (clapping) {
            final ClappingView clappingView = new ClappingView(this);
            clappingView.setLiveStreamId(id);
            pip.addView(clappingView);
            clappingView.startTrackClaps();
        }
        final CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(pipWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        ((ViewGroup) findViewById(R.id.main_layout)).addView(pip, params);
        setPipState(PictureInPictureEvent.State.ACTIVE);
        controller.play(url, null);
    }

    /**
     * Back to the small player, e.g. before an in-app notification runs its script; nothing without a player.
     */
    public void displayPlayerMinimized() {
        if (pip != null) {
            setPipState(PictureInPictureEvent.State.ACTIVE);
        }
    }

    private void setPipState(PictureInPictureEvent.State state) {
        trackPipState();
        pipState = state;
        pipStateSince = SystemClock.elapsedRealtime();
        final boolean theatre = state == PictureInPictureEvent.State.THEATRE;
        final int width = theatre ? findViewById(R.id.main_layout).getWidth() : pipWidth;
        final View player = pip.getChildAt(1);
        pip.getLayoutParams().width = width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT;
        player.getLayoutParams().height = theatre && pipWidth > 0 ? pipHeight * width / pipWidth : pipHeight;
        pip.requestLayout();
    }

    private void trackPipState() {
        if (pipState != null) {
            AnalyticManager.getInstance().add(new PictureInPictureEvent(
                    SystemClock.elapsedRealtime() - pipStateSince, pipState, pipAnalyticsParams));
        }
    }

    private void closePip() {
        if (pip == null) {
            return;
        }
        trackPipState();
        for (int i = 0; i < pip.getChildCount(); i++) {
            if (pip.getChildAt(i) instanceof ClappingView) {
                ((ClappingView) pip.getChildAt(i)).stopTrackClaps();
            }
        }
        final PrireRoPlayerController controller = PrireRoPlayerControllerRepository.mainController();
        controller.pause();
        controller.setPipMode(false);
        ((ViewGroup) pip.getParent()).removeView(pip);
        pip = null;
        pipState = null;
    }
}
