package com.prirero.android.helpers;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A small Mustache renderer for the templates of nav docs, data sources, toolbars and pushes:
 * "{{name}}" is replaced by the value under "name", and a dotted key such as "{{person.name}}"
 * walks nested maps (and lists, by index: "{{photos.0}}"). "{{{name}}}" is the same. A key with no
 * value renders as "". Values are written as CouchTyper strings and are not HTML-escaped: the
 * results are URLs, JavaScript and plain texts, not HTML. A "{{" without a closing "}}" is kept
 * as text.
 */
public final class MustacheHelper {

    private static final String OPEN = "{{";
    private static final String CLOSE = "}}";

    private MustacheHelper() {
    }

    /**
     * A null template gives null.
     */
    public static String execute(String template, Map<String, ?> values) {
        if (template == null || !template.contains(OPEN)) {
            return template;
        }
        StringBuilder out = new StringBuilder(template.length());
        int pos = 0;
        while (pos < template.length()) {
            int start = template.indexOf(OPEN, pos);
            if (start < 0) {
                break;
            }
            boolean triple = template.startsWith("{{{", start);
            String close = triple ? "}}}" : CLOSE;
            int keyStart = start + (triple ? 3 : 2);
            int end = template.indexOf(close, keyStart);
            if (end < 0) {
                break;
            }
            out.append(template, pos, start);
            String key = template.substring(keyStart, end).trim();
            out.append(CouchTyper.toString(lookup(values, key)));
            pos = end + close.length();
        }
        out.append(template, pos, template.length());
        return out.toString();
    }

    /**
     * Renders the template with the single value under key.
     */
    public static String execute(String template, String key, String value) {
        return execute(template, Collections.singletonMap(key, value));
    }

    private static Object lookup(Map<String, ?> values, String key) {
        if (values == null || key.isEmpty()) {
            return null;
        }
        if (values.containsKey(key)) {
            return values.get(key);
        }
        Object current = values;
        for (String part : key.split("\\.")) {
            if (current instanceof Map) {
                current = ((Map<?, ?>) current).get(part);
            } else if (current instanceof List) {
                current = elementAt((List<?>) current, part);
            } else {
                return null;
            }
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    private static Object elementAt(List<?> list, String index) {
        try {
            int i = Integer.parseInt(index);
            return i >= 0 && i < list.size() ? list.get(i) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
