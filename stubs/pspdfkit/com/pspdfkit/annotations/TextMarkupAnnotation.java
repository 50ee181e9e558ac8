// Stand-in for the PDF SDK's TextMarkupAnnotation (highlight, strikeout, underline, squiggly over page text).
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class TextMarkupAnnotation extends BaseRectsAnnotation {
    @Nullable private String highlightedText;

    public TextMarkupAnnotation(@NonNull AnnotationType type, int pageIndex, @NonNull List<RectF> rects) {
        super(type, pageIndex, rects);
    }

    /** The page text under the rects, when it was known at creation. */
    @Nullable
    public String getHighlightedText() {
        return highlightedText;
    }

    public void setHighlightedText(@Nullable String highlightedText) {
        this.highlightedText = highlightedText;
        changed();
    }

    @Override
    protected void writeProperties(@NonNull JSONObject json) throws JSONException {
        super.writeProperties(json);
        json.putOpt("highlightedText", highlightedText);
    }

    @Override
    protected void readProperties(@NonNull JSONObject json) throws JSONException {
        super.readProperties(json);
        highlightedText = json.has("highlightedText") ? json.getString("highlightedText") : null;
    }
}
