/*
 * Fetches legal requirements over HTTP, passes the outcome to a callback on the main thread, and
 * stores the ids the user accepted for the app. Both public getters build a URL and hand it to
 * load, which queues the request through RemoteUrlLoader. The network callbacks run off the main
 * thread, so every outcome is posted through a main-looper Handler: failure, missing (a 404 or an
 * empty list) or success. The accepted-id set lives in private preferences and is copied when
 * stored and when read.
 */
package com.prirero.android.legalrequirements;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Legal requirements from the directory service: "legal-requirements/{brand}" for the app's
 * policies, "legal-requirements/{brand}/{short code}" for an event's. A 404 or an empty list means
 * there are none. The ids the user accepted for the app are kept in preferences.
 */
public final class LegalRequirementsManagerImpl implements LegalRequirementsManager {

    private static final String TAG = "LegalRequirements";
    static final String PREFERENCES = "legal_requirements";
    static final String APP_ACCEPTED_IDS = "app_accepted_ids";

    private LegalRequirementsManagerImpl() {
    }

    public static void getLegalRequirementsForBrand(String brand, LoadLegalRequirementsCallback callback, String caller) {
        load(DirectoryService.getDirectoryServiceUrl() + "legal-requirements/" + brand, callback, caller);
    }

    public static void getLegalRequirementsForBrandAndShortCode(String brand, String shortCode,
                                                                LoadLegalRequirementsCallback callback, String caller) {
        load(DirectoryService.getDirectoryServiceUrl() + "legal-requirements/" + brand + "/" + shortCode, callback, caller);
    }

    /**
     * The set is copied, so later changes by the caller do not touch the stored value; apply
     * updates memory at once and writes to disk in the background.
     */
    public static void storeAppLegalRequirementsAcceptedIds(Context context, Set<String> acceptedIds) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putStringSet(APP_ACCEPTED_IDS, new HashSet<>(acceptedIds))
                .apply();
    }

    /**
     * A copy is returned because the set SharedPreferences hands out must not be modified; an
     * absent key gives an empty set.
     */
    public static Set<String> getAppLegalRequirementsAcceptedIds(Context context) {
        return new HashSet<>(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getStringSet(APP_ACCEPTED_IDS, new HashSet<>()));
    }

    private static void load(String url, LoadLegalRequirementsCallback callback, String caller) {
        // Posting through this main-looper handler means callers get every result on the main
        // thread, whatever thread the network callbacks use.
        Handler main = new Handler(Looper.getMainLooper());
        try {
            // getEnqueued can throw before anything is queued; that case goes to the same failure
            // callback in the outer catch.
            new RemoteUrlLoader(url).getEnqueued(null, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    PrireRoLog.e(TAG, caller + ": legal requirements not loaded from " + url, e);
                    main.post(() -> callback.onDownloadFailed(e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (ResponseBody body = response.body()) {
                        // A 404 is checked before isSuccessful, so an unknown brand or event
                        // counts as having no requirements, not as a failure.
                        if (response.code() == 404) {
                            main.post(callback::onDownloadMissing);
                        } else if (!response.isSuccessful() || body == null) {
                            // Any other unsuccessful code, such as 500, or a null body becomes an
                            // IOException naming the code.
                            Throwable error = new IOException("Legal requirements: HTTP " + response.code());
                            main.post(() -> callback.onDownloadFailed(error));
                        } else {
                            // The whole body is parsed as a JSON array of LegalRequirement; a
                            // malformed body throws and is handled by the catch below.
                            ArrayList<LegalRequirement> list = ObjectMapperFactory.getObjectMapper()
                                    .readValue(body.string(), new TypeReference<ArrayList<LegalRequirement>>() { });
                            // A JSON null or [] is treated the same as a 404.
                            if (list == null || list.isEmpty()) {
                                main.post(callback::onDownloadMissing);
                            } else {
                                main.post(() -> callback.onDownloadSuccess(list));
                            }
                        }
                    } catch (IOException | RuntimeException e) {
                        // Runtime errors from parsing are caught too, so the callback still hears
                        // of the failure instead of the exception escaping on the network thread.
                        main.post(() -> callback.onDownloadFailed(e));
                    }
                }
            });
        } catch (IOException e) {
            main.post(() -> callback.onDownloadFailed(e));
        }
    }
}
