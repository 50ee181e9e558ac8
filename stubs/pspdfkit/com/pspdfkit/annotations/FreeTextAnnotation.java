// Stand-in for the PDF SDK's FreeTextAnnotation (text box, optionally with callout points).
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FreeTextAnnotation extends Annotation {

    public enum FreeTextAnnotationIntent {
        FREE_TEXT,
        FREE_TEXT_CALLOUT,
        FREE_TEXT_TYPE_WRITER
    }

    private List<PointF> callOutPoints = new ArrayList<>();
    private LineEndType lineEnd = LineEndType.NONE;
    private String fontName = "Helvetica";
    private float textSize = 18f;

    public FreeTextAnnotation(int pageIndex, @NonNull RectF rect, @NonNull String contents) {
        super(AnnotationType.FREETEXT, pageIndex);
        setBoundingBoxQuietly(rect);
        setContents(contents);
    }

    @NonNull
    public List<PointF> getCallOutPoints() {
        return new ArrayList<>(callOutPoints);
    }

    public void setCallOutPoints(@NonNull List<PointF> points) {
        callOutPoints = new ArrayList<>(points);
        changed();
    }

    /** A free text with callout points is a callout. */
    @NonNull
    public FreeTextAnnotationIntent getIntent() {
        // Unlike the SDK, where the intent is stored and set with setIntent, this stub works it
        // out from the callout points alone, has no setter and never returns
        // FREE_TEXT_TYPE_WRITER.
        return callOutPoints.isEmpty() ? FreeTextAnnotationIntent.FREE_TEXT : FreeTextAnnotationIntent.FREE_TEXT_CALLOUT;
    }

    @NonNull
    public LineEndType getLineEnd() {
        return lineEnd;
    }

    public void setLineEnd(@NonNull LineEndType lineEnd) {
        this.lineEnd = lineEnd;
        changed();
    }

    @NonNull
    public String getFontName() {
        return fontName;
    }

    public void setFontName(@NonNull String fontName) {
        this.fontName = fontName;
        changed();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        changed();
    }

    @Override
    protected void writeProperties(@NonNull JSONObject json) throws JSONException {
        json.put("callOutPoints", pointsToJson(callOutPoints));
        json.put("lineEnd", lineEnd.name());
        json.put("fontName", fontName);
        json.put("textSize", (double) textSize);
    }

    @Override
    protected void readProperties(@NonNull JSONObject json) throws JSONException {
        callOutPoints = pointsFromJson(json.optJSONArray("callOutPoints"));
        lineEnd = LineEndType.valueOf(json.optString("lineEnd", "NONE"));
        fontName = json.optString("fontName", fontName);
        textSize = (float) json.optDouble("textSize", textSize);
    }
}
