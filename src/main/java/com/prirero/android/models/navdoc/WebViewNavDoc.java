package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * A web page screen ("webview_nav"): the page at "url" (a Mustache template) loaded with the
 * request headers, optionally kept loaded between visits ("cache"), and the scripts run at the
 * page's life-cycle steps. "on_notification_js" is a Mustache template that gets the notification
 * data as JSON under "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebViewNavDoc extends NavDoc {

    private static final long serialVersionUID = -1243079126542335781L;

    @JsonProperty("url")
    protected String mUrl;

    @JsonProperty("request_headers")
    protected Map<String, Object> mRequestHeaders;

    @JsonProperty("cache")
    protected boolean mCache;

    @JsonProperty("on_load_js")
    protected String mOnLoadJs;

    @JsonProperty("will_appear_js")
    protected String mWillAppearJs;

    @JsonProperty("did_appear_js")
    protected String mDidAppearJs;

    @JsonProperty("will_disappear_js")
    protected String mWillDisappearJs;

    @JsonProperty("did_disappear_js")
    protected String mDidDisappearJs;

    @JsonProperty("on_notification_js")
    protected String mOnNotificationJsTemplate;

    public String getUrl() {
        return mUrl;
    }

    /** Null when the page needs no headers. */
    public Map<String, Object> getRequestHeaders() {
        return mRequestHeaders;
    }

    public boolean shouldCache() {
        return mCache;
    }

    public String getOnLoadJs() {
        return mOnLoadJs;
    }

    public String getWillAppearJs() {
        return mWillAppearJs;
    }

    public String getDidAppearJs() {
        return mDidAppearJs;
    }

    public String getWillDisappearJs() {
        return mWillDisappearJs;
    }

    public String getDidDisappearJs() {
        return mDidDisappearJs;
    }

    public String getOnNotificationJsTemplate() {
        return mOnNotificationJsTemplate;
    }
}
