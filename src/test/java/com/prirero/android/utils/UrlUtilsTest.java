/*
 * Robolectric tests of URL building: UrlUtils.buildQueryParams appends a map's entries to a URL's
 * query, and PrireRoUri.generateUrl composes a URL from scheme, method and params entries.
 */
package com.prirero.android.utils;

import static org.junit.Assert.assertEquals;

import com.prirero.android.api.PrireRoUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void buildQueryParamsAppendsEncodedParamsAndKeepsTheRestOfTheUrl() throws Exception {
        // LinkedHashMap keeps q before lang, the order the expected string relies on.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "a b&c");
        params.put("lang", "de");

        // The space becomes %20 and & becomes %26; the existing x=1, the encoded %2F in the path
        // and the #top fragment stay in place.
        assertEquals("https://node.example.com/db/_design%2Fapp?x=1&q=a%20b%26c&lang=de#top",
                UrlUtils.buildQueryParams("https://node.example.com/db/_design%2Fapp?x=1#top", params));
        // A null map leaves the URL unchanged.
        assertEquals("https://node.example.com/api/", UrlUtils.buildQueryParams("https://node.example.com/api/", null));
    }

    @Test
    public void generatedWebUrlsCarryTheScriptParamsAsQueryStrings() throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        // 2.0 must come out as 2, and the null skip entry is left out of the query entirely.
        params.put("page", 2.0);
        params.put("skip", null);
        params.put("tag", "new");
        Map<String, Object> query = new HashMap<>();
        query.put("scheme", "https");
        // method holds host and path, joined to the scheme with ://.
        query.put("method", "example.com/search");
        query.put("params", params);

        assertEquals("https://example.com/search?page=2&tag=new", PrireRoUri.generateUrl(query));
    }
}
