/*
 * Builds a pin_activation_evt event with the same LoginProperty as LoginEvent, so both carry the
 * same fields and differ only by name.
 */
package com.prirero.android.utils.analytics.events;

import com.prirero.android.models.ActivationInfo;
import com.prirero.android.utils.analytics.properties.LoginProperty;

/**
 * An activation with the code (PIN) sent by e-mail.
 */
public class PinActivationEvent extends Event {

    public static final String EVENT_NAME = "pin_activation_evt";

    public PinActivationEvent(ActivationInfo.Type type, String brand, LoginProperty.State state, Integer errorCode) {
        super(EVENT_NAME);
        setProperty(new LoginProperty(type, brand, state, errorCode));
    }

    @Override
    public LoginProperty getProperty() {
        // Returns the LoginProperty set by the constructor, typed without a cast at the call site.
        return super.getProperty();
    }
}
