/*
 * Sends HTTP requests with OkHttp to one fixed URL, supporting GET, HEAD, POST, PUT and DELETE.
 * Each call either runs synchronously and returns the Response or is enqueued with a callback.
 * Headers are fixed at construction: caller headers or JSON defaults come first, then auth headers
 * for the URL and event override entries with the same name. Object bodies are serialized to JSON
 * with the shared ObjectMapper, and the many overloads funnel into a few methods that build and
 * execute the request. Callers own each returned Response and must close it.
 */
package com.prirero.android.api;

import com.annimon.stream.Stream;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.patched.RemoteBufferedInputStream;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.CharacterCodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RemoteUrlLoader {

    protected final PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    protected final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    protected final String url;
    protected final Headers headers;
    /**
     * When true, each call gets a fresh client without timeouts instead of the application's
     * shared client.
     */
    private final boolean indefiniteTimeout;

    public RemoteUrlLoader(String url) {
        this(url, null);
    }

    public RemoteUrlLoader(String url, Map<String, String> headers) {
        this(url, headers, false);
    }

    public RemoteUrlLoader(String url, Map<String, String> headers, boolean indefiniteTimeout) {
        // Uses the application's active event to derive the auth headers.
        this(url, PrireRoApplication.getInstance().getActiveEvent(), headers, indefiniteTimeout);
    }

    public RemoteUrlLoader(String url, PrireRoEvent prireRoEvent, Map<String, String> headers,
            boolean indefiniteTimeout) {
        this.url = url;
        this.indefiniteTimeout = indefiniteTimeout;

        Headers.Builder headersBuilder = new Headers.Builder();


        // Caller headers replace the JSON Accept and Content-Type defaults entirely; the defaults
        // apply only when the map is null or empty.
        if (headers == null || headers.isEmpty()) {
            headersBuilder.add("Accept", "application/json");
            headersBuilder.add("Content-Type", "application/json");
        } else {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                headersBuilder.add(header.getKey(), header.getValue());
            }
        }

        // set replaces any header of the same name, so a caller header whose name also appears
        // among the auth headers ends up with the auth value.
        Stream.of(NetworkHelper.getServerAuthHeaders(url, prireRoEvent).entrySet())
                .forEach(header -> headersBuilder.set(header.getKey(), header.getValue()));

        this.headers = headersBuilder.build();
    }

    /**
     * Builds the request but does not send it; pass it to execute to run it.
     */
    public Request buildGetRequest(Map<String, String> queryParams) throws IOException {
        return new Request.Builder().url(UrlUtils.buildQueryParams(url, queryParams))
                .get()
                .headers(headers)
                .build();
    }

    /**
     * Serializes the body to JSON bytes and posts them to the bare URL, without query parameters.
     */
    public Request buildPostRequest(Object body) throws IOException {
        byte[] bodyBytes = ObjectMapperFactory.getObjectMapper().writeValueAsBytes(body);
        RequestBody requestBody = RequestBody.create(jsonMediaType, bodyBytes);
        return new Request.Builder().url(url)
                .post(requestBody)
                .headers(headers)
                .build();
    }

    /**
     * Sends DELETE with no body and no query parameters.
     */
    public Response delete() throws IOException {
        Request request = new Request.Builder().url(url).delete().headers(headers).build();

        return getHttpClient().newCall(request).execute();
    }

    public Response execute(Request request) throws IOException {
        return getHttpClient().newCall(request).execute();
    }

    /**
     * The cast picks the Map overload over get(Class).
     */
    public Response get() throws IOException {
        return get((Map<String, String>) null);
    }

    public Response get(Map<String, String> queryParamsMap) throws IOException {
        Request request = new Request.Builder()
                .url(UrlUtils.buildQueryParams(url, queryParamsMap))
                .get()
                .headers(headers)
                .build();
        return getHttpClient().newCall(request).execute();
    }

    /**
     * Returns at once; OkHttp later calls the callback with the response or the failure on its own
     * thread.
     */
    public void getEnqueued(Map<String, String> queryParams, Callback callback)
            throws MalformedURLException, CharacterCodingException {
        Request request = new Request.Builder()
                .url(UrlUtils.buildQueryParams(url, queryParams))
                .get()
                .headers(headers)
                .build();
        getHttpClient().newCall(request).enqueue(callback);
    }

    protected OkHttpClient getHttpClient() {
        return indefiniteTimeout ?
                NetworkHelper.newOkHttpClientNoTimeout() :
                prireRoApplication.getHttpClient();
    }

    public RemoteBufferedInputStream getInputStream() throws UrlLoader.HttpException, IOException {
        return getInputStream(null);
    }

    /**
     * Only a 2xx response is wrapped into a stream, which the caller must close. Otherwise the
     * response is closed, and its code and message become an HttpException.
     */
    public RemoteBufferedInputStream getInputStream(Map<String, String> queryMap)
            throws IOException {

        Response response = get(queryMap);
        if (response.isSuccessful()) {
            return RemoteBufferedInputStream.fromResponse(response);
        } else {
            response.close();
            throw new UrlLoader.HttpException(response.code(), response.message());
        }
    }

    public Response head() throws IOException {
        return head(null);
    }

    /**
     * HEAD returns only the status and headers; query parameters are appended as for GET.
     */
    public Response head(Map<String, String> queryParams) throws IOException {
        Request request = new Request.Builder()
                .url(UrlUtils.buildQueryParams(url, queryParams))
                .head()
                .headers(headers)
                .build();

        return getHttpClient().newCall(request).execute();
    }

    /**
     * Reads the whole GET response as JSON into the given class; a non-2xx status throws before
     * any parsing.
     */
    public <T> T get(Class<T> clazz) throws IOException {
        return ObjectMapperFactory.getObjectMapper().readValue(getInputStream(), clazz);
    }

    public Response post() throws IOException {
        // Posts an empty map, which serializes to an empty JSON object.
        return post(new HashMap<>());
    }

    public Response post(ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        return post(byteArrayOutputStream.toByteArray());
    }

    public Response post(Object objectToPost) throws IOException {
        return post(ObjectMapperFactory.getObjectMapper().writeValueAsBytes(objectToPost));
    }

    /**
     * Works like post(Object) but appends the query parameters to the URL.
     */
    public Response postWithQueryParams(Object objectToPost, Map<String , String> queryParams)
            throws IOException {
        byte[] objectBytes = ObjectMapperFactory.getObjectMapper().writeValueAsBytes(objectToPost);
        RequestBody body = RequestBody.create(jsonMediaType, objectBytes);

        Request request = new Request.Builder()
                .url(UrlUtils.buildQueryParams(url, queryParams))
                .post(body)
                .headers(headers)
                .build();
        return getHttpClient().newCall(request).execute();
    }

    public void postEnqueued(Map<String, String> queryParams, RequestBody requestBody, Callback callback)
            throws MalformedURLException, CharacterCodingException {
        // OkHttp POST needs a body, so a null body becomes a multipart form with one empty-named,
        // empty field.
        if (requestBody == null) {
            requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("", "")
                    .build();
        }

        Request request = new Request.Builder()
                .url(UrlUtils.buildQueryParams(url, queryParams))
                .post(requestBody)
                .headers(headers)
                .build();
        getHttpClient().newCall(request).enqueue(callback);
    }

    public Response post(File file) throws IOException {
        // File uploads use the media type database/couchdb rather than JSON, and the file is sent
        // as the request body.
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("database/couchdb"), file);

        Request request = new Request.Builder()
                .url(url)
                .post(fileRequestBody)
                .headers(headers)
                .build();

        return getHttpClient().newCall(request).execute();
    }

    /**
     * The byte, stream and object post overloads all end here, sending the bytes as JSON without
     * query parameters.
     */
    public Response post(byte[] bytes) throws IOException {
        RequestBody requestBody = RequestBody.create(jsonMediaType, bytes);

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .headers(headers)
                .build();

        return getHttpClient().newCall(request).execute();
    }

    public Response put(Object object) throws IOException {
        return put(ObjectMapperFactory.getObjectMapper().writeValueAsBytes(object));
    }

    public Response put(ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        return put(byteArrayOutputStream.toByteArray());
    }

    /**
     * The put overloads for objects and streams end here, sending the bytes as JSON to the bare
     * URL.
     */
    public Response put(byte[] bytes) throws IOException {

        RequestBody requestBody = RequestBody.create(jsonMediaType, bytes);

        Request request = new Request.Builder().url(url)
                .put(requestBody)
                .headers(headers)
                .build();
        return getHttpClient().newCall(request).execute();
    }

    public Response put(File file) throws IOException {
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("database/couchdb"), file);

        Request request = new Request.Builder().url(url)
                .put(fileRequestBody)
                .headers(headers)
                .build();
        return getHttpClient().newCall(request).execute();
    }
}
