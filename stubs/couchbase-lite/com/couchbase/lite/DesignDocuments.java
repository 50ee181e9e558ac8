// Stand-in for the Couchbase Lite fork's design-document views and shows (the fork compiled them; here they are declared as the server stand-in declares them).
package com.couchbase.lite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A design document's "views" maps a view name to {"where": {field: value}, "key": field | [fields],
 * "default_key": value, "value": field (the whole document when none is named), "params": {query parameter:
 * {"match": how}} (see {@link #narrows})}; its "shows" maps a show name to {"fields": [..]} (the whole
 * document when no fields are named). Keys are ordered as CouchDB orders them.
 */
final class DesignDocuments {

    private DesignDocuments() {
    }

    /** Rows of the view for the query (key, keys, startkey, endkey, include_docs, descending, limit, skip). */
    static Map<String, Object> view(Map<String, Object> design, String viewName, List<Map<String, Object>> docs,
                                    Map<String, String> query) throws CouchbaseLiteException {
        Map<?, ?> spec = spec(design, "views", viewName);
        boolean descending = "true".equals(query.get("descending"));
        List<Object[]> rows = new ArrayList<>();
        for (Map<String, Object> doc : docs) {
            if (matches(spec, doc) && narrows(spec, doc, query)) {
                rows.add(new Object[]{keyOf(spec, doc), doc});
            }
        }
        rows.sort((a, b) -> {
            int c = collate(a[0], b[0]);
            c = c != 0 ? c : String.valueOf(((Map<?, ?>) a[1]).get("_id")).compareTo(String.valueOf(((Map<?, ?>) b[1]).get("_id")));
            return descending ? -c : c;
        });
        Object key = json(query.get("key"));
        Object keys = json(query.get("keys"));
        Object start = json(query.containsKey("startkey") ? query.get("startkey") : query.get("start_key"));
        Object end = json(query.containsKey("endkey") ? query.get("endkey") : query.get("end_key"));
        int skip = number(query.get("skip"), 0);
        int limit = number(query.get("limit"), Integer.MAX_VALUE);
        List<Object> out = new ArrayList<>();
        for (Object[] row : rows) {
            Object k = row[0];
            int sign = descending ? -1 : 1;
            if ((query.containsKey("key") && collate(k, key) != 0)
                    || (keys instanceof List && ((List<?>) keys).stream().noneMatch(x -> collate(k, x) == 0))
                    || (start != null && sign * collate(k, start) < 0)
                    || (end != null && sign * collate(k, end) > 0)) {
                continue;
            }
            if (skip > 0) {
                skip--;
                continue;
            }
            if (out.size() >= limit) {
                break;
            }
            Map<?, ?> doc = (Map<?, ?>) row[1];
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("id", doc.get("_id"));
            result.put("key", k);
            result.put("value", spec.get("value") == null ? doc : doc.get(String.valueOf(spec.get("value"))));
            if ("true".equals(query.get("include_docs"))) {
                result.put("doc", doc);
            }
            out.add(result);
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("total_rows", rows.size());
        // Offset is always 0 here, unlike CouchDB, which reports how many view rows come before
        // the first one returned, so a query with skip=2 gives at least 2 there.
        response.put("offset", 0);
        response.put("rows", out);
        return response;
    }

    static Map<String, Object> show(Map<String, Object> design, String showName, Map<String, Object> doc)
            throws CouchbaseLiteException {
        Object fields = spec(design, "shows", showName).get("fields");
        if (!(fields instanceof List)) {
            return doc;
        }
        Map<String, Object> picked = new LinkedHashMap<>();
        for (Object field : (List<?>) fields) {
            picked.put(String.valueOf(field), doc.get(String.valueOf(field)));
        }
        return picked;
    }

    private static Map<?, ?> spec(Map<String, Object> design, String kind, String name) throws CouchbaseLiteException {
        Object all = design.get(kind);
        Object spec = all instanceof Map ? ((Map<?, ?>) all).get(name) : null;
        if (!(spec instanceof Map)) {
            throw new CouchbaseLiteException("No " + kind + " " + name + " in " + design.get("_id"), Status.NOT_FOUND);
        }
        return (Map<?, ?>) spec;
    }

    private static boolean matches(Map<?, ?> spec, Map<String, Object> doc) {
        Object where = spec.get("where");
        if (where instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) where).entrySet()) {
                if (collate(doc.get(String.valueOf(e.getKey())), e.getValue()) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The view's "params" name the query parameters, other than CouchDB's own, that narrow its rows
     * (parameters it does not name, and empty ones, narrow nothing). By "match":
     * "fields": the parameter is a JSON object whose members all equal the document's fields of the same names;
     * "field_values": a JSON list of {"field": name, "value": [..]}, where the document's field (or one of its
     * items, for a list) is one of the values, for every entry;
     * "text": the parameter, as written, is found ignoring case in one of the document's fields named by "fields".
     */
    private static boolean narrows(Map<?, ?> spec, Map<String, Object> doc, Map<String, String> query)
            throws CouchbaseLiteException {
        Object params = spec.get("params");
        if (!(params instanceof Map)) {
            return true;
        }
        for (Map.Entry<?, ?> param : ((Map<?, ?>) params).entrySet()) {
            String raw = query.get(String.valueOf(param.getKey()));
            if (raw == null || raw.isEmpty() || !(param.getValue() instanceof Map)) {
                continue;
            }
            Map<?, ?> how = (Map<?, ?>) param.getValue();
            String match = String.valueOf(how.get("match"));
            if ("text".equals(match)) {
                if (!containsText(doc, how.get("fields"), raw)) {
                    return false;
                }
                continue;
            }
            Object value = json(raw);
            if (value == null) {
                continue;
            }
            if ("fields".equals(match) && value instanceof Map) {
                for (Map.Entry<?, ?> field : ((Map<?, ?>) value).entrySet()) {
                    if (collate(doc.get(String.valueOf(field.getKey())), field.getValue()) != 0) {
                        return false;
                    }
                }
            } else if ("field_values".equals(match) && value instanceof List) {
                for (Object entry : (List<?>) value) {
                    Object field = entry instanceof Map ? ((Map<?, ?>) entry).get("field") : null;
                    Object values = entry instanceof Map ? ((Map<?, ?>) entry).get("value") : null;
                    if (field == null || !(values instanceof List)) {
                        throw new CouchbaseLiteException("Not a {field, value[]} entry: " + entry, Status.BAD_REQUEST);
                    }
                    Object own = doc.get(String.valueOf(field));
                    List<?> items = own instanceof List ? (List<?>) own : Collections.singletonList(own);
                    if (items.stream().noneMatch(item -> ((List<?>) values).stream().anyMatch(v -> collate(item, v) == 0))) {
                        return false;
                    }
                }
            } else {
                throw new CouchbaseLiteException("Parameter " + param.getKey() + " does not fit " + match + ": " + raw,
                        Status.BAD_REQUEST);
            }
        }
        return true;
    }

    private static boolean containsText(Map<String, Object> doc, Object fields, String text) {
        String needle = text.toLowerCase(Locale.ROOT);
        for (Object field : fields instanceof List ? (List<?>) fields : Collections.emptyList()) {
            Object own = doc.get(String.valueOf(field));
            if (own instanceof String && ((String) own).toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static Object keyOf(Map<?, ?> spec, Map<String, Object> doc) {
        Object keySpec = spec.get("key");
        Object key;
        if (keySpec instanceof List) {
            List<Object> parts = new ArrayList<>();
            for (Object field : (List<?>) keySpec) {
                parts.add(doc.get(String.valueOf(field)));
            }
            key = parts;
        } else {
            key = doc.get(keySpec == null ? "_id" : String.valueOf(keySpec));
        }
        return key == null ? spec.get("default_key") : key;
    }

    /** CouchDB's order: null, false, true, numbers, strings, arrays, objects. */
    static int collate(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null) {
            return c;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            // Strings compare by UTF-16 code units here, unlike CouchDB, which orders them by
            // Unicode collation: "B" sorts before "a" here but after it in CouchDB.
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof List) {
            List<?> la = (List<?>) a;
            List<?> lb = (List<?>) b;
            for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                int item = collate(la.get(i), lb.get(i));
                if (item != 0) {
                    return item;
                }
            }
            return Integer.compare(la.size(), lb.size());
        }
        // Two objects always compare equal here, unlike CouchDB, which compares their members in
        // order.
        return 0;
    }

    private static int rank(Object o) {
        return o == null ? 0 : o instanceof Boolean ? 1 : o instanceof Number ? 2 : o instanceof String ? 3
                : o instanceof List ? 4 : 5;
    }

    private static Object json(String raw) throws CouchbaseLiteException {
        if (raw == null) {
            return null;
        }
        try {
            return Database.JSON.readValue(raw, Object.class);
        } catch (IOException e) {
            throw new CouchbaseLiteException("Not JSON: " + raw, e, Status.BAD_REQUEST);
        }
    }

    private static int number(String raw, int fallback) throws CouchbaseLiteException {
        try {
            return raw == null ? fallback : Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            throw new CouchbaseLiteException("Not a number: " + raw, e, Status.BAD_REQUEST);
        }
    }
}
