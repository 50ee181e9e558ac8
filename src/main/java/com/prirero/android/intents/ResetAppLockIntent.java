package com.prirero.android.intents;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The link of the app-lock reset mail, opened in the app: a view intent whose URI has the path
 * ".../app-lock/reset" (or host "app-lock" and path "/reset") and the query parameter "token".
 */
public class ResetAppLockIntent extends Intent {

    private static final String TOKEN = "token";
    private static final String APP_LOCK = "app-lock";
    private static final String RESET = "reset";

    public ResetAppLockIntent(@NonNull Intent intent) {
        super(intent);
    }

    /**
     * Whether the intent is a reset link.
     */
    public static boolean isResetAppLockIntent(@Nullable Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || uri.getQueryParameter(TOKEN) == null) {
            return false;
        }
        String path = (uri.getHost() == null ? "" : uri.getHost()) + (uri.getPath() == null ? "" : uri.getPath());
        return path.contains(APP_LOCK) && path.endsWith(RESET);
    }

    /**
     * The token of the link, or "" when it has none.
     */
    @NonNull
    public String getToken() {
        Uri uri = getData();
        String token = uri == null ? null : uri.getQueryParameter(TOKEN);
        return token == null ? "" : token;
    }
}
