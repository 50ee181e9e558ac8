/*
 * Serves as the root context object for scripts. It creates the app, device and event child
 * objects lazily through the JS engine, reports a fixed environment name and lets scripts make
 * HTTP requests. request runs its work on the app-scripts workers, turns a URL string or a request
 * map into a call to asHttpRequest, and gives the callback an error and a response combined by
 * toArray. asHttpRequest chooses POST, PUT or GET from the method field, sends through
 * RemoteUrlLoader and returns the status code, the headers and a body that is parsed as JSON when
 * possible.
 */
package com.prirero.android.appscripts.core.context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.UrlUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class AsContext extends JsAwareObject {

    private static final String TAG = AsContext.class.getSimpleName();

    /**
     * Returned to scripts by getEnv.
     */
    public static final String environment = "mobileapp";
    private static final long serialVersionUID = 4437013584870366943L;

    // Sort in alphabetical order

    private JsObjectAdapter<AsApp> app;
    private JsObjectAdapter<AsDevice> device;
    private JsObjectAdapter<AsEvent> event;

    @VisibleForTesting
    public JsObjectAdapter<? extends JsObjectSelfAdapter> createAsModelClassForTest(String className) throws ClassNotFoundException {
        Class clazz = Class.forName(className);
        return getJsEngine().newObject(clazz);
    }

    @VisibleForTesting
    public void executeCallBackWithIncomingArg(Object incomingArg, @NonNull AsFunction onResponseFunction) {
        executeAppScriptsWorkers(
                () -> toArray(null, incomingArg),
                onResponseFunction
        );
    }

    /**
     * Each getter creates its child object on first use and returns the same adapter on later
     * calls.
     */
    public JsObjectAdapter<AsApp> getAsApp() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (app == null) {
            app = getJsEngine().newObject(AsApp.class);
        }
        return app;
    }

    public JsObjectAdapter<AsDevice> getDevice() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (device == null) {
            device = getJsEngine().newObject(AsDevice.class);
        }
        return device;
    }

    public JsObjectAdapter<AsEvent> getEvent() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (event == null) {
            event = getJsEngine().newObject(AsEvent.class);
        }
        return event;
    }

    public String getEnv() {
        return environment;
    }

    public void request(Object requestDataOrUrl, @NonNull AsFunction onResponseFunction) {
        executeAppScriptsWorkers(
                () -> {
                    Map requestData = null;
                    String url = null;
                    // A String argument is the URL itself with no request data, so asHttpRequest
                    // sends a plain GET; any other value is cast to Map and its url entry is used.
                    if (requestDataOrUrl instanceof String) {
                        url = CouchTyper.toString(requestDataOrUrl);
                    } else {
                        requestData = (Map) requestDataOrUrl;
                    }

                    Map responseData = null;
                    Map error = null;

                    if (requestData != null) {
                        url = CouchTyper.toString(requestData.get("url"));
                    }

                    // Exactly one of error and responseData ends non-null. An unknown host becomes
                    // error_code 4000, and any other exception keeps only its message; a non-2xx
                    // status is not an exception and returns normally with its statusCode.
                    try {
                        responseData = asHttpRequest(url, requestData);
                    } catch (UnknownHostException e) {
                        PrireRoLog.w(TAG, "UnknownHostException: url: " + url + ", params: " + requestData, e);
                        error = new HashMap();
                        error.put("error_code", 4000);
                        error.put("message", "No connection with server");
                    } catch (Exception e) {
                        PrireRoLog.w(TAG, "Request failed. Incoming data: url: " + url + ", params: " + requestData, e);
                        error = Collections.singletonMap("message", e.getMessage());
                    }

                    return toArray(error, responseData);
                },
                onResponseFunction
        );
    }

    /**
     * Returns a map with statusCode, headers and body.
     */
    public static Map<String, Object> asHttpRequest(
            String url,
            Map params
    ) throws IOException {

        Map<String, Object> result = new HashMap<>();

        // Explicitly unwrap params.
        String method = "";
        Map headers = null;
        Map query = new HashMap();
        Object body = null;
        if (params != null) {
            method = CouchTyper.toString(params.get("method"));
            headers = (Map) params.get("headers");
            query = (Map) params.get("query");
            body = params.get("body");

            if (body != null) {
                // Only Map or String bodies are accepted; any other type throws before a loader is
                // built.
                if (!(body instanceof Map) && !(body instanceof String)) {
                    throw new IllegalArgumentException("Unexpected body, unable to send: " + body);
                }
            }
        }

        final RemoteUrlLoader rul = new RemoteUrlLoader(url, headers);
        Response r;

        switch (method) {
            case "POST":
                if (body instanceof String) {
                    // A String body is sent as its bytes in the platform default charset.
                    r = rul.post(((String) body).getBytes());
                } else {
                    r = rul.post((Map) body);
                }
                break;
            case "PUT":
                if (body instanceof String) {
                    r = rul.put(((String) body).getBytes());
                } else {
                    r = rul.put((Map) body);
                }
                break;
            case "GET":
            // Matching is case-sensitive, so any method other than exactly POST or PUT, such as
            // DELETE or "post", is sent as GET.
            default:
                if (query != null) {
                    r = rul.get(UrlUtils.fromJsToStringQueryParams(query));
                } else {
                    r = rul.get();
                }
        }

        Map<String, Object> responseHeaders = new HashMap<>();
        for (String key : r.headers().names()) {
            // A header with one value maps to that string, and a repeated header maps to the list;
            // for example, two Set-Cookie lines give a two-element list.
            if (r.headers().values(key).size() == 1) {
                responseHeaders.put(key, r.headers().values(key).get(0));
            } else {
                responseHeaders.put(key, r.headers().values(key));
            }
        }

        result.put("statusCode", r.code());
        result.put("headers", responseHeaders);

        // Only successful responses are parsed, and a body that is not valid JSON is kept as the
        // raw string; an unsuccessful response's body is always returned as a string.
        if (r.isSuccessful()) {
            String responseBodyAsString = r.body().string();
            try {
                result.put("body", ObjectMapperFactory.getObjectMapper().readValue(responseBodyAsString, Object.class));
            } catch (JsonParseException | JsonMappingException e) {
                // Leave body as string if parsing error occurs
                result.put("body", responseBodyAsString);
            }
        } else {
            result.put("body", r.body().string());
        }
        return result;
    }
}
