package com.prirero.android.lock.app.data;

import androidx.annotation.NonNull;

import com.prirero.android.models.MeDoc;

/**
 * Gives the app lock the user's document (its accounts receive the recovery mail).
 */
public interface DocumentRepository {

    /**
     * The callback runs on the main thread.
     */
    void getMeDocument(@NonNull MeDocumentCallback callback);

    interface MeDocumentCallback {
        void onMeDocumentLoaded(@NonNull MeDoc meDoc);
    }
}
