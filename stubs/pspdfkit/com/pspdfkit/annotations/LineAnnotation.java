// Stand-in for the PDF SDK's LineAnnotation (two points, a line end at each).
package com.pspdfkit.annotations;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class LineAnnotation extends BaseLineAnnotation {
    private PointF start;
    private PointF end;
    private LineEndType startEnd = LineEndType.NONE;
    private LineEndType endEnd = LineEndType.NONE;

    public LineAnnotation(int pageIndex, @NonNull PointF start, @NonNull PointF end) {
        super(AnnotationType.LINE, pageIndex);
        this.start = new PointF(start.x, start.y);
        this.end = new PointF(end.x, end.y);
    }

    @NonNull
    public Pair<PointF, PointF> getPoints() {
        return new Pair<>(new PointF(start.x, start.y), new PointF(end.x, end.y));
    }

    public void setPoints(@NonNull PointF start, @NonNull PointF end) {
        this.start = new PointF(start.x, start.y);
        this.end = new PointF(end.x, end.y);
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
        json.put("points", pointsToJson(Arrays.asList(start, end)));
        json.put("lineEnds", startEnd.name() + "," + endEnd.name());
    }

    @Override
    protected void readProperties(@NonNull JSONObject json) throws JSONException {
        List<PointF> points = pointsFromJson(json.optJSONArray("points"));
        if (points.size() == 2) {
            start = points.get(0);
            end = points.get(1);
        }
        String[] ends = json.optString("lineEnds", "NONE,NONE").split(",");
        startEnd = LineEndType.valueOf(ends[0]);
        endEnd = LineEndType.valueOf(ends[1]);
    }
}
