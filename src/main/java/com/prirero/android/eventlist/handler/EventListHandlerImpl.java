package com.prirero.android.eventlist.handler;

import androidx.annotation.NonNull;

import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.eventlist.data.EventsData;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.modules.BaseNetworkDataSource;
import com.prirero.android.tasks.RemoveEventTask;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;

/**
 * Removes accounts (signing them out) and installed events for the event list.
 */
public final class EventListHandlerImpl implements EventListHandler {

    private static final String TAG = "EventListHandler";

    private EventListHandlerImpl() {
    }

    /**
     * The user removes an account: it leaves the device and its token is revoked at the directory
     * service (a failed revocation is only logged).
     */
    public static void removeAccount(String accountId) {
        removeAccount(accountId, true);
    }

    /**
     * The account's token was refused: the account leaves the device, there is nothing to revoke.
     */
    public static void removeAccountAsync(String accountId) {
        removeAccount(accountId, false);
    }

    private static void removeAccount(String accountId, boolean revoke) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) throws Exception {
                MeDoc meDoc = MeDoc.getMeDocSync();
                MeDoc.AccountType account = meDoc.getAccounts().remove(accountId);
                if (account == null) {
                    return false;
                }
                meDoc.save().blockingAwait();
                if (revoke && account.getToken() != null) {
                    revokeToken(account.getToken());
                }
                return true;
            }

            @Override
            protected void onError(Throwable throwable) {
                PrireRoLog.e(TAG, "Unable to remove the account " + accountId, throwable);
            }
        }.execute();
    }

    private static void revokeToken(String token) {
        try (Response response = new RemoteUrlLoader(BaseNetworkDataSource.Companion.getAPI_TOKEN_REVOKE())
                .post(Collections.singletonMap("token", token))) {
            if (!response.isSuccessful()) {
                PrireRoLog.w(TAG, "Token not revoked: HTTP " + response.code());
            }
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to revoke a token", e);
        }
    }

    /**
     * Removes the installed event from the device (database, me document); the listener hears of
     * it once done.
     */
    public static void removePrireRoEvent(@NonNull EventListHandlerListener listener, @NonNull PrireRoEvent event) {
        new RemoveEventTask.RemoveEventAndClearUiTask() {
            @Override
            protected void onSuccess(Boolean success) {
                super.onSuccess(success);
                if (Boolean.TRUE.equals(success)) {
                    listener.onEventPurged(event);
                }
            }
        }.execute(event);
    }

    /**
     * Removes the events installed from an invitation of the answer's events whose invitation is
     * gone from the answer (the person's invitation was withdrawn).
     */
    public static void purgeInstalledInvitationEvents(@NonNull EventListHandlerListener listener,
                                                      @NonNull EventsData eventsData) {
        for (PrireRoEvent event : withdrawnInvitationEvents(MeDoc.getCachedMeDocument(),
                eventsData.getInvitationResponse())) {
            removePrireRoEvent(listener, event);
        }
    }

    static List<PrireRoEvent> withdrawnInvitationEvents(MeDoc meDoc, InvitationResponse response) {
        List<PrireRoEvent> withdrawn = new ArrayList<>();
        if (response == null || response.invitations == null) {
            return withdrawn;
        }
        Set<String> eventIds = new HashSet<>();
        Set<String> codes = new HashSet<>();
        for (Invitation invitation : response.invitations) {
            eventIds.add(invitation.getEid());
            codes.add(invitation.getActcode());
        }
        for (PrireRoEvent event : meDoc.getEvents()) {
            if (event.isInvitation() && eventIds.contains(event.getEventId())
                    && !codes.contains(event.getActivationCode())) {
                withdrawn.add(event);
            }
        }
        return withdrawn;
    }
}
