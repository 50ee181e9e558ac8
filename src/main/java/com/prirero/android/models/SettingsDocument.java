package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The event's "settings" document. Scripts see it whole ({@link #asMap()}); the app reads the
 * event-lock and analytics sections. A missing section gives its defaults.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingsDocument implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String EVENT_LOCK = "event_lock";
    private static final String ANALYTICS = "analytics";

    /** Every key of the document, sections included, in document order. */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public SettingsDocument() {
    }

    @JsonAnySetter
    void set(String key, Object value) {
        properties.put(key, value);
    }

    /**
     * The whole document, read-only.
     */
    @JsonAnyGetter
    public Map<String, Object> asMap() {
        return Collections.unmodifiableMap(properties);
    }

    /**
     * Never null.
     */
    @JsonIgnore
    public EventLockSetting getEventLockSetting() {
        return section(EVENT_LOCK, EventLockSetting.class);
    }

    /**
     * Never null.
     */
    @JsonIgnore
    public AnalyticsSetting getAnalyticsSetting() {
        return section(ANALYTICS, AnalyticsSetting.class);
    }

    private <T> T section(String key, Class<T> type) {
        Object value = properties.get(key);
        if (!(value instanceof Map)) {
            value = Collections.emptyMap();
        }
        return ObjectMapperFactory.getObjectMapper().convertValue(value, type);
    }

    /**
     * Whether the event must be locked with a code, and the rules of that code.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EventLockSetting implements Serializable {

        private static final long serialVersionUID = 1L;

        @JsonProperty("enabled")
        protected boolean enabled;

        /** Minutes in the background after which the lock shows again. */
        @JsonProperty("expiration_minutes")
        protected int expirationMinutes;

        /** Failed attempts before the code must be reset; 0 for no limit. */
        @JsonProperty("max_attempts")
        protected int maxAttempts;

        @JsonProperty("fingerprint_allowed")
        protected boolean fingerprintAllowed;

        @JsonProperty("min_length")
        protected int minLength;

        /** Kind of code, e.g. "pin" or "password". */
        @JsonProperty("type")
        protected String type;

        public EventLockSetting() {
        }

        public boolean isEnabled() {
            return enabled;
        }

        public int getExpirationMinutes() {
            return expirationMinutes;
        }

        public int getMaxAttempts() {
            return maxAttempts;
        }

        public boolean isFingerprintAllowed() {
            return fingerprintAllowed;
        }

        public int getMinLength() {
            return minLength;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Where analytics go and whether the participant stays anonymous.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AnalyticsSetting implements Serializable {

        private static final long serialVersionUID = 1L;

        @JsonProperty("mixpanel_token")
        protected String mixpanelToken;

        @JsonProperty("anonymized")
        protected boolean anonymized;

        public AnalyticsSetting() {
        }

        /**
         * Null when the event names no token.
         */
        public String getMixpanelToken() {
            return mixpanelToken;
        }

        public boolean isAnonymized() {
            return anonymized;
        }
    }
}
