package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The device user's document: the events installed on the device and the accounts the user signed
 * in with. Stored as JSON in the key-value store; one instance is kept in memory once loaded, so
 * changes made to its events (e.g. the active event's) are written by the next save.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeDoc implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = "MeDoc";

    /** KeyValueDb name and key under which the document is stored. */
    static final String STORE_NAME = "medoc";
    static final String STORE_KEY = "me";

    /** Prefix of the event settings key of a person's lock code. */
    static final String LOCK_DATA_KEY = "lock_data_";

    private static MeDoc cachedMeDoc;

    /** Keyed by {@link PrireRoEvent#getKey()}, in installation order. */
    @JsonProperty("events")
    protected EventMap events = new EventMap();

    /** Keyed by account id (e.g. the e-mail address), in sign-in order. */
    @JsonProperty("accounts")
    protected LinkedHashMap<String, AccountType> accounts = new LinkedHashMap<>();

    public MeDoc() {
    }

    // ---- loading and saving

    /**
     * The document, loaded on an I/O thread the first time.
     */
    public static Single<MeDoc> get() {
        return Single.fromCallable(MeDoc::getMeDocSync).subscribeOn(Schedulers.io());
    }

    /**
     * The document, loaded on the calling thread the first time. A device without one gets an
     * empty document.
     */
    public static synchronized MeDoc getMeDocSync() throws LocalDbTask.LocalDbException, KeyValueDb.KeyValueDbException {
        if (cachedMeDoc == null) {
            cachedMeDoc = load();
        }
        return cachedMeDoc;
    }

    /**
     * Like {@link #getMeDocSync()}, but when the stored document can't be read an empty one is
     * returned (and not kept, so the next call reads again).
     */
    public static MeDoc getCachedMeDocument() {
        try {
            return getMeDocSync();
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to read the me document", e);
            return new MeDoc();
        }
    }

    /**
     * Saves the document as it is in memory, in the background; failures are logged.
     */
    public static void getAndSaveAsync() {
        get().flatMapCompletable(MeDoc::save)
                .subscribe(() -> { }, e -> PrireRoLog.e(TAG, "Unable to save the me document", e));
    }

    /**
     * Writes the document on an I/O thread; it then is the document {@link #get()} returns.
     */
    public Completable save() {
        return Completable.fromAction(this::saveSync).subscribeOn(Schedulers.io());
    }

    private static MeDoc load() throws LocalDbTask.LocalDbException, KeyValueDb.KeyValueDbException {
        final String json = new KeyValueDb(STORE_NAME).get(STORE_KEY);
        if (json == null) {
            return new MeDoc();
        }
        return LocalDbTask.run("Unable to parse the me document",
                () -> ObjectMapperFactory.getObjectMapper().readValue(json, MeDoc.class));
    }

    private void saveSync() throws LocalDbTask.LocalDbException, KeyValueDb.KeyValueDbException {
        String json;
        synchronized (this) {
            json = LocalDbTask.run("Unable to write the me document",
                    () -> ObjectMapperFactory.getObjectMapper().writeValueAsString(this));
        }
        new KeyValueDb(STORE_NAME).put(STORE_KEY, json);
        synchronized (MeDoc.class) {
            cachedMeDoc = this;
        }
    }

    // ---- events

    /**
     * The installed events, keyed by {@link PrireRoEvent#getKey()}. Also iterable over the events
     * themselves.
     */
    public EventMap getEvents() {
        return events;
    }

    /**
     * Null when the person has not activated the event on this device.
     */
    public PrireRoEvent getEvent(String eventId, String personId) {
        return events.get(PrireRoEvent.key(eventId, personId));
    }

    /**
     * The installed events with the given id (one per activated person), in installation order.
     */
    public List<PrireRoEvent> getEventsByEventId(String eventId) {
        List<PrireRoEvent> result = new ArrayList<>();
        for (PrireRoEvent event : events.values()) {
            if (eventId != null && eventId.equals(event.getEventId())) {
                result.add(event);
            }
        }
        return result;
    }

    /**
     * Adds the event, or replaces the one with the same event and person id. Not saved until
     * {@link #save()}.
     */
    public void addEvent(PrireRoEvent event) {
        events.put(event.getKey(), event);
    }

    /**
     * Returns the removed event, or null. Not saved until {@link #save()}.
     */
    public PrireRoEvent removeEvent(PrireRoEvent event) {
        return events.remove(event.getKey());
    }

    // ---- accounts

    /**
     * Mutable: removing an entry and saving signs the account out.
     */
    public Map<String, AccountType> getAccounts() {
        return accounts;
    }

    /**
     * Adds (or replaces) an account signed in through a third-party login, and saves.
     */
    public Completable storeThirdPartyLoginAccount(String accountName, String endpoint, Map<String, String> params) {
        return Completable.defer(() -> {
            accounts.put(accountName, new AccountType(accountName, null, endpoint, params));
            return save();
        });
    }

    // ---- event lock codes

    /**
     * The lock code set for the event by its person, or null when none is set (or no event is
     * given).
     */
    public LockData getLockData(PrireRoEvent event) throws LocalDbTask.LocalDbException {
        if (event == null) {
            return null;
        }
        return LocalDbTask.run("Unable to read the lock code of " + event.getKey(), () -> {
            String json = event.getEventSettingsDb().get(LOCK_DATA_KEY + event.getPersonId());
            return json == null ? null : ObjectMapperFactory.getObjectMapper().readValue(json, LockData.class);
        });
    }

    /**
     * Stores the event's lock code on an I/O thread and emits this document.
     */
    public Single<MeDoc> storeLockCode(PrireRoEvent event, LockData lockData) {
        return Single.fromCallable(() -> {
            Map<String, Object> stored = new LinkedHashMap<>();
            stored.put("code", lockData.getLockPassword());
            stored.put("fingerprint", lockData.useFingerprint());
            ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
            event.getEventSettingsDb().put(LOCK_DATA_KEY + event.getPersonId(), mapper.writeValueAsString(stored));
            return this;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Tests replace the stored document and need the next read to see it.
     */
    static synchronized void clearCache() {
        cachedMeDoc = null;
    }

    /**
     * A map of events that can also be iterated as the events themselves.
     */
    public static class EventMap extends LinkedHashMap<String, PrireRoEvent> implements Iterable<PrireRoEvent> {

        private static final long serialVersionUID = 1L;

        @Override
        public Iterator<PrireRoEvent> iterator() {
            return values().iterator();
        }
    }

    /**
     * An account the user signed in with: by e-mail (with the token the sign-in gave) or through a
     * third-party login (with the endpoint and parameters that sign in again).
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AccountType implements Serializable {

        private static final long serialVersionUID = 1L;

        @JsonProperty("id")
        protected String id;

        @JsonProperty("token")
        protected String token;

        /** Longest time in the background after which the event list is refreshed; 0 for never. */
        @JsonProperty("max_refresh_delay_in_sec")
        protected long maxRefreshDelayInSec;

        @JsonProperty("endpoint")
        protected String endpoint;

        @JsonProperty("params")
        protected Map<String, String> params;

        public AccountType() {
        }

        public AccountType(String id, String token) {
            this.id = id;
            this.token = token;
        }

        public AccountType(String id, String token, String endpoint, Map<String, String> params) {
            this.id = id;
            this.token = token;
            this.endpoint = endpoint;
            this.params = params == null ? null : new LinkedHashMap<>(params);
        }

        public String getId() {
            return id;
        }

        /** Null for accounts without a token. */
        public String getToken() {
            return token;
        }

        public long getMaxRefreshDelayInSec() {
            return maxRefreshDelayInSec;
        }

        public void setMaxRefreshDelayInSec(long maxRefreshDelayInSec) {
            this.maxRefreshDelayInSec = maxRefreshDelayInSec;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public Map<String, String> getParams() {
            return params;
        }
    }
}
