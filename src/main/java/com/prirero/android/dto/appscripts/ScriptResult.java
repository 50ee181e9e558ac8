/*
 * Turns a script's result text, once at construction, into a typed object, a plain string or a
 * failure flag; subclasses name the target type through getResponseType.
 */
package com.prirero.android.dto.appscripts;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

public abstract class ScriptResult<T> {

    protected static final String TAG = ScriptResult.class.getSimpleName();

    private T resultData;
    private String resultString;
    private boolean parsingFailed;

    public ScriptResult(String resultJson) {
        if(TextUtils.isEmpty(resultJson)) {
            PrireRoLog.e(TAG, "No app script resultData to parse: " + resultJson);
            parsingFailed = true;
        } else if (!resultJson.contains("{")) {
            resultString = resultJson;
        } else {
            try {
                resultData = ObjectMapperFactory.getObjectMapper().readValue(resultJson, getResponseType());
            } catch (final IOException e) {
                PrireRoLog.e(TAG, "Unable to parse app script resultData: " + resultJson);
                parsingFailed = true;
            }
        }
    }

    /**
     * True only for the plain-text case; a parsed object and a failure both leave resultString
     * null.
     */
    public boolean containsData() {
        return resultString != null;
    }

    public T getResultData() {
        return resultData;
    }

    public String getResultString() {
        return resultString;
    }

    public boolean isParsingFailed() {
        return parsingFailed;
    }

    /**
     * Called from the base constructor before subclass fields are initialised, so implementations
     * should return a type that does not depend on instance state.
     */
    @NonNull
    protected abstract TypeReference<T> getResponseType();

    @Override
    public String toString() {
        return "ScriptResult{" +
                "resultData=" + resultData +
                ", resultString='" + resultString + '\'' +
                ", parsingFailed=" + parsingFailed +
                '}';
    }
}
