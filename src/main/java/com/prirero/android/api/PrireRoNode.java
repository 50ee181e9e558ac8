package com.prirero.android.api;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls of the event's node API that are not database access.
 */
public final class PrireRoNode {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private PrireRoNode() {
    }

    /**
     * Posts a question (comment) of an interactive session to the node:
     * POST {node API}eid/{event}/questions with the comment as JSON. Blocking; the caller reads
     * the response's status and closes nothing (the body is closed here).
     */
    public static Response askQuestion(PrireRoEvent event, Map<String, Object> question) throws IOException {
        final HttpUrl url = HttpUrl.get(event.getNodeApiUrl()).newBuilder()
                .addPathSegment("eid").addPathSegment(event.getEventId()).addPathSegment("questions").build();
        final RequestBody body = RequestBody.create(JSON, ObjectMapperFactory.getObjectMapper().writeValueAsBytes(question));
        final Request request = new Request.Builder().url(url).post(body).build();
        final Response response = PrireRoApplication.getInstance().getHttpClient().newCall(request).execute();
        if (response.body() != null) {
            response.body().close();
        }
        return response;
    }
}
