package com.prirero.android.notification;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What a system notification shows and does, read from a map (a push's notification template merged
 * with its fetched content, or a script's payload): "title", "body" (or "message"), "urls" (images),
 * "app_script" (run on tap) and "target" (a prirero:// URI opened on tap).
 */
public class NotificationParams {

    private final String title;
    private final String body;
    private final List<String> urls;
    private final AppScriptInfo appScriptInfo;
    private final String target;

    public NotificationParams(Map<String, Object> params) {
        title = CouchTyper.toString(params.get("title"));
        final Object bodyValue = params.containsKey("body") ? params.get("body") : params.get("message");
        body = CouchTyper.toString(bodyValue);
        final List<String> urlList = new ArrayList<>();
        if (params.get("urls") instanceof List) {
            for (Object url : (List<?>) params.get("urls")) {
                urlList.add(CouchTyper.toString(url));
            }
        }
        urls = Collections.unmodifiableList(urlList);
        final Object script = params.get("app_script");
        appScriptInfo = script instanceof Map
                ? ObjectMapperFactory.getObjectMapper().convertValue(script, AppScriptInfo.class) : null;
        final String targetValue = CouchTyper.toString(params.get("target"));
        target = targetValue.isEmpty() ? null : targetValue;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public List<String> getUrls() {
        return urls;
    }

    public AppScriptInfo getAppScriptInfo() {
        return appScriptInfo;
    }

    public String getTarget() {
        return target;
    }
}
