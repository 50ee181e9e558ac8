package com.prirero.android.activation;

import androidx.annotation.WorkerThread;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Replication;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.db.EventReplicator;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.dto.NodeInfo;
import com.prirero.android.dto.ServiceErrorInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Installs an event from an activation code: the directory service names the event's node for the
 * code's short code (its first three characters), the node activates the code for this device and
 * answers the event's details, the event's documents are pulled from the node into the device
 * database, and the event is added to the MeDoc and made active. A code whose event is installed
 * already just makes that event active.
 */
public class EventActivator {

    /** How long the initial pull of one stream may take. */
    static final long REPLICATION_TIMEOUT_MS = 60_000;

    /**
     * A failed activation; httpCode is the HTTP status of the failed request (0 when none came).
     */
    public static class ActivationException extends IOException {
        public final int httpCode;
        public final Integer serviceErrorCode;

        public ActivationException(String message, int httpCode, Integer serviceErrorCode) {
            super(message);
            this.httpCode = httpCode;
            this.serviceErrorCode = serviceErrorCode;
        }
    }

    private final PrireRoApplication app = PrireRoApplication.getInstance();
    private final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

    /**
     * The installed event of the code (compared upper-cased), or null.
     */
    public static PrireRoEvent findInstalledEvent(MeDoc meDoc, String activationCode) {
        String code = normalize(activationCode);
        for (PrireRoEvent event : meDoc.getEvents()) {
            if (code.equals(normalize(event.getActivationCode()))) {
                return event;
            }
        }
        return null;
    }

    @WorkerThread
    public PrireRoEvent activate(String activationCode) throws Exception {
        String code = normalize(activationCode);
        if (code.length() < 3) {
            throw new ActivationException("Activation code too short", 400, null);
        }
        MeDoc meDoc = MeDoc.getMeDocSync();
        PrireRoEvent installed = findInstalledEvent(meDoc, code);
        if (installed != null) {
            app.setActiveEvent(installed);
            return installed;
        }

        NodeInfo nodeInfo = read(new RemoteUrlLoader(DirectoryService.getActivateByShortCodeUrl(code.substring(0, 3)))
                .get(), NodeInfo.class);
        String nodeUrl = nodeInfo.getNodeUrl();
        if (nodeUrl == null) {
            throw new ActivationException("No node for the event " + nodeInfo.getEventId(), 0, null);
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("deviceId", app.getDeviceUdid());
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        JsonNode answer = read(new RemoteUrlLoader(nodeUrl + "/api/v1/eid/" + nodeInfo.getEventId() + "/activate", null,
                headers, false).post(body), JsonNode.class);
        EventInfo eventInfo = mapper.treeToValue(answer, EventInfo.class);

        PrireRoEvent event = new PrireRoEvent(code, nodeUrl, eventInfo);
        if (answer.hasNonNull("node_db_uuid")) {
            event.setNodeDbUuid(answer.get("node_db_uuid").asText());
        }
        pull(event, ReplStreamType.COMMON, false);
        pull(event, ReplStreamType.COMMON, true);
        pull(event, ReplStreamType.PERSONAL, false);
        event.setInitialLoadCompleted(true);

        meDoc.addEvent(event);
        meDoc.save().blockingAwait();
        app.setActiveEvent(event);
        return event;
    }

    /**
     * One-shot pull of a stream of the event's node database into its device database; with
     * designDocuments, the node's design documents (the views and shows the data sources query).
     */
    private void pull(PrireRoEvent event, ReplStreamType streamType, boolean designDocuments) throws Exception {
        Map<String, Object> properties = EventReplicator.oneShot(event, streamType);
        if (designDocuments) {
            properties.put("filter", "_design");
            properties.remove("query_params");
        }
        Manager manager = app.getCouchbaseManager();
        Replication replication;
        try {
            replication = manager.getReplicator(properties);
        } catch (CouchbaseLiteException e) {
            throw new ActivationException("Cannot replicate the event: " + e.getMessage(), 0, null);
        }
        replication.start();
        long deadline = System.currentTimeMillis() + REPLICATION_TIMEOUT_MS;
        while (replication.isRunning()) {
            if (System.currentTimeMillis() > deadline) {
                replication.stop();
                throw new ActivationException("Replication of " + streamType.id + " timed out", 0, null);
            }
            Thread.sleep(50);
        }
        if (replication.getLastError() != null) {
            throw new ActivationException("Replication of " + streamType.id + " failed: "
                    + replication.getLastError().getMessage(), 0, null);
        }
    }

    private <T> T read(Response response, Class<T> type) throws IOException {
        try (ResponseBody body = response.body()) {
            String text = body == null ? null : body.string();
            if (!response.isSuccessful() || text == null) {
                ServiceErrorInfo error = ServiceErrorInfo.fromErrorResponse(text);
                String message = error.getErrorText() != null ? error.getErrorText() : response.message();
                throw new ActivationException(message, response.code(), error.getErrorCode());
            }
            return mapper.readValue(text, type);
        }
    }

    private static String normalize(String code) {
        return code == null ? "" : code.trim().toUpperCase(Locale.ENGLISH);
    }
}
