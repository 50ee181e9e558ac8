package com.prirero.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.activation.landingpage.LandingPageFragment;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.intents.ResetAppLockIntent;
import com.prirero.android.lock.app.handler.AppLockHandler;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.event.managers.EventLockManager;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.notification.inapp.data.InAppNotificationView;
import com.prirero.android.prirero.android.metadata.DocsId;
import com.prirero.android.tasks.RemoveEventTask;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.List;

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
            if (RemoveEventTask.ACTION_RESET_UI.equals(intent.getAction())) {
                openHome();
            }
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
        super.onBackPressed();
    }
}
