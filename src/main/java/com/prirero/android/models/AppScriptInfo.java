package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Names an app script to run and the parameters it gets as its input record, e.g.
 * {"path": "messages/markAsRead", "params": {...}} in nav docs, pushes and script notifications.
 * A plain serializable bean: it is also kept in the key-value store (pending app scripts).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppScriptInfo implements Serializable {

    private static final long serialVersionUID = -3209438113447725562L;

    @JsonProperty("path")
    private String jsPath;

    @JsonProperty("params")
    private Map<String, Object> params;

    public AppScriptInfo() {
        super();
    }

    public String getJsPath() {
        return jsPath;
    }

    public void setJsPath(String jsPath) {
        this.jsPath = jsPath;
    }

    /**
     * Never null: a script without parameters gets an empty input record.
     */
    public Map<String, Object> getParams() {
        if (params == null) {
            params = new HashMap<>();
        }
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "AppScriptInfo{path='" + jsPath + "', params=" + params + '}';
    }
}
