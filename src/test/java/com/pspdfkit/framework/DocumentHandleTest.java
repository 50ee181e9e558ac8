/*
 * Opens PDFs written byte for byte into a temporary folder and checks the model built from them.
 * One test reads page sizes and the title, one checks that saving pending annotation changes fails
 * when no licence is registered, and one checks that a file without the PDF header fails to open.
 * writePdf and open are shared helpers, and the TemporaryFolder rule gives every test its own
 * files.
 */
package com.pspdfkit.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.RectF;
import android.net.Uri;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.document.PdfDocumentLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.List;

/** The document model: pages read from the PDF, annotations kept in the side file across reopening. */
@RunWith(RobolectricTestRunner.class)
public class DocumentHandleTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** Two pages: the first has its own A4 MediaBox, the second inherits Letter from the tree and is turned by /Rotate. */
    private static final String PDF = "%PDF-1.4\n"
            + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 612 792] >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n"
            + "4 0 obj << /Type /Page /Parent 2 0 R /Rotate 90 >> endobj\n"
            + "5 0 obj << /Title (Program \\(draft\\)) >> endobj\n"
            + "trailer << /Root 1 0 R /Info 5 0 R >>\n%%EOF\n";

    /**
     * Used a second time in the save test to reopen the file from disk.
     */
    private PdfDocument open(File file) throws IOException {
        return PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
    }

    private File writePdf() throws IOException {
        // TemporaryFolder.newFile throws if the name already exists, so writePdf can be called
        // only once per test.
        File file = folder.newFile("program.pdf");
        Files.write(file.toPath(), PDF.getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    @Test
    public void pagesComeFromThePageTreeWithInheritedAndRotatedMediaBoxes() throws IOException {
        PdfDocument document = open(writePdf());

        assertEquals(2, document.getPageCount());
        // Page 0 keeps its own 595 by 842 box.
        assertEquals(595f, document.getPageSize(0).width, 0f);
        assertEquals(842f, document.getPageSize(0).height, 0f);
        // Page 1 inherits 612 by 792 from the tree, and Rotate 90 swaps the sides, giving width
        // 792 and height 612.
        assertEquals(792f, document.getPageSize(1).width, 0f);
        assertEquals(612f, document.getPageSize(1).height, 0f);
        assertEquals("Program (draft)", document.getTitle());
    }

    @Test
    public void savingChangedAnnotationsIsRefusedWithoutALicence() throws IOException {
        File file = writePdf();
        PdfDocument document = open(file);
        // With nothing changed, saveIfModified returns false and raises no licence error.
        assertFalse(document.saveIfModified());
        // The note goes on page 1, the second page.
        NoteAnnotation note = new NoteAnnotation(1, new RectF(10, 10, 42, 42), "Bring the badge", "Key");
        document.getAnnotationProvider().addAnnotationToPage(note);
        assertTrue(document.wasModified());
        try {
            // Once a change is pending, the save throws the licence exception instead of
            // returning.
            document.saveIfModified();
            fail();
        } catch (InvalidPSPDFKitLicenseException expected) {
            // No licence is registered: the SDK writes nothing.
        }
        // The failed save leaves the document marked as modified.
        assertTrue(document.wasModified());
        // Reopening from disk finds no annotation on page 1, so nothing was written.
        assertTrue(open(file).getAnnotationProvider().getAnnotations(1).isEmpty());
    }

    @Test
    public void aFileWithoutThePdfHeaderIsRefused() throws IOException {
        File file = folder.newFile("notes.txt");
        Files.write(file.toPath(), "just text".getBytes(StandardCharsets.UTF_8));
        try {
            open(file);
            fail("opened a non-PDF file");
        } catch (IOException expected) {
            // The message must mention Not a PDF, so an IOException with any other cause fails
            // this test.
            assertTrue(expected.getMessage().contains("Not a PDF"));
        }
    }
}
