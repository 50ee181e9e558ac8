package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

/**
 * The event's bottom bar: its items come from the data source; "enabled" switches the bar on.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.PROPERTY, property = NavDoc.TYPE_PROPERTY,
        visible = true, defaultImpl = BottomNavDoc.class)
@JsonTypeIdResolver(NavTypeIdResolver.class)
public class BottomNavDoc extends NavDoc {

    private static final long serialVersionUID = -1306749203658215519L;

    @JsonProperty("enabled")
    protected Boolean mEnabled;

    /** Null when the document does not say. */
    public Boolean isEnabled() {
        return mEnabled;
    }
}
