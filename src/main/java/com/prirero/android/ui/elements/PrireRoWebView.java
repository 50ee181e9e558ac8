package com.prirero.android.ui.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

/**
 * The web view of web screens. It tells when the page has loaded (progress listener), lets the
 * screen take over links (URL listener), and runs the screen's life-cycle scripts: on load, and
 * will/did appear when the page is loaded while the view is active.
 */
public class PrireRoWebView extends WebView {

    /** Gets each URL the page navigates to; true means it was handled and is not loaded. */
    public interface WebViewPageListener {
        boolean onUrlRequested(String url);
    }

    /** Called when a page has finished loading. */
    public interface ProgressListener {
        void onPageLoaded();
    }

    @Nullable
    private WebViewPageListener onUrlRequestedListener;
    @Nullable
    private ProgressListener progressListener;
    private String onLoadJs;
    private String willAppearJs;
    private String didAppearJs;
    private boolean pageLoaded;
    private boolean active;

    @SuppressLint("SetJavaScriptEnabled")
    public PrireRoWebView(Context context) {
        super(context);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return onUrlRequestedListener != null && onUrlRequestedListener.onUrlRequested(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageLoaded = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
                if (active) {
                    loadInitialJavascript();
                }
                if (progressListener != null) {
                    progressListener.onPageLoaded();
                }
            }
        });
    }

    public void setOnUrlRequestedListener(@Nullable WebViewPageListener onUrlRequestedListener) {
        this.onUrlRequestedListener = onUrlRequestedListener;
    }

    public void setProgressListener(@Nullable ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setOnLoadJs(String onLoadJs) {
        this.onLoadJs = onLoadJs;
    }

    public void setWillAppearJs(String willAppearJs) {
        this.willAppearJs = willAppearJs;
    }

    public void setDidAppearJs(String didAppearJs) {
        this.didAppearJs = didAppearJs;
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    /** Only an active view runs the life-cycle scripts when its page finishes loading. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** Runs the on-load, will-appear and did-appear scripts, in that order; empty ones are skipped. */
    public void loadInitialJavascript() {
        loadJavascript(onLoadJs);
        loadJavascript(willAppearJs);
        loadJavascript(didAppearJs);
    }

    public void loadJavascript(String js) {
        if (!TextUtils.isEmpty(js)) {
            evaluateJavascript(js, null);
        }
    }
}
