/*
 * Builds a login_evt event whose LoginProperty holds the login type, brand, outcome and error code
 * given to the constructor.
 */
package com.prirero.android.utils.analytics.events;

import com.prirero.android.models.ActivationInfo;
import com.prirero.android.utils.analytics.properties.LoginProperty;

/**
 * A login attempt (account, third-party or public app login).
 */
public class LoginEvent extends Event {

    public static final String EVENT_NAME = "login_evt";

    public LoginEvent(ActivationInfo.Type type, String brand, LoginProperty.State state, Integer errorCode) {
        super(EVENT_NAME);
        // setProperty replaces the plain EventProperty from Event; the brand is stored on the
        // property through setBrand.
        setProperty(new LoginProperty(type, brand, state, errorCode));
    }

    @Override
    public LoginProperty getProperty() {
        return super.getProperty();
    }
}
