/*
 * Keeps process-wide static state that any caller can read once initialize has run: the
 * application context, a weak handle on the front activity, a main-thread executor and the
 * background scheduler. Until then getApplicationContext returns null and getCurrentActivity
 * returns null. After that, the lifecycle callbacks registered by initialize keep the activity
 * handle current without further calls.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The framework's second service locator: the application context, the activity in front, the
 * main thread and the background scheduler. The viewer initializes it when it is attached.
 */
public final class Modules {
    @Nullable private static Context applicationContext;
    /**
     * Weak, so the activity can still be garbage-collected after it is gone; the reference itself
     * is never null, and an empty reference means there is no activity.
     */
    @NonNull private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static final Threading threading = new Threading();
    private static final SchedulerProvider schedulerProvider = new SchedulerProvider();

    private Modules() {
    }

    /** Keeps the application context and follows which activity is in front; again only for another application. */
    public static synchronized void initialize(@NonNull Context context) {
        if (applicationContext == context.getApplicationContext()) return;
        applicationContext = context.getApplicationContext();
        // Seeds the handle from the caller, because callbacks registered below do not hear the
        // onActivityCreated that the calling activity has already been through.
        if (context instanceof Activity) currentActivity = new WeakReference<>((Activity) context);
        if (applicationContext instanceof Application) {
            ((Application) applicationContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                    currentActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    currentActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    // Clears only when the destroyed activity is the one held: if B was resumed
                    // after A, destroying A leaves B in place.
                    if (currentActivity.get() == activity) currentActivity = new WeakReference<>(null);
                }
            });
        }
    }

    @Nullable
    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** The activity in front (the last one created or resumed and not destroyed), or null. */
    @Nullable
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @NonNull
    public static Threading getThreading() {
        return threading;
    }

    @NonNull
    public static SchedulerProvider getSchedulerProvider() {
        return schedulerProvider;
    }

    public static final class Threading {
        /**
         * Each command is posted to a Handler on the main looper, so it runs later on the main
         * thread in posting order, even when execute is called from the main thread.
         */
        private final Executor mainThreadExecutor = new Executor() {
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };

        @NonNull
        public Executor getMainThreadExecutor() {
            return mainThreadExecutor;
        }
    }

    public static final class SchedulerProvider {
        /** For disk and network work. */
        @NonNull
        public Scheduler getBackgroundScheduler() {
            // RxJava's io scheduler, which grows its thread pool as needed instead of blocking on
            // a fixed size.
            return Schedulers.io();
        }
    }
}
