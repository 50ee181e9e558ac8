package com.prirero.android.api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads one URL of any content type (images, documents, JSON) with the given headers, as a
 * RemoteUrlLoader does (the active event's server auth headers included). It asks for any type
 * ("Accept: *&#47;*") unless the headers name one, instead of RemoteUrlLoader's JSON defaults.
 * getInputStream gives the body of a 2xx answer and throws HttpException for any other status
 * (a 304 answer to "If-None-Match" too).
 */
public class UrlLoader extends RemoteUrlLoader {

    public UrlLoader(String uri, Map<String, String> headers) {
        super(uri, acceptingAnyType(headers));
    }

    private static Map<String, String> acceptingAnyType(Map<String, String> headers) {
        Map<String, String> all = new HashMap<>();
        all.put("Accept", "*/*");
        if (headers != null) {
            all.putAll(headers);
        }
        return all;
    }

    /**
     * An HTTP answer outside 2xx, or a condition the caller treats like one (e.g. 304 when the
     * ETag did not change). It is an IOException, so it passes through methods that declare only
     * IOException.
     */
    public static class HttpException extends IOException {

        private final int statusCode;

        public HttpException(int statusCode, String message) {
            super(message);
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
