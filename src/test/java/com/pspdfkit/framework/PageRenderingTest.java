/*
 * Renders the one-page test PDF in two ways: as a bookmark thumbnail through BookmarkDataSource,
 * and as a page view inside a document view shown in a Robolectric activity. Rendering finishes
 * asynchronously, so the page tests poll a condition with waitFor before checking the page view's
 * render mode and layer state. waitFor idles the main looper every 20 ms for up to ten seconds.
 * The last test simulates a low-resolution render that arrives after the view was recycled, and
 * checks that binding again starts from nothing.
 */
package com.pspdfkit.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageView;
import com.pspdfkit.utils.Size;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Page images: bookmark thumbnails fitted into their box, and a page's low-resolution image followed by its tiles. */
@RunWith(RobolectricTestRunner.class)
public class PageRenderingTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The page's 600 by 800 media box is what the thumbnail sizes below are worked out from.
     */
    private static final String PDF = "%PDF-1.4\n"
            + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 600 800] >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    /**
     * The file name is fixed, so each test may open the document only once.
     */
    private DocumentHandle open() throws IOException {
        File file = folder.newFile("page.pdf");
        Files.write(file.toPath(), PDF.getBytes(StandardCharsets.ISO_8859_1));
        return (DocumentHandle) PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
    }

    @Test
    public void bookmarkThumbnailKeepsThePageShapeInsideItsBox() throws Exception {
        BookmarkDataSource source = new BookmarkDataSource(open(), RuntimeEnvironment.getApplication(), new PdfConfiguration.Builder().build());

        // Fitting 600 by 800 into a 120 by 120 box scales by 120 / 800 = 0.15, which gives 90 by
        // 120.
        Bitmap thumbnail = source.renderThumbnail(new Bookmark("Start", 0), new Size(120, 120)).blockingGet();

        assertEquals(90, thumbnail.getWidth());
        assertEquals(120, thumbnail.getHeight());
        // A bookmark with no page index is expected to yield null and no thumbnail.
        assertNull(source.renderThumbnail(new Bookmark("No page", null), new Size(120, 120)).blockingGet());
    }

    @Test
    public void aShownPageGetsItsLowResImageAndThenItsTiles() throws Exception {
        DocumentView documentView = showDocument();
        PageView page = documentView.getPageLayout(0).getPageView();

        // After waiting for the detail tiles, the page is still expected to report LowRes as its
        // render mode.
        waitFor(() -> page.isLayerReady(PageView.Layer.Detail));

        assertEquals(PageView.RenderMode.LowRes, page.getRenderMode());
        assertTrue(page.isLayerReady(PageView.Layer.Detail));
    }

    @Test
    public void aPageBoundAgainAfterALateLowResRenderStartsUnrendered() throws Exception {
        DocumentView documentView = showDocument();
        PageView page = documentView.getPageLayout(0).getPageView();
        waitFor(() -> page.isLayerReady(PageView.Layer.LowRes));

        page.recycle();
        // A low-resolution render that finishes after the recycle.
        page.setRenderMode(PageView.RenderMode.LowRes);
        // Binding again must clear both the stale render mode and the low-resolution layer.
        page.bind(documentView.getPageLayout(0).getState());

        assertEquals(PageView.RenderMode.None, page.getRenderMode());
        assertFalse(page.isLayerReady(PageView.Layer.LowRes));
    }

    /** The test document in a document view, shown in an activity. */
    private DocumentView showDocument() throws IOException {
        // The view is set as the activity's content before the document is handed to it.
        Activity activity = Robolectric.setupActivity(Activity.class);
        DocumentView documentView = new DocumentView(activity);
        activity.setContentView(documentView);
        documentView.setDocument(open());
        return documentView;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each pause, so a condition that is already true returns
        // at once; a timeout throws nothing, and the caller's assertions report the failure.
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
