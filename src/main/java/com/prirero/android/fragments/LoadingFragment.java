package com.prirero.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.prirero.android.R;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.navdoc.DownloadingNavDoc;
import com.prirero.android.ui.views.LoadingFragmentView;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.RenderValues;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Download screen ("downloading_nav"): fetches the document's file into the media cache through
 * UrlCacher, shows the progress, and when the file is there runs the document's tap events (with
 * "file" and "url") and removes itself. Cancel stops the copy and removes the screen.
 */
public class LoadingFragment extends NavFragment<DownloadingNavDoc, LoadingFragmentView>
        implements UrlCacher.LoadingStatusReceiver {

    private static final String TAG = LoadingFragment.class.getSimpleName();
    static final int DOWNLOAD_FAILED_ERROR_CODE = 1470;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AtomicBoolean cancellationTracker = new AtomicBoolean();
    private LoadingFragmentView view;
    private String url;
    private boolean started;

    /** The cache reports no sizes while it copies, so the progress has no end to show. */
    public boolean isIndeterminate() {
        return true;
    }

    public String getLoadingTitle() {
        return getTrHelper().find(getNavDoc().getLoadingTitle());
    }

    public void requestDownloadingCancellation() {
        cancellationTracker.set(true);
    }

    /** Leaves the screen: pops it when it is on the back stack, else removes it. */
    public void removeSelf() {
        if (!isAdded()) {
            return;
        }
        final FragmentManager fragmentManager = getParentFragmentManager();
        final String name = getNavDoc().getId();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            if (name != null && name.equals(fragmentManager.getBackStackEntryAt(i).getName())) {
                fragmentManager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
        }
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup contentView = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_downloading_nav);
        view = new LoadingFragmentView(this, getNavDoc(), contentView);
        view.setupViews();
        if (!started) {
            started = true;
            startDownload();
        }
        return view.getView();
    }

    private void startDownload() {
        url = MustacheHelper.execute(getNavDoc().getUrl(), new RenderValues());
        if (TextUtils.isEmpty(url)) {
            onDownloadFailed(new IllegalStateException("No url to download in " + getNavDoc()));
            return;
        }
        final UrlCacher.LoadingStatusDispatcher<UrlCacher.LoadingStatusReceiver> dispatcher =
                UrlCacher.getCacheTaskTracker().getLoadingDispatcher(url, this);
        trackDsLoadStart();
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) throws Exception {
                return UrlCacher.getCachedFile(url, dispatcher);
            }

            @Override
            protected void onSuccess(File file) {
                UrlCacher.getCacheTaskTracker().removeDispatcher(url);
                trackDsLoadFinished();
                if (dispatcher.isCancellationRequested()) {
                    return;
                }
                // The screen's removal is queued before the events run, so that a screen they open
                // is not popped with it.
                dispatcher.onLoadingComplete();
                onDownloaded(file);
            }

            @Override
            protected void onError(Throwable throwable) {
                UrlCacher.getCacheTaskTracker().removeDispatcher(url);
                if (!dispatcher.isCancellationRequested()) {
                    onDownloadFailed(throwable);
                }
            }
        }.execute();
    }

    private void onDownloaded(File file) {
        final RenderValues values = new RenderValues();
        values.put("file", file.getAbsolutePath());
        values.put("url", url);
        executeEvents(getNavDoc().getNavEventSpecs(), NavEvent.NavEventType.Tap, values);
    }

    private void onDownloadFailed(Throwable throwable) {
        PrireRoLog.w(TAG, "Download failed: " + url, throwable);
        ErrorUiNotifier.showDialog(DOWNLOAD_FAILED_ERROR_CODE, "general.operation_failed");
        removeSelf();
    }

    // UrlCacher.LoadingStatusReceiver: progress arrives on the loading thread.

    @Override
    public void setCancellationTracker(AtomicBoolean cancellationTracker) {
        this.cancellationTracker = cancellationTracker;
    }

    @Override
    public void onBytesLoaded(int bytesLoaded, int totalBytes) {
        mainHandler.post(() -> {
            if (view != null && totalBytes > 0) {
                view.setProgress((int) (100L * bytesLoaded / totalBytes));
                view.setTextProgress(bytesLoaded, totalBytes);
            }
        });
    }

    /** The file is there: the screen goes away. */
    @Override
    public boolean onLoadingComplete() {
        removeSelf();
        return true;
    }
}
