/*
 * Writes a one-page PDF into a temporary folder, opens it and adds two notes that both start with
 * empty contents. The test then attaches a PdfFragment to an activity and builds an
 * AnnotationEditorPresenter over a DocumentView, that fragment and a NoteStateStore. Each note's
 * editor dialog is driven through its buttons: the first is cancelled while still empty, and the
 * second is given text and confirmed. Between the steps the main looper is drained so that posted
 * work runs. The assertions expect one stored snapshot, only the written note left on page 0, and
 * its contents set from the dialog.
 */
package com.pspdfkit.framework.views.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.framework.NoteStateStore;
import com.pspdfkit.ui.PdfFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A note left empty in its editor is taken off the page, its snapshot kept; a written note keeps its text. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationEditorPresenterTest {
    /**
     * Gives each run a fresh directory for the PDF file and deletes it afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A single page whose MediaBox is 600 by 800 is enough to hold both notes.
     */
    private static final String PDF = "%PDF-1.4\n"
            + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 600 800] >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    @Test
    public void anEmptyNoteCancelledInItsEditorIsRemovedAndAWrittenOneKept() throws Exception {
        File file = folder.newFile("notes.pdf");
        // ISO-8859-1 writes each character of the PDF text as exactly one byte.
        Files.write(file.toPath(), PDF.getBytes(StandardCharsets.ISO_8859_1));
        PdfDocument document = PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
        NoteAnnotation empty = new NoteAnnotation(0, new RectF(10, 40, 40, 10), "", null);
        // Placed beside the first note, from x 50 to 80, with the same vertical extent.
        NoteAnnotation written = new NoteAnnotation(0, new RectF(50, 40, 80, 10), "", null);
        document.getAnnotationProvider().addAnnotationToPage(empty);
        document.getAnnotationProvider().addAnnotationToPage(written);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        PdfFragment fragment = new PdfFragment();
        fragment.setDocument(document);
        // commitNow attaches the fragment synchronously, so it is part of the activity before the
        // presenter is built around it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        DocumentView documentView = new DocumentView(activity);
        documentView.setDocument(document);
        NoteStateStore store = new NoteStateStore();
        AnnotationEditorPresenter presenter = new AnnotationEditorPresenter(documentView, fragment, store);

        presenter.showEditor(empty, false);
        // The negative button of the empty note's dialog is pressed without any text being typed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Draining the main looper lets any work the dialog posted run before the second editor
        // opens.
        shadowOf(Looper.getMainLooper()).idle();
        presenter.showEditor(written, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(dialog).getView()).setText("Meet at the stand");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the cancelled empty note is expected to leave a snapshot in the store.
        assertEquals(1, store.getSnapshots().size());
        assertTrue(document.getAnnotationProvider().getAnnotations(0).contains(written));
        // The empty note is gone, so the written note is the only annotation left on page 0.
        assertEquals(1, document.getAnnotationProvider().getAnnotations(0).size());
        assertEquals("Meet at the stand", written.getContents());
    }
}
