package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import java.util.Map;

/**
 * A camera screen ("camera_nav"): the data source says which cameras are allowed ("camera":
 * enabled, allowed ["front"/"back"], flash, led), whether the photo library may be used ("library":
 * enabled) and which opens first ("default"); "editing" holds the cropping options (enabled,
 * aspect_ratio, background_color, padding); "shows_cancel_warning" asks before leaving with a photo
 * taken. Shown by CameraNavUi.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.PROPERTY, property = NavDoc.TYPE_PROPERTY,
        visible = true, defaultImpl = CameraNavDoc.class)
@JsonTypeIdResolver(NavTypeIdResolver.class)
public class CameraNavDoc extends NavDoc {

    private static final long serialVersionUID = -6024188517394202617L;

    @JsonProperty("editing")
    protected Map<String, Object> mEditing;

    @JsonProperty("shows_cancel_warning")
    protected boolean mShowsCancelWarning;

    /** Null when the screen has no editing options. */
    public Map<String, Object> getEditing() {
        return mEditing;
    }

    public boolean isShowsCancelWarning() {
        return mShowsCancelWarning;
    }
}
