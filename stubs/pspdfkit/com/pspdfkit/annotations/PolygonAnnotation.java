// Stand-in for the PDF SDK's PolygonAnnotation (closed shape through a list of points).
package com.pspdfkit.annotations;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PolygonAnnotation extends BaseLineAnnotation {
    private List<PointF> points;

    public PolygonAnnotation(int pageIndex, @NonNull List<PointF> points) {
        super(AnnotationType.POLYGON, pageIndex);
        this.points = new ArrayList<>(points);
    }

    @NonNull
    public List<PointF> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(@NonNull List<PointF> points) {
        this.points = new ArrayList<>(points);
        changed();
    }

    @Override
    protected void writeProperties(@NonNull JSONObject json) throws JSONException {
        json.put("points", pointsToJson(points));
    }

    @Override
    protected void readProperties(@NonNull JSONObject json) throws JSONException {
        points = pointsFromJson(json.optJSONArray("points"));
    }
}
