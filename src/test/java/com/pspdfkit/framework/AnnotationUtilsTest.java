/*
 * Exercises AnnotationUtils' per-type and per-tool lookups (labels, icons, tool and variant,
 * default colours) and its property setters. It then tests MarkupAnnotationUtils' search for an
 * existing markup that a new selection should be merged into. Most cases use annotations built in
 * memory; only the markup test writes a one-page PDF into the temporary folder and opens it. Each
 * setter returns whether the property exists on the annotation's type, and true comes with the
 * value actually changed.
 */
package com.pspdfkit.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.RedactionAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** AnnotationUtils' lookups and setters, which switch on the ordinals of AnnotationType and AnnotationTool; markup lookup and merging. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationUtilsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The Robolectric application, used to read the SDK's string, drawable and colour resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void labelsUseContentsElseTheTypeNameWithTheInkLineCount() {
        InkAnnotation ink = new InkAnnotation(0);
        // Two lines of one point each; the label counts lines, not points.
        ink.setLines(Arrays.asList(Collections.singletonList(new PointF(1, 1)), Collections.singletonList(new PointF(2, 2))));
        // An ink annotation with no contents is labelled with its type name and its line count.
        assertEquals("Ink, 2 lines", AnnotationUtils.getAnnotationLabel(context, ink));

        NoteAnnotation note = new NoteAnnotation(0, new RectF(0, 0, 32, 32), "Room 4", "Star");
        // When contents are set, they become the label unchanged.
        assertEquals("Room 4", AnnotationUtils.getAnnotationLabel(context, note));
        // The icon name Star selects the star note icon. getIconResource returns an Integer, hence
        // the cast before comparing with the int resource id.
        assertEquals(R.drawable.pspdf__note_icon_star, (int) AnnotationUtils.getIconResource(note));
    }

    @Test
    public void freeTextWithCalloutPointsIsTheCalloutTool() {
        FreeTextAnnotation text = new FreeTextAnnotation(0, new RectF(0, 0, 100, 20), "Hi");
        // With no callout points the annotation maps to plain FREETEXT.
        assertEquals(AnnotationTool.FREETEXT, AnnotationUtils.getToolAndVariant(text).first);
        // Setting two callout points switches it to the callout tool and to the callout icon.
        text.setCallOutPoints(Arrays.asList(new PointF(0, 0), new PointF(5, 5)));
        assertEquals(AnnotationTool.FREETEXT_CALLOUT, AnnotationUtils.getToolAndVariant(text).first);
        assertEquals(Integer.valueOf(R.drawable.pspdf__ic_freetext_callout), AnnotationUtils.getIconResource(text));
    }

    @Test
    public void defaultColoursFollowTheToolAndTheHighlighterVariantOfInk() {
        int highlight = ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
        int ink = ContextCompat.getColor(context, R.color.pspdf__color_default_ink);
        assertEquals(ink, AnnotationUtils.getDefaultColor(context, AnnotationTool.INK));
        // The highlighter preset of INK takes the highlight default colour, not the ink one.
        assertEquals(highlight, AnnotationUtils.getDefaultColorForVariant(context, AnnotationTool.INK,
                AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.HIGHLIGHTER)));
        // ERASER has no default colour, so 0 comes back.
        assertEquals(0, AnnotationUtils.getDefaultColor(context, AnnotationTool.ERASER));
        // The fill default takes no Context, so for REDACTION it is a fixed value.
        assertEquals(0xFF000000, AnnotationUtils.getDefaultFillColor(AnnotationTool.REDACTION));
    }

    @Test
    public void propertiesAreSetOnlyOnTheTypesThatHaveThem() {
        InkAnnotation ink = new InkAnnotation(0);
        NoteAnnotation note = new NoteAnnotation(0, new RectF(0, 0, 32, 32), "Room 4", null);
        RedactionAnnotation redaction = new RedactionAnnotation(0, Collections.singletonList(new RectF(0, 20, 50, 0)));

        // Ink has a line width, so the call applies 6 and reports true. The two extra arguments
        // are passed as null here.
        assertTrue(AnnotationUtils.setBorderWidth(ink, 6, null, null));
        assertEquals(6f, ink.getLineWidth(), 0f);
        // A note has no border width, so the setter reports false.
        assertFalse(AnnotationUtils.setBorderWidth(note, 6, null, null));
        // Overlay text exists on redactions only; the note call below reports false.
        assertTrue(AnnotationUtils.setOverlayText(redaction, "Confidential"));
        assertEquals("Confidential", redaction.getOverlayText());
        assertFalse(AnnotationUtils.setOverlayText(note, "Confidential"));
    }

    @Test
    public void aMarkupOfTheSameLookTouchingTheRectsIsFoundAndMergedWithThem() throws Exception {
        File file = folder.newFile("markup.pdf");
        Files.write(file.toPath(), ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 600 800] >> endobj\n"
                + "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        PdfDocument document = PdfDocumentLoader.openDocument(context, Uri.fromFile(file));
        // The highlight covers x 10 to 60 and y 40 to 50, and it is coloured yellow before it is
        // added, so the colour search below can match it.
        HighlightAnnotation highlight = new HighlightAnnotation(0, Collections.singletonList(new RectF(10, 50, 60, 40)));
        highlight.setColor(Color.YELLOW);
        document.getAnnotationProvider().addAnnotationToPage(highlight);
        // The selection spans x 0 to 100 and y 30 to 60, which fully contains the highlight's
        // rect, so the two touch.
        List<RectF> selection = Collections.singletonList(new RectF(0, 60, 100, 30));

        // Same page, type, colour and alpha 1 with a touching rect: the very highlight already on
        // the page is returned.
        assertSame(highlight, MarkupAnnotationUtils.findMarkupAnnotation(document, 0, AnnotationType.HIGHLIGHT, Color.YELLOW, 1f, selection));
        // Only the colour differs, and that alone gives no match.
        assertNull(MarkupAnnotationUtils.findMarkupAnnotation(document, 0, AnnotationType.HIGHLIGHT, Color.GREEN, 1f, selection));
        // NOTE is not a markup type, so it is rejected with an exception instead of yielding null.
        assertThrows(IllegalArgumentException.class,
                () -> MarkupAnnotationUtils.findMarkupAnnotation(document, 0, AnnotationType.NOTE, Color.YELLOW, 1f, selection));
        // Because the selection covers the old rect, merging leaves exactly the selection as the
        // highlight's rects.
        MarkupAnnotationUtils.mergeRects(highlight, selection);
        assertEquals(selection, highlight.getRects());
    }
}
