/*
 * Gives the native pager its points through index-range reads and a count, both handled by a
 * PagedList built from the given list.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.jni.NativePointsPager;

import java.util.ArrayList;
import java.util.List;

public class PointsPager extends NativePointsPager {

    @NonNull
    private final PagedList<PointF> points;

    public PointsPager(@NonNull final List<PointF> points) {
        this.points = new PagedList<>(points);
    }

    @NonNull
    @Override
    public ArrayList<PointF> get(int begin, int end) {
        return points.getRange(begin, end);
    }

    @Override
    public int size() {
        return points.count();
    }
}
