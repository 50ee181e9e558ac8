/*
 * Runs the PDF viewer fragment under Robolectric against a real one-page sample PDF and checks its
 * behaviour from the outside. Each test calls open() with a nav doc JSON, then drives the viewer
 * through toolbar menu items, view clicks, Back presses, synthetic taps and activity lifecycle
 * changes, and asserts on view visibility, started intents and stored annotations. The tests share
 * two fields: the event that open() makes active, which stored() reads annotations from, and the
 * activity controller. Because fragment transactions and touch handling post work to the main
 * looper, each step that queues work is followed by idle() or waitFor().
 */
package com.prirero.android.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.pdf.showpdf.ShowPdfFragment;
import com.prirero.android.prirero.android.metadata.Constants;
import com.prirero.android.utils.ObjectMapperFactory;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.framework.views.document.DocumentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;

/** The viewer screen of a document nav doc: toolbar from the nav doc, panels, annotating, sharing, Back. */
@RunWith(RobolectricTestRunner.class)
public class ShowPdfViewerTest {

    /**
     * Set by open(); stored() reads the annotations back from this event's device database.
     */
    private PrireRoEvent event;
    /**
     * Built in open(); tests use it to reach the activity and to pause, stop or recreate it.
     */
    private ActivityController<PrireRoActivity> controller;

