/*
 * Shows a web view taken from a shared pool inside a navigation fragment and drives it from the
 * fragment's nav document. setupViews renders the document's URL and request headers through
 * Mustache, gets a web view from the pool, and adds it to the holder's container. It also links
 * page progress to the fragment's loading callbacks. loadJs, releaseJs and runOnNotificationJs
 * push the document's lifecycle and notification scripts into that view. onDestroyView detaches it
 * and clears the holder, and the script and listener methods check for a null view, so they do
 * nothing before setupViews or after onDestroyView.
 */
package com.prirero.android.ui.views;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.prirero.android.R;
import com.prirero.android.fragments.WebViewNavFragment;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.ui.elements.PrireRoWebView;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.WebViewPool;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class WebViewFragmentView
		extends NavFragmentView<WebViewNavDoc, WebViewNavFragment> {

	/**
	 * A single static pool is shared by all instances, so web views can outlive this object and be
	 * reused by later fragments.
	 */
	protected static final WebViewPool mWebViewPool = WebViewPool.getInstance();

	protected WebViewHolder webViewHolder;
	protected String url;

	/**
	 * The placeholder name that the notification template uses for the JSON payload.
	 */
	private final String notifyWebviewDateKey = "data";
	/**
	 * When set, its id is passed to the pool instead of R.id.nav_container.
	 */
	private ViewGroup fragmentViewContainer;

	public WebViewFragmentView(WebViewNavFragment fragment, WebViewNavDoc navDoc, View view) {
		super(fragment, navDoc, view);

		webViewHolder = new WebViewHolder(view);
	}

	public String getUrl() {
		return url;
	}

	@Nullable
	public PrireRoWebView getWebView() {
		return webViewHolder.webview;
	}

	/**
	 * Marks the view active, enables JavaScript and stores the document's load and appear scripts
	 * on the view. If the page has already finished loading, the scripts run at once.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadJs() {
		if (getWebView() == null) {
			return;
		}
		setWebViewActive();

		final String onLoadJs = getNavDoc().getOnLoadJs();
		final String willAppearJs = getNavDoc().getWillAppearJs();
		final String didAppearJs = getNavDoc().getDidAppearJs();

		getWebView().getSettings().setJavaScriptEnabled(true);

		getWebView().setOnLoadJs(onLoadJs);
		getWebView().setWillAppearJs(willAppearJs);
		getWebView().setDidAppearJs(didAppearJs);

		if (getWebView().isPageLoaded()) {
			getWebView().loadInitialJavascript();
		}
	}

	/**
	 * Listeners are cleared before the view is removed, so a pooled view does not keep calling
	 * back into this fragment. The holder reference is cleared even when no view was attached.
	 */
	public void onDestroyView() {
		if (getWebView() != null) {
			getWebView().setOnUrlRequestedListener(null);
			getWebView().setProgressListener(null);
			webViewHolder.container.removeView(getWebView());
		}

		webViewHolder.webview = null;
	}

	@Override public void reThemeViews() {
		super.reThemeViews();
	}

	/**
	 * The will-disappear script is queued before the did-disappear script, and each one is skipped
	 * if it is null.
	 */
	public void releaseJs() {
		final String willDisappearJs = getNavDoc().getWillDisappearJs();
		final String didDisappearJs = getNavDoc().getDidDisappearJs();

		if (willDisappearJs != null && getWebView() != null) {
			getWebView().loadJavascript(willDisappearJs);
		}
		if (didDisappearJs != null && getWebView() != null) {
			getWebView().loadJavascript(didDisappearJs);
		}
	}

	/**
	 * Serializes the data map to JSON with the shared ObjectMapper and renders it into the
	 * document's notification template. If serialization fails, the error is logged and nothing
	 * runs.
	 */
	public void runOnNotificationJs(Map<String, Object> data) {
		try {
			final String dataString = ObjectMapperFactory.getObjectMapper().writeValueAsString(data);
			final String onNotificationJsTemplate = getNavDoc().getOnNotificationJsTemplate();

			if (!TextUtils.isEmpty(onNotificationJsTemplate) && getWebView() != null) {
				final String js = MustacheHelper.execute(onNotificationJsTemplate, notifyWebviewDateKey, dataString);
				getWebView().loadJavascript(js);
			}
		} catch (JsonProcessingException e) {
			Timber.e(e, "Unable to deliver notification to webview: " + data);
		}
	}

	public void setFragmentViewContainer(ViewGroup fragmentViewContainer) {
		this.fragmentViewContainer = fragmentViewContainer;
	}

	public void setOnUrlRequestedListener(@Nullable final PrireRoWebView.WebViewPageListener onUrlRequestedListener) {
		if (getWebView() != null) {
			getWebView().setOnUrlRequestedListener(onUrlRequestedListener);
		}
	}

	protected void setUrl(String url) {
		this.url = url;
	}

	public void setWebViewActive() {
		if (getWebView() != null) {
			getWebView().setActive(true);
		}
	}

	public void setWebViewInactive() {
		if (getWebView() != null) {
			getWebView().setActive(false);
		}
	}

	/**
	 * Each call builds a new RenderValues, and the URL, header keys and header values are all
	 * rendered against that same instance.
	 */
	@Override
	public void setupViews() {

		RenderValues renderValues = new RenderValues();

		String renderedUrl = MustacheHelper.execute(getNavDoc().getUrl(), renderValues);

		Map<String, Object> fullRequestHeaders;
		final Map<String, String> renderedRequestHeaders;

		// Allow mustache substitutions in request headers
		final Map<String, Object> requestHeaders = getNavDoc().getRequestHeaders();
		fullRequestHeaders = requestHeaders;

		// Without headers in the document, null is passed to the pool instead of an empty map.
		if (fullRequestHeaders != null) {
			renderedRequestHeaders = new HashMap<>(fullRequestHeaders.size());

			for (Map.Entry<String, Object> header : fullRequestHeaders.entrySet()) {
				String key = MustacheHelper.execute(header.getKey(), renderValues);
				// Non-string header values go through String.valueOf, so a null value becomes the
				// text "null".
				String value = MustacheHelper.execute(String.valueOf(header.getValue()), renderValues);
				renderedRequestHeaders.put(key, value);
			}
		} else {
			renderedRequestHeaders = null;
		}

		final int containerResId = fragmentViewContainer != null ? fragmentViewContainer.getId() : R.id.nav_container;
		// The rendered URL, headers, cache flag and container id are all passed to the pool.
		final PrireRoWebView webView = mWebViewPool.getWebView(getFragment().getActivity(), renderedUrl,
				renderedRequestHeaders, shouldCache(), containerResId);
		this.setUrl(renderedUrl);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The pool's view reports back through this fragment, and onDestroyView clears this
		// listener.
		webView.setProgressListener(() -> navFragment.loadingFinished());
		webViewHolder.container.addView(webView);
		webViewHolder.webview = webView;
		// The fragment is told that loading has started only after the view is in the container
		// and stored in the holder.
		navFragment.loadingStarted(renderedUrl);

		setupToolBar();
	}

	/**
	 * Caching is on only when a nav document exists and asks for it.
	 */
	protected boolean shouldCache() {
		return getNavDoc() != null && getNavDoc().shouldCache();
	}

	@Override
	protected void themeViews() {
		super.themeViews();

		themeToolBar();
	}

	@Override public NavFragmentViewHolder getViewHolder() {
		return webViewHolder;
	}

	/**
	 * Holds the container that the pooled web view is added to; webview stays null until
	 * setupViews runs and again after onDestroyView.
	 */
	class WebViewHolder extends NavFragmentViewHolder {

		protected final ViewGroup container;
		@Nullable
		protected PrireRoWebView webview;

		public WebViewHolder(View view) {
			super(view);
			container = view.findViewById(R.id.webview_container);
		}
	}
}
