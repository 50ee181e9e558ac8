package com.prirero.android.services.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.prirero.android.services.gcm.strategies.NotificationStrategy;
import com.prirero.android.utils.PrireRoLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Where the push host delivers a push: the intent's extras are the push's data, as Android hands them
 * over. Each push is handled off the main thread, one after the other, by the strategy of its kind.
 */
public class PushMessageService extends Service {

    private static final String TAG = "PushMessageService";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, final int startId) {
        final Bundle data = intent == null ? null : intent.getExtras();
        worker.execute(() -> {
            try {
                if (data != null) {
                    handlePush(data);
                } else {
                    PrireRoLog.w(TAG, "Push without data");
                }
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * Hands the push to its strategy; a failing push is logged.
     */
    static void handlePush(Bundle data) {
        try {
            NotificationStrategy.from(data).handlePushNotification();
        } catch (RuntimeException e) {
            PrireRoLog.e(TAG, "Unable to handle push " + data, e);
        }
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
