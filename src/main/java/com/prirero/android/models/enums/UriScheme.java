package com.prirero.android.models.enums;

import java.util.Locale;

/**
 * The URI schemes the app loads from. A URI or path without a scheme is a local file.
 */
public enum UriScheme {
    HTTP("http", 80),
    HTTPS("https", 443),
    FILE("file", -1),
    /** Any other scheme. */
    UNKNOWN(null, -1);

    private final String scheme;
    private final int defaultPort;

    UriScheme(String scheme, int defaultPort) {
        this.scheme = scheme;
        this.defaultPort = defaultPort;
    }

    /**
     * -1 for schemes without a network port.
     */
    public int getDefaultPort() {
        return defaultPort;
    }

    /**
     * Matches case-insensitively: "HTTPS" gives HTTPS. An empty or null scheme means a plain path,
     * so FILE; an unmatched one gives UNKNOWN.
     */
    public static UriScheme fromSchemeString(String scheme) {
        if (scheme == null || scheme.isEmpty()) {
            return FILE;
        }
        String lower = scheme.toLowerCase(Locale.US);
        for (UriScheme value : values()) {
            if (lower.equals(value.scheme)) {
                return value;
            }
        }
        return UNKNOWN;
    }

    /**
     * The scheme is the part before the first ":" when that part is a valid scheme name (a
     * letter, then letters, digits, "+", "-" or "."). "/sdcard/a.png" and "a.png" have none and
     * give FILE, as does "file:///a.png"; "http://x" gives HTTP.
     */
    public static UriScheme fromUriString(String uri) {
        if (uri == null) {
            return FILE;
        }
        int colon = uri.indexOf(':');
        if (colon <= 0) {
            return FILE;
        }
        String candidate = uri.substring(0, colon);
        if (!Character.isLetter(candidate.charAt(0))) {
            return FILE;
        }
        for (int i = 1; i < candidate.length(); i++) {
            char c = candidate.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '+' && c != '-' && c != '.') {
                return FILE;
            }
        }
        return fromSchemeString(candidate);
    }
}
