package com.prirero.android.helpers;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loose typing of the values of JSON documents and app-script objects, where a number may come as
 * Integer, Long or Double (JavaScript numbers are doubles), or as a string, and a flag may be a
 * Boolean, a number or a string. Each method says what it gives for null and for values it cannot
 * convert.
 */
public final class CouchTyper {

    private CouchTyper() {
    }

    /**
     * Null gives "". Whole doubles and floats lose their ".0" (2.0 gives "2"), as JavaScript
     * would print them; anything else gives its toString().
     */
    public static String toString(Object value) {
        return toString(value, "");
    }

    public static String toString(Object value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if ((value instanceof Double || value instanceof Float)) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return value.toString();
    }

    /**
     * Numbers are truncated (2.9 gives 2); strings are parsed, also as decimals ("2.9" gives 2).
     * Null, blank and unparsable values give null.
     */
    public static Integer toInt(Object value) {
        Number number = toNumber(value);
        return number == null ? null : number.intValue();
    }

    public static Long toLong(Object value) {
        Number number = toNumber(value);
        return number == null ? null : number.longValue();
    }

    public static Float toFloat(Object value) {
        Number number = toNumber(value);
        return number == null ? null : number.floatValue();
    }

    public static boolean toBoolean(Object value) {
        return toBoolean(value, false);
    }

    /**
     * A Boolean is itself; a number is true unless 0; the strings "true", "yes", "1" and
     * "false", "no", "0" (any case, trimmed) are true and false. Null and anything else give the
     * default.
     */
    public static boolean toBoolean(Object value, boolean defaultValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof CharSequence) {
            String s = value.toString().trim().toLowerCase();
            switch (s) {
                case "true":
                case "yes":
                case "1":
                    return true;
                case "false":
                case "no":
                case "0":
                    return false;
                default:
                    return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * The value itself when it is a map, otherwise a new empty map (never null).
     */
    public static Map toMap(Object value) {
        return value instanceof Map ? (Map) value : new HashMap<>();
    }

    /**
     * The value itself when it is a map, otherwise null.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> toNullableMap(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /**
     * A list is returned itself; an array or another collection is copied into a new list. Null
     * and any other value give an empty list.
     */
    public static List<?> toList(Object value) {
        if (value instanceof List) {
            return (List<?>) value;
        }
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value != null && value.getClass().isArray()) {
            int length = Array.getLength(value);
            List<Object> list = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.emptyList();
    }

    /**
     * The rows of a result: the values of a map, or the elements of a list or array, keeping only
     * the entries that are maps (nulls and plain values are dropped), in their order.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> toListWithoutNulls(Object value) {
        Collection<?> entries = value instanceof Map ? ((Map<?, ?>) value).values() : toList(value);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object entry : entries) {
            if (entry instanceof Map) {
                rows.add((Map<String, Object>) entry);
            }
        }
        return rows;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof CharSequence) {
            String s = value.toString().trim();
            if (s.isEmpty()) {
                return null;
            }
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                try {
                    return Double.parseDouble(s);
                } catch (NumberFormatException e2) {
                    return null;
                }
            }
        }
        return null;
    }
}
