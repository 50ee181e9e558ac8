package com.prirero.android.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The values a Mustache template is rendered with (see MustacheHelper): keys are top-level names,
 * values may be nested maps or lists reached with dotted keys such as "person.name". A new
 * instance starts empty; the map constructor copies the given values, so later changes to either
 * map do not reach the other.
 */
public class RenderValues extends HashMap<String, Object> {

    public RenderValues() {
        super();
    }

    public RenderValues(Map<String, Object> values) {
        super(values == null ? new HashMap<String, Object>() : values);
    }
}
