/*
 * Holds the durations of an activation, set once by the constructor and only read afterwards; the
 * shared values (environment, ids, brand) stay settable through EventProperty.
 */
package com.prirero.android.utils.analytics.properties;

/**
 * The durations (ms) of an activation and whether the app went to the background meanwhile.
 */
public class ProcessActivationProperty extends EventProperty {

    /**
     * Total time of the activation; the kickback, replication and view calculation durations below
     * are its separate steps.
     */
    private final long overallDuration;
    private final long kickbackDuration;
    private final long replicationDuration;
    private final long viewCalculationDuration;
    private final boolean appWasBackgrounded;

    /**
     * Stores the values as given, without checks, so negative or inconsistent durations pass
     * through unchanged; nothing here requires the three steps to add up to the overall duration.
     */
    public ProcessActivationProperty(long overallDuration, long kickbackDuration, long replicationDuration,
                                     long viewCalculationDuration, boolean appWasBackgrounded) {
        super();
        this.overallDuration = overallDuration;
        this.kickbackDuration = kickbackDuration;
        this.replicationDuration = replicationDuration;
        this.viewCalculationDuration = viewCalculationDuration;
        this.appWasBackgrounded = appWasBackgrounded;
    }

    public long getOverallDuration() {
        return overallDuration;
    }

    public long getKickbackDuration() {
        return kickbackDuration;
    }

    public long getReplicationDuration() {
        return replicationDuration;
    }

    public long getViewCalculationDuration() {
        return viewCalculationDuration;
    }

    public boolean wasAppBackgrounded() {
        return appWasBackgrounded;
    }
}
