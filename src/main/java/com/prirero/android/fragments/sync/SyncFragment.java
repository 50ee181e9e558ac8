/*
 * Reloads an event by activating its activation code again on a background task, with a progress
 * screen to report to. The static entry posts to the main thread; it then either puts this
 * fragment in the current activity's container or, when no usable activity exists, runs the task
 * with no screen. The fragment starts the task once, on first creation, and is retained so that
 * the task's reference stays the screen shown. On success it removes itself and opens the home; on
 * failure it shows the error message.
 */
package com.prirero.android.fragments.sync;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.activation.EventActivator;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

/**
 * The sync screen: loads an event again from its node (after its device database had to be removed)
 * through the event's own activation code, then opens the event's home.
 */
public class SyncFragment extends Fragment {

    private static final String TAG = "SyncFragment";
    /**
     * The argument under which newInstance stores the code that onCreate activates.
     */
    static final String ARG_ACTIVATION_CODE = "activation_code";

    /**
     * Created in onCreateView and null before the view exists, which is why onSyncFailed checks
     * it.
     */
    private TextView statusView;

    /**
     * Shows the sync screen in the current activity and loads the event; without an activity the event
     * is loaded all the same. Posted, so that it comes after the UI broadcasts of the removal.
     */
    public static void startSyncFragmentWithPendingEvent(@NonNull final PrireRoEvent event) {
        // The code is read now, so only the string is carried into the posted work.
        final String activationCode = event.getActivationCode();
        new Handler(Looper.getMainLooper()).post(() -> {
            final Activity activity = PrireRoApplication.getInstance().getCurrentActivity();
            // A transaction needs an activity that is not finishing and whose state is not yet
            // saved, since a commit after the state is saved throws.
            if (activity instanceof PrireRoActivity && !activity.isFinishing()
                    && !((PrireRoActivity) activity).getSupportFragmentManager().isStateSaved()) {
                final FragmentManager fragmentManager = ((PrireRoActivity) activity).getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.activity_container, newInstance(activationCode), TAG)
                        .commit();
            } else {
                // The event is still activated, but with no fragment the outcome is only logged.
                new ResyncTask(null).execute(activationCode);
            }
        });
    }

    static SyncFragment newInstance(String activationCode) {
        final SyncFragment fragment = new SyncFragment();
        final Bundle arguments = new Bundle();
        arguments.putString(ARG_ACTIVATION_CODE, activationCode);
        // Kept as an argument, so a recreated fragment still finds the code.
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across a configuration change, so that the running task reports to the screen shown.
        setRetainInstance(true);
        // A fragment recreated with saved state does not start a second activation.
        if (savedInstanceState == null) {
            new ResyncTask(this).execute(requireArguments().getString(ARG_ACTIVATION_CODE));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(inflater.getContext()));
        statusView = new TextView(inflater.getContext());
        statusView.setGravity(Gravity.CENTER);
        layout.addView(statusView);
        return layout;
    }

    void onSynced() {
        final Activity activity = getActivity();
        // commitNow removes the fragment before the home opens. When the fragment is detached or
        // its state is saved, nothing happens and the progress screen stays.
        if (activity instanceof PrireRoActivity && isAdded() && !isStateSaved()) {
            getParentFragmentManager().beginTransaction().remove(this).commitNow();
            ((PrireRoActivity) activity).openHome();
        }
    }

    void onSyncFailed(Throwable throwable) {
        if (statusView != null) {
            // Shows the throwable's own message; a throwable without one leaves the text empty.
            statusView.setText(throwable.getMessage());
        }
    }

    /**
     * Installs the event again from its activation code and makes it the active event.
     */
    static class ResyncTask extends AsyncTask<String, Void, PrireRoEvent> {
        /**
         * Null when started by the no-activity fallback; both outcomes are then only logged.
         */
        @Nullable
        private final SyncFragment fragment;

        ResyncTask(@Nullable SyncFragment fragment) {
            this.fragment = fragment;
        }

        @WorkerThread
        @Override
        protected PrireRoEvent doInBackground(String... activationCodes) throws Exception {
            // Only the first code is used.
            return new EventActivator().activate(activationCodes[0]);
        }

        @Override
        protected void onSuccess(PrireRoEvent event) {
            PrireRoLog.i(TAG, "Event synced again: " + event);
            if (fragment != null) {
                fragment.onSynced();
            }
        }

        @Override
        protected void onError(Throwable throwable) {
            PrireRoLog.e(TAG, "Unable to sync the event again", throwable);
            if (fragment != null) {
                fragment.onSyncFailed(throwable);
            }
        }
    }
}
