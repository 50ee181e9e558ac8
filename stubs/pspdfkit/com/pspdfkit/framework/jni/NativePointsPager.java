// Stand-in for the SDK native core's points pager binding: the native side reads points through get/size.
package com.pspdfkit.framework.jni;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public abstract class NativePointsPager {
    /** The points from begin (inclusive) to end (exclusive). */
    @NonNull
    public abstract ArrayList<PointF> get(int begin, int end);

    public abstract int size();
}
