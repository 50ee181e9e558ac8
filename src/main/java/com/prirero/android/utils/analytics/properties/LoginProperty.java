package com.prirero.android.utils.analytics.properties;

import com.prirero.android.models.ActivationInfo;

/**
 * Outcome of one login or activation attempt: which way the person logged in, whether it worked,
 * and the error code when it did not.
 */
public class LoginProperty extends EventProperty {

    public enum State {
        Ok("ok"),
        Ko("ko");

        public final String id;

        State(String id) {
            this.id = id;
        }
    }

    private final ActivationInfo.Type type;
    private final State state;
    private final Integer errorCode;

    public LoginProperty(ActivationInfo.Type type, String brand, State state, Integer errorCode) {
        super();
        this.type = type;
        this.state = state;
        this.errorCode = errorCode;
        setBrand(brand);
    }

    public ActivationInfo.Type getType() {
        return type;
    }

    public State getState() {
        return state;
    }

    /**
     * Null when there is nothing to report (always for Ok).
     */
    public Integer getErrorCode() {
        return errorCode;
    }
}
