/*
 * Builds the replication request for one event. A factory call picks a stream type, a set of
 * document ids, or both. The private constructor then derives from the settings and the event the
 * replication id, the source and target database URLs, continuity, and the filter with its query
 * parameters. Jackson maps the annotated fields to the request's JSON keys, while the upstream
 * flag stays out of the JSON. Callers may then change continuity, doc ids or the id through the
 * setters and check isValid before use.
 */
package com.prirero.android.models;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("UnusedDeclaration")
public class ReplicationData {

    /**
     * Set from the stream type's id, or from the doc set's toString, such as "[a, b]", when no
     * stream type is given; isValid compares it with the upstream id.
     */
    @JsonProperty("_replication_id")
    protected String mReplicationId;

    private static final boolean DefaultContinuousReplicationValue = true;
    
    /**
     * Read once when the class is initialized; only the constructor's argument check uses it.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    
    /**
     * Keeps this default of 30000, since no constructor path changes it.
     */
    @JsonProperty("connection_timeout")
    protected int mConnectionTimeout = 30000;
    
    @JsonProperty("continuous")
    protected boolean mContinuous = DefaultContinuousReplicationValue;

    @JsonProperty("node_db_uuid")
    protected String mNodeDbUuid;
    
    @JsonProperty("target")
    protected String mTarget;

    @JsonProperty("source")
    protected String mSource;

    /**
     * Left out of the JSON; true only for the UPSTREAM stream, which pushes the local database to
     * the incoming one.
     */
    @JsonIgnore
    protected boolean mIsUpstream;

    @JsonProperty("filter")
    protected String mFilter;
    
    /**
     * Filled only together with a filter: channels for SYNCSTREAM, or view and key for
     * view-filtered streams.
     */
    @JsonProperty("query_params")
    protected Map<String, String> mQueryParams;

    /**
     * The constructor stores doc ids only on the path for stream types other than UPSTREAM and
     * SYNCSTREAM; otherwise this stays null unless setDocsToReplicate is called.
     */
    @JsonProperty("doc_ids")
    protected Set<String> mDocsToReplicate;

    @JsonProperty("bulk_get")
    protected Boolean mBulkGet;

    @JsonProperty("batch_size")
    protected int mBatchSize;

    protected Boolean mIgnoreRemoved;

    private ReplicationData() {
        super();
    }

    /**
     * Does the same as forStreamTypeAndDocIds; a non-null doc set makes the replication one-shot.
     */
    public static ReplicationData forDocIds(ReplSettings settings, ReplStreamType streamType, Set<String> docsIds, PrireRoEvent event) {
        return new ReplicationData(settings, streamType, docsIds, event);
    }

    /**
     * Without doc ids, the id comes from the stream type and continuity comes from the settings'
     * type.
     */
    public static ReplicationData forStreamType(ReplSettings settings, ReplStreamType streamType, PrireRoEvent event) {
        return new ReplicationData(settings, streamType, null, event);
    }

    public static ReplicationData forStreamTypeAndDocIds(ReplSettings settings, ReplStreamType streamType, Set<String> docsIds, PrireRoEvent event) {
        return new ReplicationData(settings, streamType, docsIds, event);
    }

    private void setSource(String source) {
        mSource = source;
    }

    private void setTarget(String target) {
        mTarget = target;
    }

    /**
     * Resets only the id, and sets it to null directly, whereas setReplicationId would store an
     * empty string.
     */
    public void clearFields() {
        mReplicationId = null;
    }

    @JsonIgnore
    public String getId() {
        return mReplicationId;
    }


    @JsonIgnore
    public boolean isContinuous() {
        return mContinuous;
    }


    @JsonIgnore
    public boolean isUpstream() {
        return mIsUpstream;
    }

    /**
     * True for the upstream stream's id, for any set filter (sync and view-filtered streams), or
     * for at least one doc id; e.g. a doc-id replication with an empty set and no filter is
     * invalid.
     */
    public boolean isValid() {
        return (ReplStreamType.UPSTREAM.id.equals(mReplicationId)
                || !TextUtils.isEmpty(mFilter)
                || (mDocsToReplicate != null && !mDocsToReplicate.isEmpty()));
    }

    public void setContinuous(boolean continuous) {
        mContinuous = continuous;
    }

    public void setDocsToReplicate(Set<String> docsToReplicate) {
        mDocsToReplicate = docsToReplicate;
    }

    public void setReplicationId(String replId) {
        // Stores null as an empty string, so the id is not null after this call.
        mReplicationId = replId == null ? "" : replId;
    }

