// Stand-in for the PDF SDK's InkAnnotation (free-hand lines).
package com.pspdfkit.annotations;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class InkAnnotation extends Annotation {
    private final List<List<PointF>> lines = new ArrayList<>();

    public InkAnnotation(int pageIndex) {
        super(AnnotationType.INK, pageIndex);
    }

    @NonNull
    public List<List<PointF>> getLines() {
        List<List<PointF>> copy = new ArrayList<>();
        for (List<PointF> line : lines) copy.add(new ArrayList<>(line));
        return copy;
    }

    public void setLines(@NonNull List<List<PointF>> newLines) {
        lines.clear();
        for (List<PointF> line : newLines) lines.add(new ArrayList<>(line));
        changed();
    }

    public float getLineWidth() {
        return getBorderWidth();
    }

    public void setLineWidth(float lineWidth) {
        setBorderWidth(lineWidth);
    }

    @Override
    protected void writeProperties(@NonNull JSONObject json) throws JSONException {
        JSONArray array = new JSONArray();
        for (List<PointF> line : lines) array.put(pointsToJson(line));
        json.put("lines", array);
    }

    @Override
    protected void readProperties(@NonNull JSONObject json) throws JSONException {
        lines.clear();
        JSONArray array = json.optJSONArray("lines");
        if (array != null) for (int i = 0; i < array.length(); i++) lines.add(pointsFromJson(array.getJSONArray(i)));
    }
}
