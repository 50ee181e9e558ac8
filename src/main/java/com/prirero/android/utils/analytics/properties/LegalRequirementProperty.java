/*
 * Holds one flag, fixed at construction, telling where the accepted requirement came from; shared
 * values come from EventProperty.
 */
package com.prirero.android.utils.analytics.properties;

/**
 * Where the accepted legal requirement came from.
 */
public class LegalRequirementProperty extends EventProperty {

    private final boolean fromClass;

    public LegalRequirementProperty(boolean fromClass) {
        super();
        this.fromClass = fromClass;
    }

    public boolean isFromClass() {
        return fromClass;
    }
}
