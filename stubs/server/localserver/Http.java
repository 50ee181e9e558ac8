// Stands in for the HTTP layer of the app's servers (directory service, event nodes, branding host): one request, one answer.
package localserver;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request as the handlers see it (method, path segments, query, headers, body) and the answer
 * they give, with the JSON helpers they share.
 */
final class Http {

    static final ObjectMapper JSON = new ObjectMapper();

    private Http() {
    }

    /** A status with a JSON body, the shape CouchDB and the services use for errors. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final transient Reply reply;

        Failure(int status, Object body) {
            super(String.valueOf(body));
            this.reply = Reply.json(status, body);
        }
    }

    static Failure fail(int status, String error, String reason) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", error);
        body.put("reason", reason);
        return new Failure(status, body);
    }

    /** The directory service's error shape: {"error": text, "error_code": code}. */
    static Failure serviceError(int status, String text, int code) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", text);
        body.put("error_code", code);
        return new Failure(status, body);
    }

    static final class Request {
        final String method;
        /** Decoded, non-empty path segments: "/a//b/" gives [a, b]. */
        final List<String> path;
        final Map<String, String> query;
        final Map<String, String> headers;
        final byte[] body;

        Request(String method, String rawPath, String rawQuery, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = splitPath(rawPath);
            this.query = parseQuery(rawQuery);
            this.headers = headers;
            this.body = body == null ? new byte[0] : body;
        }

        private Request(Request base, Map<String, String> query) {
            this.method = base.method;
            this.path = base.path;
            this.query = query;
            this.headers = base.headers;
            this.body = base.body;
        }

        /**
         * The same request with the given values added to its query (strings as they are, other
         * values JSON-encoded), as CouchDB reads the parameters a POST _changes sends in its body.
         */
        Request withQueryValues(Map<String, Object> values) {
            Map<String, String> merged = new LinkedHashMap<>(query);
            for (Map.Entry<String, Object> e : values.entrySet()) {
                if (e.getValue() == null || merged.containsKey(e.getKey())) continue;
                try {
                    merged.put(e.getKey(), e.getValue() instanceof String ? (String) e.getValue() : JSON.writeValueAsString(e.getValue()));
                } catch (IOException ex) {
                    throw new IllegalStateException(ex);
                }
            }
            return new Request(this, merged);
        }

        String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }

        /** The body as a JSON object; an empty body is an empty object, anything else not an object is a 400. */
        Map<String, Object> jsonBody() {
            if (body.length == 0) return new LinkedHashMap<>();
            try {
                Object value = JSON.readValue(body, Object.class);
                if (value instanceof Map) {
                    @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) value;
                    return map;
                }
            } catch (IOException e) {
                // answered below
            }
            throw fail(400, "bad_request", "Request body must be a JSON object");
        }

        /** A query value that CouchDB sends JSON-encoded ("\"global\"", "[1,2]", "true"); plain text is taken as a string. */
        Object jsonQuery(String name) {
            String raw = query.get(name);
            if (raw == null) return null;
            try {
                return JSON.readValue(raw, Object.class);
            } catch (IOException e) {
                return raw;
            }
        }

        boolean flag(String name) {
            return "true".equalsIgnoreCase(query.get(name));
        }

        int intQuery(String name, int fallback) {
            String raw = query.get(name);
            if (raw == null) return fallback;
            try {
                return Integer.parseInt(raw.trim());
            } catch (NumberFormatException e) {
                throw fail(400, "bad_request", "Invalid value for " + name + ": " + raw);
            }
        }

        String segment(int index) {
            return index < path.size() ? path.get(index) : null;
        }

        List<String> tail(int from) {
            return from >= path.size() ? Collections.emptyList() : path.subList(from, path.size());
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, Object value) {
            try {
                return new Reply(status, "application/json", JSON.writeValueAsBytes(value));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        static Reply ok(Object value) {
            return json(200, value);
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    static String json(Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** A deep copy through JSON, so stored documents never share state with what callers hold. */
    static Map<String, Object> copy(Map<String, Object> value) {
        return JSON.convertValue(value, new TypeReference<LinkedHashMap<String, Object>>() { });
    }

    static String str(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static List<String> splitPath(String rawPath) {
        List<String> segments = new ArrayList<>();
        if (rawPath == null) return segments;
        for (String part : rawPath.split("/")) {
            if (!part.isEmpty()) segments.add(decode(part));
        }
        return segments;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            query.put(key, value);
        }
        return query;
    }

    private static String decode(String part) {
        // Path segments keep '+' as is; only %xx escapes are decoded.
        return URLDecoder.decode(part.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
