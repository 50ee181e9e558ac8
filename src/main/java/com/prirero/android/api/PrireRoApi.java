package com.prirero.android.api;

import com.prirero.android.models.PrireRoEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Names and URLs of an event's databases and node endpoints.
 *
 * Every event has, per activated person, one database on the device (replicated from the node),
 * and on its node one database with the event's documents and one "incoming" database that
 * receives what the device pushes upstream.
 */
public final class PrireRoApi {

    /**
     * The device databases are reached through a server at this loopback address. PrireRoServer
     * treats it as local: no auth headers, Couchbase Lite instead of HTTP.
     */
    public static final String LOCAL_SCHEME = "http";
    public static final String LOCAL_HOST = "127.0.0.1";
    public static final int LOCAL_PORT = 5984;

    /** Appended to the node URL: the node's REST API (same layout as the app's other services). */
    static final String NODE_API_PATH = "/api/v1/";

    private static final String EVENT_DB_PREFIX = "event_";
    private static final String INCOMING_DB_SUFFIX = "_incoming";

    private PrireRoApi() {
    }

    /**
     * The device database of the event's activated person, e.g. eid "E1", pid "P2" give
     * "event_e1_p2". Couchbase Lite names allow lowercase letters, digits and _$()+-/ only, so
     * other characters become "_". Null for a null event.
     */
    public static String getEventLocalDatabaseName(PrireRoEvent event) {
        if (event == null) {
            return null;
        }
        return EVENT_DB_PREFIX + sanitize(event.getEventId()) + "_" + sanitize(event.getPersonId());
    }

    /**
     * The event database on the node, e.g. "https://node.example/event_e1".
     */
    public static String getNodeDatabaseUrl(PrireRoEvent event) {
        return event.getNodeUrl() + "/" + getNodeDatabaseName(event);
    }

    /**
     * The node database the device pushes into (the upstream replication's target), as a URL,
     * e.g. "https://node.example/event_e1_incoming".
     */
    public static String getIncomingDatabaseName(PrireRoEvent event) {
        return event.getNodeUrl() + "/" + getNodeDatabaseName(event) + INCOMING_DB_SUFFIX;
    }

    /**
     * The node endpoint that returns one push notification's content, e.g. node API URL +
     * "eid/e1/pn/42".
     */
    public static String getNotificationUrl(PrireRoEvent event, String pnid) {
        return event.getNodeApiUrl() + "eid/" + encode(event.getEventId()) + "/pn/" + encode(pnid);
    }

    /**
     * The event database's name on the node, e.g. "event_e1".
     */
    public static String getNodeDatabaseName(PrireRoEvent event) {
        return EVENT_DB_PREFIX + sanitize(event.getEventId());
    }

    private static String sanitize(String id) {
        if (id == null) {
            return "";
        }
        return id.toLowerCase(Locale.US).replaceAll("[^a-z0-9_$()+\\-]", "_");
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
