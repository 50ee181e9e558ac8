package com.prirero.android.utils;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.prirero.android.ui.elements.PrireRoWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives web screens their web views. A screen that asks for caching gets, for the same URL and
 * container, the web view it had before, page and state kept; otherwise a new web view loads the
 * URL. Main thread only.
 */
public final class WebViewPool {

    private static final WebViewPool INSTANCE = new WebViewPool();

    private final Map<String, PrireRoWebView> cached = new HashMap<>();

    private WebViewPool() {
    }

    public static WebViewPool getInstance() {
        return INSTANCE;
    }

    /**
     * A web view showing the URL, detached from any parent.
     *
     * @param headers extra request headers, or null
     * @param cache   keep the web view for the next request of the same URL in the same container
     */
    public PrireRoWebView getWebView(Activity activity, String url, @Nullable Map<String, String> headers,
                                     boolean cache, int containerResId) {
        final String key = containerResId + "|" + url;
        PrireRoWebView webView = cache ? cached.get(key) : null;
        if (webView != null && webView.getContext() != activity) {
            // A view made for another activity is not reused in this one.
            cached.remove(key);
            webView.destroy();
            webView = null;
        }
        if (webView == null) {
            webView = new PrireRoWebView(activity);
            if (headers != null) {
                webView.loadUrl(url, headers);
            } else {
                webView.loadUrl(url);
            }
            if (cache) {
                cached.put(key, webView);
            }
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        return webView;
    }
}
