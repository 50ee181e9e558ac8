/*
 * Builds a process_activation_evt event whose ProcessActivationProperty holds the four step
 * durations and the background flag, passed on in the same order.
 */
package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.ProcessActivationProperty;

/**
 * How long the activation of an event took, step by step (ms).
 */
public class ProcessActivationEvent extends Event {

    public static final String EVENT_NAME = "process_activation_evt";

    public ProcessActivationEvent(long overallDuration, long kickbackDuration, long replicationDuration,
                                  long viewCalculationDuration, boolean appWasBackgrounded) {
        super(EVENT_NAME);
        // The four durations are all longs handed on by position, so swapping two of them would
        // still compile but mislabel them.
        setProperty(new ProcessActivationProperty(overallDuration, kickbackDuration, replicationDuration,
                viewCalculationDuration, appWasBackgrounded));
    }

    @Override
    public ProcessActivationProperty getProperty() {
        return super.getProperty();
    }
}
