package com.prirero.android.utils;

import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.helpers.CouchTyper;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.CharacterCodingException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Removes one trailing "/" (e.g. "https://node/" becomes "https://node"). Null stays null.
     */
    public static String removeTrailingSlash(String url) {
        if (url != null && url.endsWith("/")) {
            return url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Appends the params to the url's query, percent-encoded (a space as "%20"), after any query
     * the url already has and before its fragment; the rest of the url is kept exactly as given
     * (already encoded document ids stay as they are). A null or empty map gives the url
     * unchanged.
     *
     * @throws MalformedURLException when url is not an absolute URL
     */
    public static String buildQueryParams(String url, Map<String, String> params)
            throws MalformedURLException, CharacterCodingException {
        new URL(url);
        if (params == null || params.isEmpty()) {
            return url;
        }
        UrlBuilder query = UrlBuilder.forHost("http", "localhost");
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.queryParam(param.getKey(), param.getValue());
        }
        String encoded = query.toUrlString();
        encoded = encoded.substring(encoded.indexOf('?') + 1);

        int fragmentStart = url.indexOf('#');
        String base = fragmentStart < 0 ? url : url.substring(0, fragmentStart);
        String fragment = fragmentStart < 0 ? "" : url.substring(fragmentStart);
        String separator = !base.contains("?") ? "?" : base.endsWith("?") || base.endsWith("&") ? "" : "&";
        return base + separator + encoded + fragment;
    }

    /**
     * Query params coming from app scripts carry loosely typed values (JavaScript numbers arrive
     * as doubles): each value is turned into its CouchTyper string, so 2.0 becomes "2". Null
     * values are dropped.
     */
    public static Map<String, String> fromJsToStringQueryParams(Map<?, ?> jsParams) {
        Map<String, String> params = new LinkedHashMap<>();
        if (jsParams == null) {
            return params;
        }
        for (Map.Entry<?, ?> param : jsParams.entrySet()) {
            if (param.getKey() != null && param.getValue() != null) {
                params.put(String.valueOf(param.getKey()), CouchTyper.toString(param.getValue()));
            }
        }
        return params;
    }

    /**
     * The query string of the params without the leading "?", e.g. "a=1&b=x%20y". An empty or
     * null map gives "".
     */
    public static String mapToQueryParams(Map<String, Object> params)
            throws MalformedURLException, CharacterCodingException {
        Map<String, String> stringParams = fromJsToStringQueryParams(params);
        if (stringParams.isEmpty()) {
            return "";
        }
        String url = buildQueryParams("http://localhost/", stringParams);
        return url.substring(url.indexOf('?') + 1);
    }
}
