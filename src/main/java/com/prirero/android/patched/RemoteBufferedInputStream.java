package com.prirero.android.patched;

import java.io.BufferedInputStream;
import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The buffered body of an HTTP answer that keeps the answer's ETag header. Closing the stream
 * closes the answer, which gives its connection back to OkHttp.
 */
public class RemoteBufferedInputStream extends BufferedInputStream {

    private final Response response;
    private final String eTag;

    protected RemoteBufferedInputStream(Response response, ResponseBody body) {
        super(body.byteStream());
        this.response = response;
        this.eTag = response.header("ETag");
    }

    public static RemoteBufferedInputStream fromResponse(Response response) {
        return new RemoteBufferedInputStream(response, response.body());
    }

    /**
     * The ETag header of the answer, or null when the server sent none.
     */
    public String getETag() {
        return eTag;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            response.close();
        }
    }
}
