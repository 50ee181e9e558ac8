package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Locale;

/**
 * One event spec of a nav document or toolbar item: when it fires ("type") and the prirero:// URI
 * it runs ("target", a Mustache template rendered against the current values).
 */
public class NavEvent implements Serializable {

    private static final long serialVersionUID = 3521958376408263571L;

    public enum NavEventType {
        Tap,
        LastPageTap,
        Unknown;

        /**
         * Case and separators are ignored, so "tap", "Tap", "last_page_tap" and "lastPageTap" are
         * all read; anything else (or null) is Unknown, so such an event never fires.
         */
        @JsonCreator
        public static NavEventType fromString(String value) {
            if (value == null) {
                return Unknown;
            }
            final String normalized = value.replace("_", "").replace("-", "").toLowerCase(Locale.US);
            for (NavEventType type : values()) {
                if (type.name().toLowerCase(Locale.US).equals(normalized)) {
                    return type;
                }
            }
            return Unknown;
        }
    }

    @JsonProperty("type")
    protected NavEventType mType;

    @JsonProperty("target")
    protected String mTarget;

    public NavEvent() {
        super();
    }

    public NavEvent(NavEventType type, String target) {
        mType = type;
        mTarget = target;
    }

    /**
     * A missing type counts as a tap, the event kind of every toolbar button.
     */
    public NavEventType getType() {
        return mType == null ? NavEventType.Tap : mType;
    }

    public String getTarget() {
        return mTarget;
    }

    @Override
    public String toString() {
        return "NavEvent{" + "mType=" + mType + ", mTarget='" + mTarget + '\'' + '}';
    }
}
