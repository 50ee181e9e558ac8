package com.prirero.android.lock.app.data;

import androidx.annotation.NonNull;

import com.prirero.android.models.MeDoc;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Reads the user's document through {@link MeDoc#get()}; a read failure is logged and the
 * callback is not called.
 */
public class MeDocRepository implements DocumentRepository {

    private static final String TAG = "MeDocRepository";

    @Override
    public void getMeDocument(@NonNull MeDocumentCallback callback) {
        MeDoc.get()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onMeDocumentLoaded,
                        e -> PrireRoLog.e(TAG, "Unable to read the me document", e));
    }
}
