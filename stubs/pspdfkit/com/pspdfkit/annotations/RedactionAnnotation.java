// Stand-in for the PDF SDK's RedactionAnnotation (area marked for redaction, with overlay text and outline colour).
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class RedactionAnnotation extends BaseRectsAnnotation {
    @Nullable private String overlayText;
    private int outlineColor;
    private boolean repeatOverlayText;

    public RedactionAnnotation(int pageIndex, @NonNull List<RectF> rects) {
        super(AnnotationType.REDACT, pageIndex, rects);
    }

    @Nullable
    public String getOverlayText() {
        return overlayText;
    }

    public void setOverlayText(@Nullable String overlayText) {
        this.overlayText = overlayText;
        changed();
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
        changed();
    }

    public boolean shouldRepeatOverlayText() {
        return repeatOverlayText;
    }

    public void setRepeatOverlayText(boolean repeatOverlayText) {
        this.repeatOverlayText = repeatOverlayText;
        changed();
    }

    @Override
    protected void writeProperties(@NonNull JSONObject json) throws JSONException {
        super.writeProperties(json);
        json.putOpt("overlayText", overlayText);
        json.put("outlineColor", outlineColor);
        json.put("repeatOverlayText", repeatOverlayText);
    }

    @Override
    protected void readProperties(@NonNull JSONObject json) throws JSONException {
        super.readProperties(json);
        overlayText = json.has("overlayText") ? json.getString("overlayText") : null;
        outlineColor = json.optInt("outlineColor");
        repeatOverlayText = json.optBoolean("repeatOverlayText");
    }
}
