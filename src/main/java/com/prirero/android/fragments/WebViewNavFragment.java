package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.prirero.android.R;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.ui.views.WebViewFragmentView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Web page screen ("webview_nav"). The page loads when the view is made (the progress bar shows
 * until it has loaded); the document's scripts run as the screen appears and disappears, and its
 * notification script gets the screen's notification data. Links of the app's own schemes run as
 * app actions instead of loading.
 */
public class WebViewNavFragment extends NavFragment<WebViewNavDoc, WebViewFragmentView> {

    private WebViewFragmentView view;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflateFragmentView(inflater, container, R.layout.fragment_webview_nav);
        view = new WebViewFragmentView(this, getNavDoc(), contentView);
        view.setupViews();
        view.setOnUrlRequestedListener(this::onUrlRequested);
        return view.getView();
    }

    public void loadingStarted(String url) {
        view.showProgressBar();
    }

    public void loadingFinished() {
        if (view != null) {
            view.hideProgressBar();
        }
    }

    /** http(s), file and data pages load in the web view; any other scheme runs as an app action. */
    boolean onUrlRequested(String url) {
        final String lower = url.toLowerCase(Locale.US);
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file:")
                || lower.startsWith("data:") || lower.startsWith("about:")) {
            return false;
        }
        NavEventsUtils.runActions(Collections.singletonList(url));
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        view.loadJs();
    }

    @Override
    public void onPause() {
        view.releaseJs();
        view.setWebViewInactive();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        view.onDestroyView();
        super.onDestroyView();
    }

    @NonNull
    @Override
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        return new AppReloadReceiver() {
            @Override
            protected void onNotify() {
                onReloadTriggered();
            }

            @Override
            protected void onNotificationData(String notificationName, HashMap<String, Object> data) {
                if (view != null) {
                    view.runOnNotificationJs(data);
                }
            }
        };
    }
}
