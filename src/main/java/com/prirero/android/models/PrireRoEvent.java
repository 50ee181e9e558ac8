package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.models.navdoc.BottomNavDoc;
import com.prirero.android.prirero.android.metadata.DocsId;
import com.prirero.android.utils.PrireRoLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * An event installed on the device for one activated person: who (event id, person id), how it was
 * activated, where its node is, and the local state the app keeps for it. Stored in the
 * {@link MeDoc} as JSON; the event's documents (settings, event doc, person, translations, bottom
 * navigation) are read from its database on every call, so they follow replication.
 *
 * Two events are equal when event id and person id are.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrireRoEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = "PrireRoEvent";

    @JsonProperty("eid")
    protected String eventId;

    @JsonProperty("pid")
    protected String personId;

    @JsonProperty("actcode")
    protected String actcode;

    /** Node URL without a trailing "/". */
    @JsonProperty("node_url")
    protected String nodeUrl;

    @JsonProperty("node_db_uuid")
    protected String nodeDbUuid;

    @JsonProperty("auth_key")
    protected String authenticationKey;

    @JsonProperty("activation_uuid")
    protected String activationUuid;

    @JsonProperty("private_key")
    protected String privateKey;

    @JsonProperty("mixpanel_pid")
    protected String mixPanelPid;

    @JsonProperty("parent_event")
    protected String parentEvent;

    /** Activated from an invitation of an account, rather than with a code. */
    @JsonProperty("invitation")
    protected boolean invitation;

    @JsonProperty("online_only")
    protected boolean onlineOnly;

    @JsonProperty("initial_load_completed")
    protected boolean initialLoadCompleted;

    @JsonProperty("locked")
    protected boolean locked;

    @JsonProperty("manifest")
    protected EventManifest eventManifest;

    @JsonProperty("replsettings")
    protected ReplSettings replSettings;

    private transient PrireRoDatabase deviceDatabase;
    private transient KeyValueDb eventSettingsDb;

    /** For Jackson. */
    public PrireRoEvent() {
    }

    /**
     * An event just activated with a code: the node that answered for the code and what it sent
     * about the event.
     */
    public PrireRoEvent(String activationCode, String nodeUrl, EventInfo eventInfo) {
        this.actcode = activationCode;
        this.nodeUrl = nodeUrl;
        this.eventId = eventInfo.getEventId();
        this.personId = eventInfo.getPersonId();
        this.authenticationKey = eventInfo.getAuthenticationKey();
        this.activationUuid = eventInfo.getActivationUuid();
        this.privateKey = eventInfo.getPrivateKey();
        this.mixPanelPid = eventInfo.getMixPanelPid();
        this.eventManifest = eventInfo.getAppManifest();
        this.replSettings = eventInfo.getReplsettings();
    }

    /**
     * The key of an event in {@link MeDoc#getEvents()}.
     */
    public static String key(String eventId, String personId) {
        return eventId + "/" + personId;
    }

    public String getKey() {
        return key(eventId, personId);
    }

    // ---- identity

    public String getEventId() {
        return eventId;
    }

    public String getPersonId() {
        return personId;
    }

    public String getActcode() {
        return actcode;
    }

    /** Same as {@link #getActcode()}. */
    public String getActivationCode() {
        return actcode;
    }

    public String getAuthenticationKey() {
        return authenticationKey;
    }

    public String getActivationUuid() {
        return activationUuid;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    /**
     * The id analytics know the participant by; null when the event sent none.
     */
    public String getMixPanelPidEventually() {
        return mixPanelPid == null || mixPanelPid.isEmpty() ? null : mixPanelPid;
    }

    /**
     * The event this one was installed from; kept from the event document (see
     * {@link #getEventDoc()}), so it is known without opening the database.
     */
    public String getParentEvent() {
        return parentEvent;
    }

    public void setParentEvent(String parentEvent) {
        this.parentEvent = parentEvent;
    }

    public boolean isInvitation() {
        return invitation;
    }

    public void setInvitation(boolean invitation) {
        this.invitation = invitation;
    }

    public Invitation toInvitation() {
        return new Invitation(actcode, eventId);
    }

    // ---- node

    public String getNodeUrl() {
        return nodeUrl;
    }

    /**
     * The node's REST API, ending with "/": endpoints are appended directly.
     */
    public String getNodeApiUrl() {
        return nodeUrl + "/api/v1/";
    }

    public String getNodeDbUuid() {
        return nodeDbUuid;
    }

    public void setNodeDbUuid(String nodeDbUuid) {
        this.nodeDbUuid = nodeDbUuid;
    }

    public ReplSettings getReplSettings() {
        return replSettings;
    }

    /**
     * Never null; an event without a manifest gets an empty one.
     */
    public EventManifest getEventManifest() {
        if (eventManifest == null) {
            eventManifest = new EventManifest();
        }
        return eventManifest;
    }

    // ---- state

    /**
     * In online-only mode the event's documents are read from the node, not from the device
     * database, and replication is kept for when the device is on Wi-Fi.
     */
    public boolean isOnlineOnly() {
        return onlineOnly;
    }

    public void setReplicateInOnlineOnly(boolean onlineOnly) {
        this.onlineOnly = onlineOnly;
    }

    /**
     * Whether the first full replication into the device database has finished.
     */
    public boolean isInitialLoadCompleted() {
        return initialLoadCompleted;
    }

    public void setInitialLoadCompleted(boolean initialLoadCompleted) {
        this.initialLoadCompleted = initialLoadCompleted;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setIsLocked(boolean locked) {
        this.locked = locked;
    }

    // ---- storage

    /**
     * The database the event's documents are read from: the node's in online-only mode, the
     * device's otherwise. Null when the device database can't be opened.
     */
    public PrireRoDatabase getEventDatabase() {
        if (onlineOnly) {
            try {
                URL url = new URL(nodeUrl);
                // No request here: the database handle only builds URLs until it is used.
                return new PrireRoDatabase(new PrireRoServer(url, this), PrireRoApi.getNodeDatabaseName(this));
            } catch (MalformedURLException e) {
                PrireRoLog.e(TAG, "Invalid node URL of " + getKey() + ": " + nodeUrl, e);
                return null;
            }
        }
        return getDeviceDatabase();
    }

    /**
     * The event's database on the device, created when missing; null when it can't be opened.
     */
    public synchronized PrireRoDatabase getDeviceDatabase() {
        if (deviceDatabase == null) {
            PrireRoServer localServer = new PrireRoServer(PrireRoApi.LOCAL_SCHEME, PrireRoApi.LOCAL_HOST,
                    PrireRoApi.LOCAL_PORT, Collections.<String, String>emptyMap());
            try {
                deviceDatabase = localServer.openLocalDatabase(PrireRoApi.getEventLocalDatabaseName(this), true);
            } catch (DatabaseAccessException e) {
                PrireRoLog.e(TAG, "Unable to open the device database of " + getKey(), e);
            }
        }
        return deviceDatabase;
    }

    /**
     * The event's key-value settings (pending app script, lock code, ...), shared by all persons
     * activated in the event.
     */
    public synchronized KeyValueDb getEventSettingsDb() {
        if (eventSettingsDb == null) {
            eventSettingsDb = new KeyValueDb(eventId);
        }
        return eventSettingsDb;
    }

    // ---- documents of the event database

    /**
     * Never null: without the document every setting has its default.
     */
    public SettingsDocument getSettingsDocument() {
        SettingsDocument document = readDocument(SettingsDocument.class, DocsId.SETTINGS);
        return document != null ? document : new SettingsDocument();
    }

    /**
     * Never null. Without the document only the parent event stored with the event is known.
     * A parent found in the document is stored with the event.
     */
    public EventDoc getEventDoc() {
        EventDoc document = readDocument(EventDoc.class, eventId);
        if (document == null) {
            document = new EventDoc();
            document.setParentEvent(parentEvent);
        } else if (document.getParentEvent() != null) {
            parentEvent = document.getParentEvent();
        }
        return document;
    }

    /**
     * Never null; without the person document only the id is known.
     */
    public ActivatedPerson getActivatedPerson() {
        ActivatedPerson person = readDocument(ActivatedPerson.class, personId);
        if (person == null) {
            person = new ActivatedPerson();
        }
        person.setId(personId);
        return person;
    }

    /**
     * The event's translations, or null when it has none.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getTranslationDocument() {
        return readDocument(Map.class, DocsId.LOCALIZATION);
    }

    /**
     * Null when the event has no bottom navigation.
     */
    public BottomNavDoc getBottomNavDoc() {
        return readDocument(BottomNavDoc.class, DocsId.BOTTOM_NAVIGATION);
    }

    /**
     * Null when the database or the document is missing or unreadable.
     */
    private <T> T readDocument(Class<T> type, String docId) {
        PrireRoDatabase database = getEventDatabase();
        if (database == null || docId == null) {
            return null;
        }
        try {
            return database.get(type, docId);
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException | RuntimeException e) {
            PrireRoLog.w(TAG, "Unable to read " + docId + " of " + getKey(), e);
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PrireRoEvent)) return false;
        PrireRoEvent that = (PrireRoEvent) o;
        return Objects.equals(eventId, that.eventId) && Objects.equals(personId, that.personId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventId, personId);
    }

    @Override
    public String toString() {
        return "PrireRoEvent{eid='" + eventId + "', pid='" + personId + "', node='" + nodeUrl + "'}";
    }

    /**
     * The app manifest the node sends with the event ("manifest"): which optional documents the
     * event has and how it replicates. Kept whole, so unknown keys survive a save.
     */
    @JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class EventManifest implements Serializable {

        private static final long serialVersionUID = 1L;

        private static final String BULK_GET = "bulk_get";
        private static final String CONTEXT = "context";
        private static final String SETTINGS = "settings";
        private static final String ACTIVATED_PERSON_EXTENSIONS = "activatedperson_extensions";
        private static final String APP_SCRIPTS = "appscripts";

        private final LinkedHashMap<String, Object> properties = new LinkedHashMap<>();

        public EventManifest() {
        }

        @JsonAnySetter
        void set(String key, Object value) {
            properties.put(key, value);
        }

        @JsonAnyGetter
        Map<String, Object> getProperties() {
            return properties;
        }

        /**
         * Whether replication may fetch documents in bulk; null when the manifest doesn't say.
         */
        public Boolean isBulkGetEnabled() {
            Object value = properties.get(BULK_GET);
            return value instanceof Boolean ? (Boolean) value : null;
        }

        /** The event's "settings" document entry of the manifest context; null if none. */
        public Object getContextSettings() {
            return getContext().get(SETTINGS);
        }

        /** The "activatedperson_extensions" entry of the manifest context; null if none. */
        public Object getContextActivatedPersonExtensions() {
            return getContext().get(ACTIVATED_PERSON_EXTENSIONS);
        }

        /** The event's app scripts entry; null if none. */
        public Object getAppScripts() {
            return properties.get(APP_SCRIPTS);
        }

        private Map<?, ?> getContext() {
            Object context = properties.get(CONTEXT);
            return context instanceof Map ? (Map<?, ?>) context : Collections.emptyMap();
        }

        @Override
        public String toString() {
            return "EventManifest" + properties;
        }
    }

    /**
     * The activated person's document (its id is the person id).
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ActivatedPerson implements Serializable {

        private static final long serialVersionUID = 1L;

        @JsonProperty("_id")
        protected String id;

        @JsonProperty("fname")
        protected String fName;

        @JsonProperty("lname")
        protected String lName;

        public ActivatedPerson() {
        }

        public String getId() {
            return id;
        }

        void setId(String id) {
            this.id = id;
        }

        public String getFName() {
            return fName;
        }

        public String getLName() {
            return lName;
        }
    }
}
