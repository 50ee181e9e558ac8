/*
 * Opens a one-page PDF, registers a listener with an AnnotationListenerDispatcher and then gives
 * the dispatcher the document. A note is added through the annotation provider's async call and
 * awaited on the test thread. Right after that the listener must have heard nothing. Only once the
 * main looper has been drained may it record the note's text, tagged with the thread it ran on.
 * This shows that creation events reach the listener as work posted to the main looper rather than
 * as direct calls from the adding thread.
 */
package com.pspdfkit.framework.views.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;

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
import java.util.List;

/** An annotation added off the main thread reaches the UI listeners on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationListenerDispatcherTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private static final String PDF = "%PDF-1.4\n"
            + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 600 800] >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    @Test
    public void anAnnotationAddedInTheBackgroundIsReportedOnTheMainThread() throws Exception {
        File file = folder.newFile("doc.pdf");
        Files.write(file.toPath(), PDF.getBytes(StandardCharsets.ISO_8859_1));
        PdfDocument document = PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
        List<String> heard = new ArrayList<>();
        AnnotationListenerDispatcher dispatcher = new AnnotationListenerDispatcher();
        dispatcher.addOnAnnotationUpdatedListener(new AnnotationProvider.OnAnnotationUpdatedListener() {
            @Override
            public void onAnnotationCreated(@NonNull Annotation annotation) {
                // Tags each event with whether it arrived on the main looper, so one string checks
                // both the annotation's contents and the thread it was delivered on.
                heard.add(annotation.getContents() + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere"));
            }

            // Only creation is under test; the other callbacks are deliberately left empty.
            @Override
            public void onAnnotationUpdated(@NonNull Annotation annotation) {
            }

            @Override
            public void onAnnotationRemoved(@NonNull Annotation annotation) {
            }

            @Override
            public void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder, @NonNull List<Annotation> newOrder) {
            }
        });
        // The listener is registered before the document is set, so it is already in place when
        // the note is added.
        dispatcher.setDocument(document);

        // blockingAwait holds the test thread until the add has completed, so any callback the
        // listener still lacks must be waiting in a queue.
        document.getAnnotationProvider().addAnnotationToPageAsync(new NoteAnnotation(0, new RectF(10, 40, 40, 10), "Hello", null)).blockingAwait();
        // The add is finished but the main looper has not run, so nothing may have been delivered
        // yet.
        assertTrue(heard.isEmpty());
        // Running the main looper's queued tasks is what delivers the event.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one event: the note's contents "Hello" followed by " on main".
        assertEquals(List.of("Hello on main"), heard);
    }
}
