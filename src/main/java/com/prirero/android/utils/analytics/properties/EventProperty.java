package com.prirero.android.utils.analytics.properties;

/**
 * Base of the properties of an analytics event. Subclasses add the values of their event kind.
 * The event id, participant id and brand may be set by the event itself; the ones left null are
 * filled from the active event and the app by AnalyticManager when the event is added.
 */
public class EventProperty implements AnalyticEventProperty {

    /**
     * The same environment name the app scripts see (AsContext.environment).
     */
    public static final String ENVIRONMENT = "mobileapp";

    private String environment = ENVIRONMENT;
    private String eventId;
    private String participantId;
    private String brand;

    public EventProperty() {
        super();
    }

    @Override
    public String getEnvironment() {
        return environment;
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    @Override
    public String getParticipantId() {
        return participantId;
    }

    @Override
    public String getBrand() {
        return brand;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
