/*
 * Starts a redaction of an opened PDF from an activity that already hosts a PDF viewer fragment,
 * then checks the result the user sees. The work finishes asynchronously, so the test waits until
 * a toast appears. It then expects the redaction-failed message and no fragment left under the
 * processor's tag. waitFor idles the main looper every 20 ms for up to five seconds.
 */
package com.pspdfkit.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.pspdfkit.R;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.ui.PdfUiFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Applying redactions needs the native engine: the viewer is told it failed, and the processing fragment goes away. */
@RunWith(RobolectricTestRunner.class)
public class RedactionTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A minimal one-page PDF, written to the temporary folder as the document to redact.
     */
    private static final String PDF = "%PDF-1.4\n"
            + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 600 800] >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    @Test
    public void redactingInPlaceIsRefusedAndReportedInTheViewer() throws Exception {
        File file = folder.newFile("secret.pdf");
        Files.write(file.toPath(), PDF.getBytes(StandardCharsets.ISO_8859_1));
        DocumentHandle document = (DocumentHandle) PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
        // The activity is fully set up before the viewer fragment is added under the tag "viewer".
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow puts the viewer in place before the redaction starts, so it already exists
        // when the redaction reports back.
        activity.getSupportFragmentManager().beginTransaction().add(new PdfUiFragment(), "viewer").commitNow();

        RedactionProcessorFragment.Companion.startRedactionWithDefaults(activity, document);
        // Any toast counts as the sign that processing has ended, so the check on its text comes
        // after the wait.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pspdf__redaction_failed), ShadowToast.getTextOfLatestToast());
        // Once the failure is reported, no fragment is expected under the processor's tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RedactionProcessorFragment"));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Returns once the condition holds or time runs out; a timeout throws nothing, so the
        // assertions that follow report it.
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
