/*
 * Tests the download nav screen, UrlCacher and the web view screen. showDownload reads the sample
 * nav_download document, replaces its url with a temporary PDF from programmeFile, converts it to
 * a DownloadingNavDoc and shows it. The tests then wait until the file is in the media disk cache.
 * Two tests call UrlCacher directly: a listener that returns false makes the call throw with
 * nothing cached, and a source file rewritten after caching is cached again. The last test shows
 * nav_about and checks the web view it loads.
 */
package com.prirero.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.functions.CacheFileHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.fragments.WebViewNavFragment;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.DownloadingNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.prirero.android.metadata.Constants;
import com.prirero.android.ui.elements.PrireRoWebView;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

/** The download screen fetches its file, goes away and runs its events; the web screen loads its page in a web view. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAndWebScreensTest {

    @Test
    public void downloadScreenFetchesItsFileRemovesItselfAndRunsItsEvents() throws Exception {
        PrireRoEvent event = SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        File file = programmeFile();

        showDownload(event, activity, file.getAbsolutePath());
        // The wait covers both facts asserted below: the file is in the media cache and the
        // loading screen has been replaced.
        SampleEventFixture.waitFor(() -> UrlCacher.isFileCached(file.getAbsolutePath(), CacheFileHelper.CacheType.MEDIA.getDiskCache())
                && !(screen(activity) instanceof LoadingFragment));

        assertTrue(UrlCacher.isFileCached(file.getAbsolutePath(), CacheFileHelper.CacheType.MEDIA.getDiskCache()));
        assertFalse(screen(activity) instanceof LoadingFragment);
        // Its tap event opens the programme's document screen.
        SampleEventFixture.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(Constants.Tag.LOAD_PDF) != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Constants.Tag.LOAD_PDF) != null);
    }

    @Test
    public void downloadScreenFetchesAFileUrl() throws Exception {
        PrireRoEvent event = SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        // toURI gives a file: URL rather than a plain path, so this test covers the URL form. The
        // check at the assert below confirms the prefix.
        String url = programmeFile().toURI().toString();

        showDownload(event, activity, url);
        SampleEventFixture.waitFor(() -> UrlCacher.isFileCached(url, CacheFileHelper.CacheType.MEDIA.getDiskCache()));

        assertTrue(url, url.startsWith("file:"));
        assertTrue(UrlCacher.isFileCached(url, CacheFileHelper.CacheType.MEDIA.getDiskCache()));
    }

    @Test
    public void aDownloadStoppedByItsListenerLeavesNothingCached() throws Exception {
        SampleEventFixture.activateSampleEvent();
        String path = programmeFile().getAbsolutePath();

        try {
            // The listener receives the copied and total byte counts. Returning false stops the
            // copy, so getCachedFile must throw IOException and leave no cache entry for the path.
            UrlCacher.getCachedFile(path, (copied, total) -> false);
            fail("a stopped download gave a file");
        } catch (IOException expected) {
            assertFalse(UrlCacher.isFileCached(path, CacheFileHelper.CacheType.MEDIA.getDiskCache()));
        }
    }

    @Test
    public void aFileChangedSinceItWasCachedIsCachedAnew() throws Exception {
        SampleEventFixture.activateSampleEvent();
        File file = programmeFile();
        // The file is cached first and then overwritten. The second call must return the new
        // content, not the stale copy.
        UrlCacher.getCachedFile(file.getAbsolutePath());
        Files.write(file.toPath(), "%PDF-1.4 the new programme".getBytes("UTF-8"));

        File cached = UrlCacher.getCachedFile(file.getAbsolutePath());

        assertEquals("%PDF-1.4 the new programme", new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
    }

    @Test
    public void webScreenLoadsItsPageInAWebView() throws Exception {
        PrireRoEvent event = SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        NavDoc about = SampleEventFixture.navDoc(event, "nav_about");

        NavFragment.show(activity.getSupportFragmentManager(), about, true);
        SampleEventFixture.waitFor(() -> screen(activity) instanceof WebViewNavFragment && screen(activity).getView() != null);

        ViewGroup container = activity.findViewById(R.id.webview_container);
        assertEquals(1, container.getChildCount());
        PrireRoWebView webView = (PrireRoWebView) container.getChildAt(0);
        // The shadow's getLastLoadedUrl is the URL passed to loadUrl. The cast needs nav_about to
        // convert to a WebViewNavDoc.
        assertEquals(((com.prirero.android.models.navdoc.WebViewNavDoc) about).getUrl(), shadowOf(webView).getLastLoadedUrl());
        // The page is loading until the web view reports it finished.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_progressBar).getVisibility());
        // JavaScript must be enabled on the web view.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    /** A small PDF file, the programme the download screen fetches. */
    private static File programmeFile() throws Exception {
        // createTempFile gives a unique name on each call, so each test caches its own path.
        File file = File.createTempFile("programme", ".pdf");
        Files.write(file.toPath(), "%PDF-1.4 sample".getBytes("UTF-8"));
        return file;
    }

    /** Shows the sample's download screen with the given url. */
    private static void showDownload(PrireRoEvent event, PrireRoActivity activity, String url) throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> doc = event.getEventDatabase().get(Map.class, "nav_download");
        doc.put("url", url);
        // convertValue maps the edited document map onto a DownloadingNavDoc, so the new url is
        // used in place of the stored one.
        NavFragment.show(activity.getSupportFragmentManager(), ObjectMapperFactory.getObjectMapper().convertValue(doc, DownloadingNavDoc.class), false);
    }

    /**
     * Returns the fragment currently in the activity container, or null when it is empty.
     */
    private static Fragment screen(PrireRoActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_container);
    }
}
