package com.pspdfkit.framework;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;
import com.pspdfkit.R;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** AnnotationUtils' lookups, which switch on the ordinals of AnnotationType and AnnotationTool. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void labelsUseContentsElseTheTypeNameWithTheInkLineCount() {
        InkAnnotation ink = new InkAnnotation(0);
        ink.setLines(Arrays.asList(Collections.singletonList(new PointF(1, 1)), Collections.singletonList(new PointF(2, 2))));
        assertEquals("Ink, 2 lines", AnnotationUtils.getAnnotationLabel(context, ink));

        NoteAnnotation note = new NoteAnnotation(0, new RectF(0, 0, 32, 32), "Room 4", "Star");
        assertEquals("Room 4", AnnotationUtils.getAnnotationLabel(context, note));
        assertEquals(R.drawable.pspdf__note_icon_star, (int) AnnotationUtils.getIconResource(note));
    }

    @Test
    public void freeTextWithCalloutPointsIsTheCalloutTool() {
        FreeTextAnnotation text = new FreeTextAnnotation(0, new RectF(0, 0, 100, 20), "Hi");
        assertEquals(AnnotationTool.FREETEXT, AnnotationUtils.getToolAndVariant(text).first);
        text.setCallOutPoints(Arrays.asList(new PointF(0, 0), new PointF(5, 5)));
        assertEquals(AnnotationTool.FREETEXT_CALLOUT, AnnotationUtils.getToolAndVariant(text).first);
        assertEquals(Integer.valueOf(R.drawable.pspdf__ic_freetext_callout), AnnotationUtils.getIconResource(text));
    }

    @Test
    public void defaultColoursFollowTheToolAndTheHighlighterVariantOfInk() {
        int highlight = ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
        int ink = ContextCompat.getColor(context, R.color.pspdf__color_default_ink);
        assertEquals(ink, AnnotationUtils.getDefaultColor(context, AnnotationTool.INK));
        assertEquals(highlight, AnnotationUtils.getDefaultColorForVariant(context, AnnotationTool.INK,
                AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.HIGHLIGHTER)));
        assertEquals(0, AnnotationUtils.getDefaultColor(context, AnnotationTool.ERASER));
        assertEquals(0xFF000000, AnnotationUtils.getDefaultFillColor(AnnotationTool.REDACTION));
    }
}