    @Override
    public String toString() {
        return "ReplicationData{" +
                "mBatchSize=" + mBatchSize +
                ", mBulkGet=" + mBulkGet +
                ", mConnectionTimeout=" + mConnectionTimeout +
                ", mContinuous=" + mContinuous +
                ", mFilter='" + mFilter + '\'' +
                ", mDocsToReplicate=" + mDocsToReplicate +
                ", mIgnoreRemoved=" + mIgnoreRemoved +
                ", mIsUpstream=" + mIsUpstream +
                ", mReplicationId='" + mReplicationId + '\'' +
                ", mSource='" + mSource + '\'' +
                ", mTarget='" + mTarget + '\'' +
                ", mNodeDbUuid='" + mNodeDbUuid + '\'' +
                ", mQueryParams=" + mQueryParams +
                '}';
    }

    private ReplicationData(ReplSettings settings, ReplStreamType streamType, Set<String> docsToReplicate, PrireRoEvent event) {

        // Rejects the call only when stream type, doc ids and the application's active event are
        // all null.
        if (streamType == null && docsToReplicate == null && mApp.getActiveEvent() == null)  {
            throw new IllegalArgumentException("Either stream type or doc ids are required");
        }

        if (streamType != null) {
            // When both are given, the stream type's id takes priority over the doc set.
            setReplicationId(streamType.id);
        } else {
            setReplicationId(docsToReplicate.toString());
        }

        // All three URLs come from the event; the stream type below decides which two are used.
        String localDbUrl = PrireRoApi.getEventLocalDatabaseName(event);
        String remoteDbUrl = PrireRoApi.getNodeDatabaseUrl(event);
        String incomingDbUrl = PrireRoApi.getIncomingDatabaseName(event);

        // Doc-id replications are one-shot; otherwise the settings' type string decides, and null
        // or unknown types give non-continuous.
        if (docsToReplicate == null) {
            mContinuous = ReplicationType.fromString(settings.getType()).isContinuous();
        } else {
            mContinuous = false;
        }

        mNodeDbUuid = event.getNodeDbUuid();

        if (ReplStreamType.UPSTREAM == streamType) {
            setTarget(incomingDbUrl);
            setSource(localDbUrl);
            mIsUpstream = true;
        } else if (ReplStreamType.SYNCSTREAM == streamType) {
            setTarget(localDbUrl);
            setSource(remoteDbUrl);
            mIsUpstream = false;

            mFilter = "_channels";
            mQueryParams = new HashMap<String, String>();
            mQueryParams.put("channels", String.format("global,%s", event.getPersonId()));
        } else {
            // Every other stream type, PERSONAL included, also pulls from the node database.
            setTarget(localDbUrl);
            setSource(remoteDbUrl);
            mIsUpstream = false;

            // Without doc ids, the repl/owner view filter matches the JSON-quoted person id for
            // PERSONAL, or "global" otherwise.
            if (docsToReplicate == null) {
                mFilter = "_view";

                mQueryParams = new HashMap<String, String>();
                mQueryParams.put("view", "repl/owner");

                if (ReplStreamType.PERSONAL == streamType) {
                    // if personal stream, use personal ID as filter
                    mQueryParams.put("key", "\"" + event.getPersonId() + "\"");
                } else {
                    // if common stream, use "global" as filter.
                    mQueryParams.put("key", "\"global\"");
                }
            } else {
                mDocsToReplicate = docsToReplicate;
            }
        }

        
        // These three values apply to every stream type.
        mBulkGet = event.getEventManifest().isBulkGetEnabled();

        mBatchSize = settings.getBatchSize();
        mIgnoreRemoved = settings.isIgnoreRemoved();
    }

    /**
     * fromString compares its input, ignoring case, with each constant's lowercase string, so
     * "Continuous" gives CONTINUOUS. Null or unmatched input, such as "daily", gives REPEATED.
     * Only REPEATED is non-continuous.
     */
    public enum ReplicationType {
        REPEATED("repeated"),
        CONT("cont"),
        CONTINOUS("continous"),
        CONTINUOUS("continuous");
        
        String replType;
        boolean isContinuous;
        
        ReplicationType(String s) {
            replType = s;
            isContinuous = s.equals("repeated") ? false : true;
        }
        
        public static ReplicationType fromString(String s) {
            ReplicationType result = null;
            
            if (s == null) {
                return REPEATED;
            }
            for (ReplicationType type : ReplicationType.values()) {
                if (s.equalsIgnoreCase(type.toString())) {
                    result = type;
                    break;
                }
            }
            if (result == null) {
                result = REPEATED;
            }
            return result;
        }

        public boolean isContinuous() {
            return isContinuous;
        }
        
        public String toString() {
            return replType;
        };
    }

}
