package com.prirero.android.db;

import com.couchbase.lite.CouchbaseLiteException;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.ReplSettings;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.ReplicationData;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.util.Map;

/**
 * The database layer's replicator of the active event: a flush is a one-shot replication of the
 * stream as ReplicationData describes it (pulls from the node database, the upstream pushes the
 * device database to the node's incoming one).
 */
public class EventReplicator implements ServiceManager.Replicator {

    private static final String TAG = "EventReplicator";

    private final PrireRoApplication app;

    public EventReplicator(PrireRoApplication app) {
        this.app = app;
    }

    /**
     * The one-shot replication of the event's stream as ReplicationData describes it, in the form
     * Manager.getReplicator takes.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> oneShot(PrireRoEvent event, ReplStreamType streamType) {
        final ReplSettings settings = event.getReplSettings() != null ? event.getReplSettings() : new ReplSettings();
        final Map<String, Object> properties = ObjectMapperFactory.getObjectMapper().convertValue(
                ReplicationData.forStreamType(settings, streamType, event), Map.class);
        properties.put("continuous", false);
        return properties;
    }

    @Override
    public void flush(ReplStreamType streamType) {
        final PrireRoEvent event = app.getActiveEvent();
        if (event == null) {
            return;
        }
        try {
            app.getCouchbaseManager().getReplicator(oneShot(event, streamType)).start();
        } catch (CouchbaseLiteException e) {
            PrireRoLog.e(TAG, "Unable to replicate " + streamType.id + " of " + event, e);
        }
    }

    /**
     * Flushes are one-shot, so none keeps running under the old setting: nothing to change.
     */
    @Override
    public void onOnlineOnlyChanged() {
    }
}
