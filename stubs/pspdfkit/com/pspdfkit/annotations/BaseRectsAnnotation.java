// Stand-in for the PDF SDK's BaseRectsAnnotation: an annotation covering a list of rects (text markup, redaction).
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRectsAnnotation extends Annotation {
    private final List<RectF> rects = new ArrayList<>();

    protected BaseRectsAnnotation(@NonNull AnnotationType type, int pageIndex, @NonNull List<RectF> rects) {
        super(type, pageIndex);
        setRectsQuietly(rects);
    }

    @NonNull
    public List<RectF> getRects() {
        List<RectF> copy = new ArrayList<>();
        for (RectF r : rects) copy.add(new RectF(r));
        return copy;
    }

    /** Sets the rects; the bounding box becomes their union. */
    public void setRects(@NonNull List<RectF> rects) {
        setRectsQuietly(rects);
        changed();
    }

    private void setRectsQuietly(List<RectF> newRects) {
        rects.clear();
        RectF union = null;
        for (RectF r : newRects) {
            rects.add(new RectF(r));
            if (union == null) union = new RectF(r); else union.union(r);
        }
        if (union != null) super.setBoundingBoxQuietly(union);
    }

    @Override
    protected void writeProperties(@NonNull JSONObject json) throws JSONException {
        JSONArray array = new JSONArray();
        for (RectF r : rects) array.put(rectToJson(r));
        json.put("rects", array);
    }

    @Override
    protected void readProperties(@NonNull JSONObject json) throws JSONException {
        rects.clear();
        JSONArray array = json.optJSONArray("rects");
        if (array != null) for (int i = 0; i < array.length(); i++) rects.add(rectFromJson(array.getJSONArray(i)));
    }
}
