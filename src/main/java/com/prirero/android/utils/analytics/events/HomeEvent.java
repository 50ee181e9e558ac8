package com.prirero.android.utils.analytics.events;

/**
 * Time spent on the event's home screen (start() when it shows, stop() when it goes).
 */
public class HomeEvent extends TimedEvent {

    public static final String EVENT_NAME = "home_evt";

    public HomeEvent(String id, String documentId, String documentType) {
        super(EVENT_NAME);
        getProperty().setId(id);
        getProperty().setDocumentId(documentId);
        getProperty().setDocumentType(documentType);
    }
}