    /**
     * Each nav doc flag must show up in the UI. Here text_search and text_annotations show the
     * search and edit items, and file_sharing false hides share. With page_bar false, both the
     * grid item and the thumbnail bar are expected hidden, and portrait_only locks the activity to
     * portrait.
     */
    @Test
    public void toolbarAndPageBarFollowTheNavDoc() throws Exception {
        ShowPdfFragment viewer = open("{\"_id\":\"nav_programme\",\"type\":\"document_nav\",\"title\":\"Programme\",\"text_search\":true,"
                + "\"file_sharing\":false,\"live_slides\":true,\"text_annotations\":true,\"portrait_only\":true,\"page_bar\":false}");
        Toolbar toolbar = viewer.requireView().findViewById(R.id.pdf_toolbar);

        assertEquals("Programme", toolbar.getTitle().toString());
        assertTrue(toolbar.getMenu().findItem(R.id.pdf_menu_search).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.pdf_menu_edit).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.pdf_menu_share).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.pdf_menu_grid).isVisible());
        assertEquals(View.GONE, viewer.requireView().findViewById(R.id.pdf_thumbnail_bar).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
    }

    /**
     * Opening the search panel while the grid is open must close the grid. The first Back only
     * closes the open panel and leaves the fragment in place. The second Back pops the back stack
     * entry that open() added, which removes the fragment.
     */
    @Test
    public void panelsOpenOneAtATimeAndBackClosesThemBeforeLeaving() throws Exception {
        ShowPdfFragment viewer = open("{\"_id\":\"nav_programme\",\"type\":\"document_nav\",\"text_search\":true}");
        Toolbar toolbar = viewer.requireView().findViewById(R.id.pdf_toolbar);

        toolbar.getMenu().performIdentifierAction(R.id.pdf_menu_grid, 0);
        assertEquals(View.VISIBLE, viewer.requireView().findViewById(R.id.pdf_grid_view).getVisibility());
        toolbar.getMenu().performIdentifierAction(R.id.pdf_menu_search, 0);
        assertEquals(View.GONE, viewer.requireView().findViewById(R.id.pdf_grid_view).getVisibility());
        assertEquals(View.VISIBLE, viewer.requireView().findViewById(R.id.pdf_search_view).getVisibility());

        controller.get().onBackPressed();
        idle();
        assertEquals(View.GONE, viewer.requireView().findViewById(R.id.pdf_search_view).getVisibility());
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(Constants.Tag.PDF_FRAGMENT));
        controller.get().onBackPressed();
        idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(Constants.Tag.PDF_FRAGMENT));
    }

    /**
     * One tap on the page hides the toolbar and a second tap brings it back. In edit mode the
     * highlight tool starts disabled. With the note tool selected, a tap adds exactly one NOTE
     * annotation to the in-memory document. The annotation only has to reach the event database
     * after the activity is paused and stopped, and it may get there asynchronously.
     */
    @Test
    public void aNoteTappedOnThePageIsStoredWithTheAppWhenTheViewerStops() throws Exception {
        ShowPdfFragment viewer = open("{\"_id\":\"nav_programme\",\"type\":\"document_nav\",\"text_annotations\":true}");
        Toolbar toolbar = viewer.requireView().findViewById(R.id.pdf_toolbar);
        tapPage(viewer, 20);
        assertEquals(View.GONE, toolbar.getVisibility());
        tapPage(viewer, 20);
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        toolbar.getMenu().performIdentifierAction(R.id.pdf_menu_edit, 0);
        assertEquals(View.VISIBLE, viewer.requireView().findViewById(R.id.pdf_creation_view).getVisibility());
        assertFalse(viewer.requireView().findViewById(R.id.pdf_create_highlight).isEnabled());
        viewer.requireView().findViewById(R.id.pdf_create_note).performClick();
        assertTrue(viewer.requireView().findViewById(R.id.pdf_create_note).isSelected());
        tapPage(viewer, 20);
        PdfDocument document = viewer.getPdfFragment().getDocument();
        List<Annotation> notes = document.getAnnotationProvider().getAllAnnotationsOfType(EnumSet.of(AnnotationType.NOTE));
        assertEquals(1, notes.size());
        viewer.requireView().findViewById(R.id.pdf_create_done).performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        // Stopping is what triggers storing. waitFor() gives up silently after its timeout, so the
        // assertion on the next line is what reports a failure.
        controller.pause().stop();
        waitFor(() -> stored() == 1);
        assertEquals(1, stored());
    }

    /**
     * Back while a creation tool is selected must leave edit mode entirely. The toolbar returns,
     * the note tool is deselected, and a later tap on page 0 adds no annotation.
     */
    @Test
    public void backAfterChoosingAToolGivesTheToolbarBackWithNoToolActive() throws Exception {
        ShowPdfFragment viewer = open("{\"_id\":\"nav_back\",\"type\":\"document_nav\",\"text_annotations\":true}");
        Toolbar toolbar = viewer.requireView().findViewById(R.id.pdf_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.pdf_menu_edit, 0);
        viewer.requireView().findViewById(R.id.pdf_create_note).performClick();

        controller.get().onBackPressed();
        idle();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertFalse(viewer.requireView().findViewById(R.id.pdf_create_note).isSelected());
        tapPage(viewer, 20);
        assertTrue(viewer.getPdfFragment().getDocument().getAnnotationProvider().getAnnotations(0).isEmpty());
    }

    /**
     * Share must start a chooser that wraps an ACTION_SEND. The subject comes from the nav doc
     * title, and the stream is a file provider URI whose path matches the cache file that open()
     * writes.
     */
    @Test
    public void shareOffersThePdfFileUnderTheDocumentTitle() throws Exception {
        ShowPdfFragment viewer = open("{\"_id\":\"nav_programme\",\"type\":\"document_nav\",\"title\":\"Programme\",\"file_sharing\":true}");
        Toolbar toolbar = viewer.requireView().findViewById(R.id.pdf_toolbar);

        toolbar.getMenu().performIdentifierAction(R.id.pdf_menu_share, 0);

        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Programme", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.prirero.android.fileprovider/pdf/nav_programme/viewer.pdf", shared.toString());
    }

    /**
     * After recreation the activity holds a new fragment instance, so it is looked up by tag again
     * on each call. The document then loads afresh, which waitFor() polls for. The grid panel that
     * was open before recreation must be visible again.
     */
    @Test
    public void anOpenPageGridIsOpenAgainAfterTheScreenIsRecreated() throws Exception {
        ShowPdfFragment viewer = open("{\"_id\":\"nav_programme\",\"type\":\"document_nav\"}");
        ((Toolbar) viewer.requireView().findViewById(R.id.pdf_toolbar)).getMenu().performIdentifierAction(R.id.pdf_menu_grid, 0);

        controller.recreate();
        idle();
        Callable<ShowPdfFragment> recreated = () -> (ShowPdfFragment) controller.get().getSupportFragmentManager().findFragmentByTag(Constants.Tag.PDF_FRAGMENT);
        waitFor(() -> recreated.call().getPdfFragment().getDocument() != null);

        assertEquals(1, recreated.call().getPdfFragment().getDocument().getPageCount());
        assertEquals(View.VISIBLE, recreated.call().requireView().findViewById(R.id.pdf_grid_view).getVisibility());
    }

    /**
     * Builds the whole setup for one test. It registers an event and makes it the app's active
     * event, parses the nav doc with the app's ObjectMapper, and copies sample.pdf (loaded
     * relative to LocalServer's package) into the cache path that the share URI expects. It then
     * loads the document synchronously, starts the activity, and adds the viewer under the PDF
     * fragment tag. The file path is fixed regardless of the nav doc id.
     */
    private ShowPdfFragment open(String navJson) throws Exception {
        EventInfo info = new EventInfo();
        info.setEventId("E-viewer");
        info.setPersonId("P-viewer");
        event = new PrireRoEvent("CODE-VIEWER", "https://node.example", info);
        MeDoc.getMeDocSync().addEvent(event);
        ((PrireRoApplication) RuntimeEnvironment.getApplication()).setActiveEvent(event);
        DocumentNavDoc navDoc = ObjectMapperFactory.getObjectMapper().readValue(navJson, DocumentNavDoc.class);

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pdf/nav_programme/viewer.pdf");
        file.getParentFile().mkdirs();
        try (InputStream in = localserver.LocalServer.class.getResourceAsStream("sample.pdf")) {
            // REPLACE_EXISTING lets every test overwrite the file left by an earlier one.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PdfDocument document = PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
        // setup() takes the activity through create, start and resume, so the fragment is added to
        // a live activity.
        controller = Robolectric.buildActivity(PrireRoActivity.class).setup();
        ShowPdfFragment viewer = ShowPdfFragment.newInstance(navDoc, document);
        // addToBackStack is what lets the second Back press in the panels test remove the viewer.
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_container, viewer, Constants.Tag.PDF_FRAGMENT).addToBackStack(null).commit();
        // commit() only schedules the transaction, and idling runs it so that requireView() works
        // in the caller.
        idle();
        return viewer;
    }

    /**
     * Number of annotations stored for nav_programme in the event's database. Any exception, such
     * as the annotations document not existing yet, counts as 0, so waitFor() can keep polling
     * instead of failing.
     */
    private int stored() {
        try {
            return event.getDeviceDatabase().get(AnnotationsDocument.class, AnnotationsDocument.idFor("nav_programme")).getAnnotations().size();
        } catch (Exception e) {
            return 0;
        }
    }

    /** A tap at (at, at) on the first page. */
    static void tapPage(ShowPdfFragment viewer, float at) {
        // The DocumentView is taken to be the first child of the PDF fragment's root view.
        // Coordinates are local to the first page's layout view.
        DocumentView pages = (DocumentView) ((android.view.ViewGroup) viewer.getPdfFragment().requireView()).getChildAt(0);
        View page = pages.getPageLayout(0);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same time and position form a single tap with no movement.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at, at, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at, at, 0));
        // Runs whatever the tap posted before the caller asserts.
        idle();
    }

    /**
     * Runs every task queued on the main looper, such as transactions, Back handling and posted
     * view updates, without advancing the clock past them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls the condition every 20 ms for up to 5 seconds, idling the main looper between polls so
     * that results posted from background work get delivered. It returns on timeout without
     * throwing, leaving the verdict to the caller's assertions.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }
}
