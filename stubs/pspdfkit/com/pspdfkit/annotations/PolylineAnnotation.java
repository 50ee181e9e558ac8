// Stand-in for the PDF SDK's PolylineAnnotation (open line through a list of points, a line end at each end).
package com.pspdfkit.annotations;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PolylineAnnotation extends BaseLineAnnotation {
    private List<PointF> points;
    private LineEndType startEnd = LineEndType.NONE;
    private LineEndType endEnd = LineEndType.NONE;

    public PolylineAnnotation(int pageIndex, @NonNull List<PointF> points) {
        super(AnnotationType.POLYLINE, pageIndex);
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

    @NonNull
    public Pair<LineEndType, LineEndType> getLineEnds() {
        return new Pair<>(startEnd, endEnd);
    }

    public void setLineEnds(@NonNull LineEndType start, @NonNull LineEndType end) {
        this.startEnd = start;
        this.endEnd = end;
        changed();
    }

    @Override
    protected void writeProperties(@NonNull JSONObject json) throws JSONException {
        json.put("points", pointsToJson(points));
        json.put("lineEnds", startEnd.name() + "," + endEnd.name());
    }

    @Override
    protected void readProperties(@NonNull JSONObject json) throws JSONException {
        points = pointsFromJson(json.optJSONArray("points"));
        String[] ends = json.optString("lineEnds", "NONE,NONE").split(",");
        startEnd = LineEndType.valueOf(ends[0]);
        endEnd = LineEndType.valueOf(ends[1]);
    }
}
