package com.prirero.android.appscripts.core.context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.MeDoc;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * ctx.event.invitations: the invitations of the device's accounts, from the directory service.
 */
public abstract class AsInvitations extends JsAwareObject {

    /**
     * The directory service's answer: the invitations and, when it gives one, a single-sign-on
     * token.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AsInvitationResponse {
        @JsonProperty("invitations")
        public List<Invitation> invitations = new ArrayList<>();

        @JsonProperty("sso_token")
        public String ssoToken;
    }

    /**
     * Calls back (error) or (null, {invitations, ...}).
     */
    public abstract void getAll(Map params, @NonNull AsFunction callback);

    /**
     * Loads the invitations of the device's accounts from the directory service, those of one event
     * when eventId is given. Blocking.
     */
    protected AsInvitationResponse loadInvitations(@Nullable String eventId, @Nullable Map<String, String> query)
            throws Exception {
        final Map<String, String> params = new HashMap<>();
        if (query != null) {
            params.putAll(query);
        }
        if (eventId != null) {
            params.put("eid", eventId);
        }
        // One request per account token, as the event list loads them; the answers are joined.
        final AsInvitationResponse result = new AsInvitationResponse();
        for (MeDoc.AccountType account : MeDoc.getCachedMeDocument().getAccounts().values()) {
            if (account.getToken() == null) {
                continue;
            }
            params.put("token", account.getToken());
            try (Response response = new RemoteUrlLoader(DirectoryService.getInvitationsUrl()).get(params)) {
                if (!response.isSuccessful()) {
                    throw new java.io.IOException("Invitations: HTTP " + response.code());
                }
                final AsInvitationResponse answer = ObjectMapperFactory.getObjectMapper()
                        .readValue(response.body().string(), AsInvitationResponse.class);
                if (answer.invitations != null) {
                    result.invitations.addAll(answer.invitations);
                }
                if (answer.ssoToken != null) {
                    result.ssoToken = answer.ssoToken;
                }
            }
        }
        return result;
    }

    /**
     * The invitations as script objects {actcode, eid}.
     */
    protected List<Map<String, Object>> toMaps(List<Invitation> invitations) {
        final List<Map<String, Object>> maps = new ArrayList<>();
        for (Invitation invitation : invitations) {
            final Map<String, Object> map = new HashMap<>();
            map.put("actcode", invitation.getActcode());
            map.put("eid", invitation.getEid());
            maps.add(map);
        }
        return maps;
    }
}
