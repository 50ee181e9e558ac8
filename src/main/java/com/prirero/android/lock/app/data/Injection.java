/*
 * Hands the app lock a preferences-backed lock repository bound to the application context, and a
 * new document repository on each call.
 */
package com.prirero.android.lock.app.data;

import androidx.annotation.NonNull;

/**
 * Gives the app lock its repositories.
 */
public final class Injection {

    private Injection() {
    }

    @NonNull
    public static AppLockDataRepository provideLockDataRepository() {
        return PreferencesAppLockRepository.ofApplication();
    }

    @NonNull
    public static DocumentRepository provideDocumentRepository() {
        return new MeDocRepository();
    }
}
