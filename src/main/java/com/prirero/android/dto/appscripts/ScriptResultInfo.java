/*
 * Binds a script response envelope with "status" and "response" keys. Jackson calls the
 * package-private setters: the status text is mapped to an enum, and the response is either
 * converted to the subclass's type or, when it is null, a string or not convertible, kept
 * untouched as a raw object. Callers check hasResultData to tell which of the two fields holds the
 * value.
 */
package com.prirero.android.dto.appscripts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.Serializable;

/**
 * With field detection off, the private fields are not bound by their names; the annotated setters
 * carry the incoming keys instead.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class ScriptResultInfo<T> implements Serializable {

    private static final long serialVersionUID = -8801816211557911224L;

    protected static final String TAG = ScriptResult.class.getSimpleName();

    private ScriptResultStatus scriptResultStatus;

    private T scriptResult;

    private Object scriptRawResultObj;

    public Object getScriptRawResultObj() {
        return scriptRawResultObj;
    }

    public T getScriptResult() {
        return scriptResult;
    }

    public ScriptResultStatus getScriptResultStatus() {
        return scriptResultStatus;
    }

    @SuppressWarnings("unused")
    public boolean hasResultData() {
        // True only when conversion produced a value and no raw object was kept; a string response
        // leaves it false.
        return (scriptRawResultObj == null && scriptResult != null);
    }

    @JsonProperty("response")
    void setScriptResult(Object scriptRawResultObj) {
        if (scriptRawResultObj == null || scriptRawResultObj instanceof String) {
            this.scriptRawResultObj = scriptRawResultObj;
        } else {
            try {
                scriptResult = ObjectMapperFactory.getObjectMapper().convertValue(scriptRawResultObj, getResponseType());
            } catch (IllegalArgumentException iea) {
                // Not convertible: keep the raw value instead
                this.scriptRawResultObj = scriptRawResultObj;
            }

        }
    }

    @JsonProperty("status")
    void setScriptResultStatus(String resultStatusString) {
        this.scriptResultStatus = ScriptResultStatus.fromString(resultStatusString);
    }

    protected abstract TypeReference<T> getResponseType();

    public enum ScriptResultStatus {
        ERROR("error"), SUCCESSFUL("ok"), UNDEFINED("");

        private final String statusString;

        ScriptResultStatus(String resultStatus) {
            this.statusString = resultStatus;
        }

        /**
         * Exact, case-sensitive match: "ok" gives SUCCESSFUL, while "OK" or null falls through the
         * loop to UNDEFINED.
         */
        public static ScriptResultStatus fromString(String resultStatus) {
            for (ScriptResultStatus status : values()) {
                if (status.statusString.equals(resultStatus)) return status;
            }
            return UNDEFINED;
        }
    }

    @Override
    public String toString() {
        return "ScriptResultInfo{" +
                "scriptResultStatus=" + scriptResultStatus +
                ", scriptResult=" + scriptResult +
                ", scriptRawResultObj=" + scriptRawResultObj +
                '}';
    }
}
