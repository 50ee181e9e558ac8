/*
 * Each fetch starts a background task and returns its LiveData at once; the value comes later,
 * when the task's onSuccess or onError calls setValue. The same three LiveData are returned on
 * every call, so an observer attached once sees every later reload. For invitations, one task runs
 * per account, and each account's EventsData replaces the previous value, so an observer that is
 * inactive when they arrive sees only the latest. Every network read goes through read(), which
 * turns a refused answer into an HttpError whose status becomes the error code.
 */
package com.prirero.android.eventlist.data;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.activation.data.TplInvitationResponse;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The event list's data: the installed events, and per account of the device its invitations
 * (by its token from the directory service, or by signing in again at its third-party login
 * endpoint). Each fetch reloads into the same LiveData, on the main thread; an account's failed
 * load goes to the errors.
 */
public class EventListRepository {

    /**
     * The preferences file and key are shared by saveLandingEvent and getLandingEvent.
     */
    static final String PREFERENCES = "event_list";
    static final String LANDING_EVENT = "landing_event";

    /**
     * These are the only holders of results; a new fetch never creates new LiveData.
     */
    private final MutableLiveData<EventsData> installed = new MutableLiveData<>();
    private final MutableLiveData<EventsData> invitations = new MutableLiveData<>();
    private final MutableLiveData<EventListRepositoryError> errors = new MutableLiveData<>();

    public LiveData<EventsData> fetchInstalledEventsData() {
        new AsyncTask<Void, Void, EventsData>() {
            @Override
            protected EventsData doInBackground(Void... voids) throws Exception {
                List<EventRowInfo> rows = new ArrayList<>();
                // A null title makes EventRowInfo.event fall back to the event id.
                for (PrireRoEvent event : MeDoc.getMeDocSync().getEvents()) {
                    rows.add(EventRowInfo.event(event, null));
                }
                // The installed data carries an empty account and an empty response rather than
                // null.
                return new EventsData(new MeDoc.AccountType(), rows, new InvitationResponse());
            }

            @Override
            protected void onSuccess(EventsData eventsData) {
                installed.setValue(eventsData);
            }
        }.execute();
        return installed;
    }

    public LiveData<EventsData> fetchInvitationEventsData() {
        // Accounts are picked from the cached document on the calling thread. An account with
        // neither a token nor an endpoint is skipped. If no account qualifies, invitations is
        // returned with no new value.
        for (MeDoc.AccountType account : MeDoc.getCachedMeDocument().getAccounts().values()) {
            if (account.getToken() == null && account.getEndpoint() == null) {
                continue;
            }
            new AsyncTask<Void, Void, EventsData>() {
                @Override
                protected EventsData doInBackground(Void... voids) throws Exception {
                    // The background step reads the document again for its installed activation
                    // codes.
                    return invitationsOf(account, MeDoc.getMeDocSync());
                }

                @Override
                protected void onSuccess(EventsData eventsData) {
                    invitations.setValue(eventsData);
                }

                @Override
                protected void onError(Throwable throwable) {
                    // Only an HttpError gives its HTTP status; a network or parse failure reports
                    // 0.
                    errors.setValue(new EventListRepositoryError(
                            throwable instanceof HttpError ? ((HttpError) throwable).code : 0, account.getId()));
                }
            }.execute();
        }
        return invitations;
    }

    public LiveData<EventListRepositoryError> fetchEventsDataError() {
        return errors;
    }

    /** Keeps the event the account's invitations name to open first. */
    public void saveLandingEvent(String eid, MeDoc meDoc) {
        // apply writes the preference asynchronously.
        PrireRoApplication.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(LANDING_EVENT, eid).apply();
    }

    /** The landing event kept last, or null. */
    public static String getLandingEvent() {
        return PrireRoApplication.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(LANDING_EVENT, null);
    }

    /**
     * The account's invitations: a header row with the account, then one row per invitation whose
     * event is not installed with that code.
     */
    static EventsData invitationsOf(MeDoc.AccountType account, MeDoc meDoc) throws IOException {
        // The token wins when an account has both; the sign-in endpoint is used only when the
        // token is null.
        InvitationResponse response = account.getToken() != null ? loadByToken(account.getToken())
                : loadBySignIn(account.getEndpoint(), account.getParams());
        // If codes {A} are installed and invitations A and B arrive, the rows are header, then B.
        Set<String> installedCodes = new HashSet<>();
        for (PrireRoEvent event : meDoc.getEvents()) {
            installedCodes.add(event.getActivationCode());
        }
        List<EventRowInfo> rows = new ArrayList<>();
        // The header is always the first row, so an account without invitations still yields one
        // row.
        rows.add(EventRowInfo.header(account.getId()));
        if (response.invitations != null) {
            for (Invitation invitation : response.invitations) {
                if (!installedCodes.contains(invitation.getActcode())) {
                    // A null title falls back to the invitation's eid.
                    rows.add(EventRowInfo.invitation(invitation, invitation.getTitle()));
                }
            }
        }
        return new EventsData(account, rows, response);
    }

    private static InvitationResponse loadByToken(String token) throws IOException {
        // try-with-resources closes the response after read has consumed its body.
        try (Response response = new RemoteUrlLoader(DirectoryService.getInvitationsUrl())
                .get(Collections.singletonMap("token", token))) {
            return read(response, InvitationResponse.class);
        }
    }

    private static InvitationResponse loadBySignIn(String endpoint, Map<String, String> params) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("branding", PrireRoApplication.getInstance().getAppBranding());
        headers.put("scheme", PrireRoApplication.getInstance().getAppSchemeId());
        headers.put("language", DeviceHelper.getSystemIso639Language());
        headers.put("deviceId", PrireRoApplication.getInstance().getDeviceUdid());
        // An endpoint such as "/login" is appended to the directory service URL with no separator
        // added; an absolute http or https endpoint is used as it is.
        String url = endpoint.startsWith("http://") || endpoint.startsWith("https://") ? endpoint
                : DirectoryService.getDirectoryServiceUrl() + endpoint;
        // Null sign-in params are posted as an empty map.
        try (Response response = new RemoteUrlLoader(url, headers).post(params == null ? new HashMap<>() : params)) {
            return read(response, TplInvitationResponse.class);
        }
    }

    private static <T> T read(Response response, Class<T> type) throws IOException {
        ResponseBody body = response.body();
        // A non-success status or a missing body becomes an HttpError; JSON mapping errors
        // propagate as IOException.
        if (!response.isSuccessful() || body == null) {
            throw new HttpError(response.code(), response.message());
        }
        return ObjectMapperFactory.getObjectMapper().readValue(body.string(), type);
    }

    /** A refused invitations request, with its HTTP status. */
    static class HttpError extends IOException {
        /**
         * fetchInvitationEventsData reads this status into EventListRepositoryError.
         */
        final int code;

        HttpError(int code, String message) {
            // For example, a 401 answer with message "Unauthorized" reads "HTTP 401 Unauthorized".
            super("HTTP " + code + " " + message);
            this.code = code;
        }
    }
}
