package com.prirero.android.appscripts.core.context;

import java.util.Map;

/**
 * A nested map of the settings document (e.g. ctx.event.settings.get("a") when "a" is an object):
 * read like the settings themselves, its keys relative to it.
 */
public class AsSubSettings extends AsSettings {

    private final Map<String, Object> properties;

    @SuppressWarnings("unchecked")
    public AsSubSettings(Map properties) {
        this.properties = properties;
    }

    @Override
    public Map<String, Object> getProperties() {
        return properties;
    }
}
