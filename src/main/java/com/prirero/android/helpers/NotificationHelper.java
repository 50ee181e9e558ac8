package com.prirero.android.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.appscripts.core.AppScriptExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.notification.NotificationParams;
import com.prirero.android.services.gcm.content.MessageInfo;
import com.prirero.android.services.gcm.content.NotificationContent;
import com.prirero.android.utils.PrireRoLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * System notifications of pushes and scripts. Tapping one opens the app; the activity then hands
 * the tap's intent to {@link #runAppScriptOf(Intent)}, which runs the notification's app script.
 */
public class NotificationHelper {

    private static final String TAG = "NotificationHelper";

    public enum Priority {
        DEFAULT,
        HIGH
    }

    static final String CHANNEL_MESSAGES = "prirero_messages";
    static final String CHANNEL_ALERTS = "prirero_alerts";

    /** Extras of the tap intent: the script to run (an AppScriptInfo) and a prirero:// URI to open. */
    public static final String EXTRA_APP_SCRIPT = "com.prirero.android.NOTIFICATION_APP_SCRIPT";
    public static final String EXTRA_TARGET = "com.prirero.android.NOTIFICATION_TARGET";
    /** A PendingIntent created by this app, showing that the tap intent comes from its own notification. */
    static final String EXTRA_ORIGIN = "com.prirero.android.NOTIFICATION_ORIGIN";

    /** Ids of notifications shown without one of their own count down from here (no clash with hashes of ids). */
    private final AtomicInteger nextAnonymousId = new AtomicInteger(Integer.MIN_VALUE);

    private static NotificationHelper instance;

    private final Context context;

    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper(PrireRoApplication.getInstance());
        }
        return instance;
    }

    private NotificationHelper(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager manager = getManager();
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_MESSAGES,
                    context.getString(R.string.notification_channel_messages),
                    NotificationManager.IMPORTANCE_DEFAULT));
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ALERTS,
                    context.getString(R.string.notification_channel_alerts),
                    NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * The system id of a notification group id (null for none): the same string always gives the same id.
     */
    @Nullable
    public Integer toIntegerId(@Nullable String id) {
        return TextUtils.isEmpty(id) ? null : id.hashCode();
    }

    public void cancelNotification(@Nullable String id) {
        final Integer integerId = toIntegerId(id);
        if (integerId != null) {
            getManager().cancel(integerId);
        }
    }

    /**
     * Cancels the live notification shown for the push content.
     */
    public void cancelNotification(NotificationContent content) {
        getManager().cancel(liveNotificationId(content));
    }

    public void displayNotification(String id, MessageInfo message, AppScriptInfo appScriptInfo) {
        displayNotification(id, message, appScriptInfo, null);
    }

    /**
     * Shows the message under the group id (a later message of the same group replaces it); a tap runs
     * the script. The push content is only logged with it.
     */
    public void displayNotification(String id, MessageInfo message, AppScriptInfo appScriptInfo,
                                    @Nullable NotificationContent content) {
        PrireRoLog.d(TAG, "Display notification " + id + " of " + content);
        displayNotification(toIntegerId(id), build(Priority.DEFAULT, message.getTitle(), message.getBody(),
                appScriptInfo, null));
    }

    public Notification createNotification(NotificationParams params) {
        return build(Priority.DEFAULT, params.getTitle(), params.getBody(), params.getAppScriptInfo(),
                params.getTarget());
    }

    /**
     * A null id shows the notification beside the others instead of replacing one.
     */
    public void displayNotification(@Nullable Integer id, Notification notification) {
        getManager().notify(id != null ? id : nextAnonymousId.getAndIncrement(), notification);
    }

    public void displayNotification(Notification notification) {
        displayNotification((Integer) null, notification);
    }

    public void displayNotification(Priority priority, String title, String body) {
        displayNotification(build(priority, title, body, null, null));
    }

    /**
     * Shown while a live app script waits for its event; {@link #cancelNotification(NotificationContent)}
     * removes it.
     */
    public void displayLiveNotification(String title, String body, NotificationContent content) {
        displayNotification(liveNotificationId(content), build(Priority.DEFAULT, title, body, null, null));
    }

    /**
     * Runs the script now; a failure is logged.
     */
    public void runAppScript(@NonNull final AppScriptInfo appScriptInfo) {
        AppScriptExecutor.getInstance().runScript(appScriptInfo, new OnScriptExecutedCallBack() {
            @Override
            public void onSuccessResult(Object result) {
                PrireRoLog.d(TAG, "Notification script done: " + appScriptInfo.getJsPath());
            }

            @Override
            public void onErrorResult(Throwable throwable) {
                PrireRoLog.e(TAG, "Notification script failed: " + appScriptInfo.getJsPath(), throwable);
            }
        });
    }

    /**
     * Runs the app script of a tapped notification, if the intent is one; true when it was.
     */
    public boolean runAppScriptOf(@Nullable Intent intent) {
        if (intent == null) {
            return false;
        }
        final Object origin = intent.getParcelableExtra(EXTRA_ORIGIN);
        if (!(origin instanceof PendingIntent)
                || !context.getPackageName().equals(((PendingIntent) origin).getCreatorPackage())) {
            return false;
        }
        if (!(intent.getSerializableExtra(EXTRA_APP_SCRIPT) instanceof AppScriptInfo)) {
            return false;
        }
        final AppScriptInfo appScriptInfo = (AppScriptInfo) intent.getSerializableExtra(EXTRA_APP_SCRIPT);
        intent.removeExtra(EXTRA_APP_SCRIPT);
        runAppScript(appScriptInfo);
        return true;
    }

    private int liveNotificationId(NotificationContent content) {
        return ("live_app_script:" + content.getEventId() + "/" + content.getPersonId()).hashCode();
    }

    private Notification build(Priority priority, String title, String body, @Nullable AppScriptInfo appScriptInfo,
                               @Nullable String target) {
        final boolean high = priority == Priority.HIGH;
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                high ? CHANNEL_ALERTS : CHANNEL_MESSAGES)
                .setSmallIcon(getSmallIcon())
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setPriority(high ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);
        final Intent tap = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (tap != null) {
            tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (appScriptInfo != null) {
                tap.putExtra(EXTRA_ORIGIN, PendingIntent.getBroadcast(context, 0,
                        new Intent().setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
                tap.putExtra(EXTRA_APP_SCRIPT, appScriptInfo);
            }
            if (target != null) {
                tap.putExtra(EXTRA_TARGET, target);
            }
            builder.setContentIntent(PendingIntent.getActivity(context, (title + body).hashCode(), tap,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    private int getSmallIcon() {
        final int appIcon = context.getApplicationInfo().icon;
        return appIcon != 0 ? appIcon : android.R.drawable.stat_notify_chat;
    }

    private NotificationManager getManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
