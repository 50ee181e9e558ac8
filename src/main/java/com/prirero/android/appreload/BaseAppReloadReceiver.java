package com.prirero.android.appreload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Base of the receivers of reload broadcasts (local broadcasts, registered with an
 * {@link AppReloadFilter}). Three broadcasts exist:
 * <ul>
 * <li>{@link #ACTION_DOCUMENT_CHANGED}: a document of the event database changed; category
 * {@link #docCategory(String)}, extras {@link #EXTRA_DOC_ID} and {@link #EXTRA_DOCUMENT}
 * (HashMap, the new content);</li>
 * <li>{@link #ACTION_NOTIFICATION}: a named in-app notification arrived (a push or a script);
 * category {@link #notificationCategory(String)}, extras {@link #EXTRA_NOTIFICATION_NAME} and
 * {@link #EXTRA_NOTIFICATION_DATA} (HashMap);</li>
 * <li>{@link #ACTION_RELOAD}: everything should reload (new event data); no category, so every
 * reload filter matches it.</li>
 * </ul>
 * The intents are made by {@link #documentChangedIntent}, {@link #notificationIntent} and
 * {@link #reloadIntent}; each is delivered to one of the three hooks.
 */
public abstract class BaseAppReloadReceiver extends BroadcastReceiver {

    public static final String ACTION_DOCUMENT_CHANGED = "com.prirero.android.appreload.DOCUMENT_CHANGED";
    public static final String ACTION_NOTIFICATION = "com.prirero.android.appreload.NOTIFICATION";
    public static final String ACTION_RELOAD = "com.prirero.android.appreload.RELOAD";

    public static final String EXTRA_DOC_ID = "com.prirero.android.appreload.DOC_ID";
    public static final String EXTRA_DOCUMENT = "com.prirero.android.appreload.DOCUMENT";
    public static final String EXTRA_NOTIFICATION_NAME = "com.prirero.android.appreload.NOTIFICATION_NAME";
    public static final String EXTRA_NOTIFICATION_DATA = "com.prirero.android.appreload.NOTIFICATION_DATA";

    private static final String DOC_CATEGORY_PREFIX = "com.prirero.android.appreload.doc:";
    private static final String NOTIFICATION_CATEGORY_PREFIX = "com.prirero.android.appreload.notification:";

    public static String docCategory(String docId) {
        return DOC_CATEGORY_PREFIX + docId;
    }

    public static String notificationCategory(String notificationName) {
        return NOTIFICATION_CATEGORY_PREFIX + notificationName;
    }

    public static Intent documentChangedIntent(String docId, HashMap<String, Object> document) {
        return new Intent(ACTION_DOCUMENT_CHANGED)
                .addCategory(docCategory(docId))
                .putExtra(EXTRA_DOC_ID, docId)
                .putExtra(EXTRA_DOCUMENT, document == null ? new HashMap<String, Object>() : document);
    }

    public static Intent notificationIntent(String notificationName, HashMap<String, Object> data) {
        return fillNotificationIntent(new Intent(), notificationName, data);
    }

    /** Makes the given intent a notification broadcast (for Intent subclasses). */
    public static Intent fillNotificationIntent(Intent intent, String notificationName, HashMap<String, Object> data) {
        return intent.setAction(ACTION_NOTIFICATION)
                .addCategory(notificationCategory(notificationName))
                .putExtra(EXTRA_NOTIFICATION_NAME, notificationName)
                .putExtra(EXTRA_NOTIFICATION_DATA, data == null ? new HashMap<String, Object>() : data);
    }

    public static Intent reloadIntent() {
        return new Intent(ACTION_RELOAD);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case ACTION_DOCUMENT_CHANGED:
                onReloadDocument(intent.getStringExtra(EXTRA_DOC_ID), toMap(intent.getSerializableExtra(EXTRA_DOCUMENT)));
                break;
            case ACTION_NOTIFICATION:
                onReloadNotification(intent.getStringExtra(EXTRA_NOTIFICATION_NAME),
                        toMap(intent.getSerializableExtra(EXTRA_NOTIFICATION_DATA)));
                break;
            case ACTION_RELOAD:
                onReloadAll();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> toMap(Serializable extra) {
        return extra instanceof HashMap ? (HashMap<String, Object>) extra : new HashMap<String, Object>();
    }

    /** A watched document changed. */
    protected abstract void onReloadDocument(String docId, HashMap<String, Object> document);

    /** A watched notification arrived. */
    protected abstract void onReloadNotification(String notificationName, HashMap<String, Object> data);

    /** Everything should reload. */
    protected abstract void onReloadAll();
}
