/*
 * Turns app URI strings or method maps into PrireRoUri objects that carry scheme, authority and
 * parameters; getFunction then builds the PrireRoFunction to run from them. generateUrl turns a
 * method map back into a URI string. The prirero scheme puts its parameters in the query as JSON,
 * while other schemes use ordinary query parameters. Parsing never throws: any failure is logged
 * and yields an EmptyPrireRoUri whose function is an EmptyFunction.
 */
package com.prirero.android.api;

import android.net.Uri;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.functions.EmptyFunction;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.UrlUtils;

import java.net.MalformedURLException;
import java.nio.charset.CharacterCodingException;
import java.util.Map;

public class PrireRoUri {

    public static final String PRIRERO_SCHEME = "prirero";

    protected static final String TAG = "PrireRoUri";
    protected String mAuthority;
    protected boolean mBeforeStart;
    protected String mQueryParams;
    protected Map<String, Object> mParams;
    protected Uri mRootUri;
    protected String mScheme;

    public static String generateUrl(Map<String, Object> query) throws MalformedURLException, CharacterCodingException,
            JsonProcessingException {
        // A missing scheme defaults to prirero.
        String scheme =
                query.get("scheme") != null ? CouchTyper.toString(query.get("scheme")) + "://" : PRIRERO_SCHEME + "://";
        String uri = scheme + CouchTyper.toString(query.get("method"));

        Map<String, Object> map = CouchTyper.toNullableMap(query.get("params"));

        // Null params leave the URI without a question mark.
        if (map != null) {
            uri += "?";

            if (uri.startsWith(PRIRERO_SCHEME)) {
                uri += ObjectMapperFactory.getObjectMapper().writeValueAsString(map);
            } else {
                uri += UrlUtils.mapToQueryParams(map);
            }
        }
        return uri;
    }

    public static PrireRoUri parse(String urlString, boolean beforeStart) {
        return parse(urlString).asBeforeStart(beforeStart);
    }

    public static PrireRoUri parse(String urlString) {
        try {
            // Side effect: a URL containing the OpenNav function string is stored on the
            // application as the last navigation URI.
            if (urlString.contains(PrireRoFunction.PrireRoFunctionType.OpenNav.getStringValue())) {
                PrireRoApplication.getInstance().setLastNavFragmentUri(urlString);
            }

            Uri uri = Uri.parse(urlString);
            int paramsStart = urlString.indexOf("?");
            PrireRoUri prireRoUri = new PrireRoUri();

            prireRoUri.setRootUri(uri);
            prireRoUri.setScheme(uri.getScheme());
            prireRoUri.setAuthority(uri.getAuthority());

            // The query is the raw, undecoded text after the first question mark. A question mark
            // at index 0, or none at all, gives null.
            String queryParams = paramsStart > 0 ? urlString.substring(paramsStart + 1) : null;

            prireRoUri.setQueryParams(queryParams);

            return prireRoUri;
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Caught exception while trying to parse uri", e);
            return new EmptyPrireRoUri();
        }
    }

    /**
     * The scheme is always prirero, method becomes the authority, and params stay a map. The root
     * URI and query string stay null.
     */
    public static PrireRoUri parse(Map query) {
        try {

            PrireRoUri prireRoUri = new PrireRoUri();

            prireRoUri.setScheme(PRIRERO_SCHEME);
            prireRoUri.setAuthority(CouchTyper.toString(query.get("method")));
            prireRoUri.setParams(CouchTyper.toMap(query.get("params")));

            return prireRoUri;
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Caught exception while trying to parse uri", e);
            return new EmptyPrireRoUri();
        }
    }

    /**
     * Returns this so the call chains after parse.
     */
    protected PrireRoUri asBeforeStart(boolean beforeStart) {
        mBeforeStart = beforeStart;
        return this;
    }

    public String getAuthority() {
        return mAuthority;
    }

    public PrireRoFunction getFunction() {
        return PrireRoFunction.create(this);
    }

    /**
     * Only the map parse sets this; string parsing leaves it null and fills getQueryParams
     * instead.
     */
    public Map<String, Object> getParams() {
        return mParams;
    }

    public String getQueryParams() {
        return mQueryParams;
    }

    public Uri getRootUri() {
        return mRootUri;
    }

    public String getScheme() {
        return mScheme;
    }

    public boolean isBeforeStart() {
        return mBeforeStart;
    }

    public void setAuthority(String authority) {
        mAuthority = authority;
    }

    public void setParams(Map params) {
        mParams = params;
    }

    public void setQueryParams(String queryParams) {
        // Trims surrounding whitespace; null stays null.
        mQueryParams = queryParams != null ? queryParams.trim() : null;
    }

    protected void setRootUri(Uri rootUri) {
        mRootUri = rootUri;
    }

    public void setScheme(String scheme) {
        mScheme = scheme;
    }

    @Override
    public String toString() {
        return "PrireRoUri{" +
                "mAuthority='" +
                mAuthority +
                '\'' +
                ", mBeforeStart=" +
                mBeforeStart +
                ", mQueryParams='" +
                mQueryParams +
                '\'' +
                ", mParams=" +
                mParams +
                ", mRootUri=" +
                mRootUri +
                ", mScheme='" +
                mScheme +
                '\'' +
                '}';
    }

    /**
     * All fields stay null. Its function is an EmptyFunction pointing back at this URI, so callers
     * of a failed parse still get a function object.
     */
    private static class EmptyPrireRoUri extends PrireRoUri {

        @Override
        public PrireRoFunction getFunction() {
            return new EmptyFunction() {
                {
                    setUri(EmptyPrireRoUri.this);
                }
            };
        }
    }
}
