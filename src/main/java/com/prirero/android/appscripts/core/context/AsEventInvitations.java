/*
 * Lists invitations for the active event to scripts on a worker thread. With installed_instances
 * true, it builds them from events in the me document whose parent is the active event. Otherwise
 * it requires a registered account, loads them through loadInvitations and adds sso_token when one
 * comes back. Each failure is reported as an error map.
 */
package com.prirero.android.appscripts.core.context;

import androidx.annotation.NonNull;

import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.LocalDbTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsEventInvitations extends AsInvitations {
    @Override
    public void getAll(Map params, @NonNull AsFunction callback) {
        executeAppScriptsWorkers(() -> {

            // The flag defaults to false when the key is missing.
            final Boolean installedInstances = CouchTyper.toBoolean(params.get("installed_instances"), false);
            if (installedInstances) {
                List<Invitation> invitations = new ArrayList<>();
                try {
                    // Reads the me document synchronously, unlike the cached read below; a
                    // LocalDbException becomes the "Unable to get installed events" error.
                    MeDoc meDoc = MeDoc.getMeDocSync();

                    for (PrireRoEvent prireRoEvent : meDoc.getEvents().values()) {
                        // Events whose parent id equals the active event's id are treated as its
                        // installed instances.
                        if (getApp().getActiveEvent().getEventId().equals(prireRoEvent.getParentEvent())) {
                            invitations.add(prireRoEvent.toInvitation());
                        }
                    }

                    Map<String, Object> out = new HashMap<>();
                    out.put("invitations", toMaps(invitations));
                    return toArray(null, Collections.unmodifiableMap(out));
                } catch (LocalDbTask.LocalDbException e) {
                    return toArray(toErrorMap("Unable to get installed events"));
                }
            }

            // The account check applies only to the remote path, not to the installed-instances
            // listing above.
            if (MeDoc.getCachedMeDocument().getAccounts().isEmpty()) {
                return toArray(toErrorMap("No account registered on the device"));
            }

            try {
                AsInvitationResponse result = loadInvitations(getApp().getActiveEvent().getEventId(), null);

                List<Invitation> invitations = result.invitations;
                Map<String, Object> out = new HashMap<>();
                out.put("invitations", toMaps(invitations));
                if (result.ssoToken != null) {
                    out.put("sso_token", result.ssoToken);
                }

                return toArray(null, out);
            } catch (Exception e) {
                return toArray(toErrorMap("Impossible to load invitations"));
            }
        }, callback);
    }
}
