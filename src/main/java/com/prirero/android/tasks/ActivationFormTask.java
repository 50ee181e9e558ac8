package com.prirero.android.tasks;

import androidx.annotation.NonNull;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.activation.DsPublicLoginExtraResponse;
import com.prirero.android.activation.EventActivator;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.dto.ServiceErrorInfo;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Posts an activation page's form (JSON) to the page's endpoint, with the app's branding, scheme,
 * language and device id as headers and the local IP as query parameter, and reads the answer
 * (the url whose query part is the new activation code). A refusal fails with an
 * {@link EventActivator.ActivationException} carrying the HTTP status.
 */
public abstract class ActivationFormTask extends AsyncTask<Void, Void, DsPublicLoginExtraResponse> {

    private final String endpoint;
    private final Map<String, String> params;

    public ActivationFormTask(String endpoint, Map<String, String> params) {
        this.endpoint = endpoint;
        this.params = params == null ? Collections.emptyMap() : params;
    }

    @Override
    protected DsPublicLoginExtraResponse doInBackground(Void... voids) throws Exception {
        try (Response response = new RemoteUrlLoader(toUrl(endpoint), activationHeaders())
                .postWithQueryParams(params, Collections.singletonMap("localip", NetworkHelper.getIpAddress()))) {
            return read(response, DsPublicLoginExtraResponse.class);
        }
    }

    /** A relative endpoint is one of the directory service. */
    @NonNull
    static String toUrl(@NonNull String endpoint) {
        if (endpoint.startsWith("http://") || endpoint.startsWith("https://")) {
            return endpoint;
        }
        return DirectoryService.getDirectoryServiceUrl() + (endpoint.startsWith("/") ? endpoint.substring(1) : endpoint);
    }

    /** The headers the activation services read the app and the device from. */
    @NonNull
    static Map<String, String> activationHeaders() {
        PrireRoApplication app = PrireRoApplication.getInstance();
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("branding", app.getAppBranding());
        headers.put("scheme", app.getAppSchemeId());
        headers.put("language", DeviceHelper.getSystemIso639Language());
        headers.put("deviceId", app.getDeviceUdid());
        return headers;
    }

    static <T> T read(Response response, Class<T> type) throws IOException {
        try (ResponseBody body = response.body()) {
            String text = body == null ? null : body.string();
            if (!response.isSuccessful() || text == null) {
                ServiceErrorInfo error = ServiceErrorInfo.fromErrorResponse(text);
                String message = error.getErrorText() != null ? error.getErrorText() : response.message();
                throw new EventActivator.ActivationException(message, response.code(), error.getErrorCode());
            }
            return ObjectMapperFactory.getObjectMapper().readValue(text, type);
        }
    }
}
