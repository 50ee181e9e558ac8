package com.prirero.android.utils.analytics.properties;

/**
 * The values every analytics back-end sends with an event, whatever its kind: where it comes from
 * (environment, brand) and whom it is about (event, participant).
 */
public interface AnalyticEventProperty {

    String getEnvironment();

    String getEventId();

    String getParticipantId();

    String getBrand();
}
