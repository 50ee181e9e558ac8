package com.prirero.android.models;

import com.prirero.android.helpers.CouchTyper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A filter of list rows: for each field, the values a row may have there. A row passes when, for
 * every field, its value (or one of its values, for a list) is among the allowed ones; a field
 * with no allowed values does not filter.
 */
public class FiltersDocument {

    private final Map<String, Collection<?>> allowedValues = new LinkedHashMap<>();

    public FiltersDocument put(String field, Collection<?> values) {
        allowedValues.put(field, values);
        return this;
    }

    public boolean isEmpty() {
        for (Collection<?> values : allowedValues.values()) {
            if (values != null && !values.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean matches(Map<String, Object> row) {
        for (Map.Entry<String, Collection<?>> filter : allowedValues.entrySet()) {
            final Collection<?> allowed = filter.getValue();
            if (allowed == null || allowed.isEmpty()) {
                continue;
            }
            final Object value = row == null ? null : row.get(filter.getKey());
            boolean found = false;
            if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) {
                    found |= containsAsString(allowed, item);
                }
            } else {
                found = containsAsString(allowed, value);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static boolean containsAsString(Collection<?> allowed, Object value) {
        final String text = CouchTyper.toString(value);
        for (Object candidate : allowed) {
            if (text != null && text.equals(CouchTyper.toString(candidate))) {
                return true;
            }
        }
        return false;
    }
}
