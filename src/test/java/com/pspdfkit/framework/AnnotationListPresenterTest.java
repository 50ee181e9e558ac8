/*
 * Drives AnnotationListPresenter against a two-page document written into a temporary folder and
 * checks what ends up in its AnnotationListAdapter. setUp adds five annotations, each covering a
 * filtering case, then wires the presenter with the NOTE and HIGHLIGHT types, the adapter, and a
 * callback that records every loading flag. reload fills the adapter asynchronously, so the tests
 * poll with await, idling the main looper, until loading ends. After removeItem the adapter
 * changes at once, while the document's deletion is awaited separately.
 */
package com.pspdfkit.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The annotation list: loading a document's listed, visible annotations, and removing one. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationListPresenterTest {
    /**
     * The rule gives each test a fresh folder and deletes it afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private PdfDocument document;
    private NoteAnnotation note;
    private HighlightAnnotation highlight;
    private AnnotationListAdapter adapter;
    /**
     * Every loading flag passed to the presenter's callback, in order; a finished reload is taken
     * to be more than one entry with false last.
     */
    private final List<Boolean> loadingStates = new ArrayList<>();
    private AnnotationListPresenter presenter;

    @Before
    public void setUp() throws Exception {
        File file = folder.newFile("doc.pdf");
        // A minimal page tree with two pages, enough for annotations on page 0 and page 1.
        // ISO-8859-1 writes each character as a single byte.
        Files.write(file.toPath(), ("%PDF-1.4\n1 0 obj << /Type /Pages /Kids [2 0 R 3 0 R] /Count 2 >> endobj\n"
                + "2 0 obj << /Type /Page /Parent 1 0 R >> endobj\n3 0 obj << /Type /Page /Parent 1 0 R >> endobj\n%%EOF\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        document = PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(file));

        note = new NoteAnnotation(0, new RectF(0, 0, 20, 20), "Agenda", null);
        highlight = new HighlightAnnotation(0, Collections.singletonList(new RectF(0, 30, 100, 40)));
        // hidden is a listed type but flagged HIDDEN, reply answers note, and the ink sits on page
        // 1 and is not a listed type. All three must be left out, leaving only note and highlight.
        NoteAnnotation hidden = new NoteAnnotation(0, new RectF(0, 50, 20, 70), "Hidden", null);
        hidden.setFlags(EnumSet.of(AnnotationFlags.HIDDEN));
        NoteAnnotation reply = new NoteAnnotation(0, new RectF(0, 0, 20, 20), "Reply", null);
        reply.setInReplyTo(note);
        // highlight is added after note and is expected first, matching the topmost-first order
        // named in the first test.
        for (Annotation a : new Annotation[]{note, highlight, hidden, reply, new InkAnnotation(1)}) {
            document.getAnnotationProvider().addAnnotationToPage(a);
        }

        adapter = new AnnotationListAdapter(RuntimeEnvironment.getApplication());
        // Only NOTE and HIGHLIGHT are listed. The callback ignores the items and keeps only the
        // loading flag.
        presenter = new AnnotationListPresenter(EnumSet.of(AnnotationType.NOTE, AnnotationType.HIGHLIGHT), adapter,
                (items, loading) -> loadingStates.add(loading));
        presenter.setDocument(document);
        presenter.setConfiguration(new PdfConfiguration.Builder().build());
    }

    /**
     * Tries up to 500 times, idling the main looper and then sleeping 10 ms on each pass, so the
     * sleeps alone add up to about 5 seconds. It then checks the condition once more, so a
     * condition that never holds fails with the message timed out.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Unwraps the change-state items into their annotations, keeping adapter order.
     */
    private List<Annotation> listed() {
        List<Annotation> annotations = new ArrayList<>();
        for (AnnotationChangeState item : adapter.getItems()) annotations.add(item.getAnnotation());
        return annotations;
    }

    @Test
    public void reloadListsVisibleNonReplyAnnotationsOfTheListedTypesTopmostFirst() throws InterruptedException {
        presenter.reload();
        // Waits until loading has been reported more than once and the last report is false, which
        // marks the end of the reload.
        await(() -> loadingStates.size() > 1 && !loadingStates.get(loadingStates.size() - 1));

        List<Annotation> expected = new ArrayList<>();
        expected.add(highlight);
        expected.add(note);
        assertEquals(expected, listed());
        assertFalse(adapter.isLoading());
    }

    @Test
    public void removingAnItemDeletesItsAnnotationFromTheDocument() throws InterruptedException {
        presenter.reload();
        // Both annotations must be listed before one is removed.
        await(() -> adapter.getItems().size() == 2 && !adapter.isLoading());

        // Item 0 is highlight, per the order asserted in the first test.
        presenter.removeItem(adapter.getItems().get(0));

        assertEquals(Collections.singletonList(note), listed());
        // The deletion from the document is polled for, because it may finish after removeItem has
        // returned.
        await(() -> !document.getAnnotationProvider().getAnnotations(0).contains(highlight));
    }

    @Test
    public void aLockedFormFieldIsNeitherResetNorMoved() {
        // A widget flagged LOCKED; its field's value is set after the form element is built, and
        // the assertions check that value.
        com.pspdfkit.annotations.WidgetAnnotation widget = new com.pspdfkit.annotations.WidgetAnnotation(0, new RectF(0, 0, 50, 20));
        widget.setFlags(EnumSet.of(AnnotationFlags.LOCKED));
        com.pspdfkit.forms.FormField field = new com.pspdfkit.forms.FormField("name", "");
        com.pspdfkit.forms.FormElement element = new com.pspdfkit.forms.FormElement(field, widget, false);
        field.setValue("Ada");
        AnnotationChangeState.FormElementItem item = new AnnotationChangeState.FormElementItem(widget, element, true);

        // For a locked widget, removeItem must leave the field's value as Ada.
        presenter.removeItem(item);

        assertEquals("Ada", field.getValue());
        // Locking also makes the item non-reorderable under a default configuration.
        assertFalse(item.isReorderable(new PdfConfiguration.Builder().build()));
    }
}
