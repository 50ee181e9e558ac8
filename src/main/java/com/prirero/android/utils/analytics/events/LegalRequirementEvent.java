package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.LegalRequirementProperty;

/**
 * The person accepted a legal requirement (terms, policy).
 */
public class LegalRequirementEvent extends Event {

    public static final String EVENT_NAME = "legal_requirement_evt";

    /**
     * @param fromClass whether the requirement was shown by the app itself rather than by a script
     */
    public LegalRequirementEvent(boolean fromClass) {
        super(EVENT_NAME);
        setProperty(new LegalRequirementProperty(fromClass));
    }

    @Override
    public LegalRequirementProperty getProperty() {
        return super.getProperty();
    }
}
