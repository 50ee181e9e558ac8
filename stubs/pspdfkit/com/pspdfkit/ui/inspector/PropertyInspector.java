// Stand-in for the PDF SDK's PropertyInspector: a vertical list of inspector views.
package com.pspdfkit.ui.inspector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PropertyInspector extends LinearLayout {
    private final List<PropertyInspectorView> inspectorViews = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();

    public PropertyInspector(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    public void addInspectorView(@NonNull PropertyInspectorView view) {
        inspectorViews.add(view);
        addView(view.getView());
    }

    public int getInspectorViewCount() {
        return inspectorViews.size();
    }

    @NonNull
    public PropertyInspectorView getInspectorView(int index) {
        return inspectorViews.get(index);
    }

    public void addItemDecoration(@NonNull ItemDecoration decoration) {
        decorations.add(decoration);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (ItemDecoration d : decorations) d.onDrawOver(canvas, this);
    }

    public abstract static class ItemDecoration {
        /**
         * getItemOffsets is never called in this stub, so decorations only draw over the rows and
         * add no space around them, unlike the SDK's inspector, which applies these offsets when
         * laying out rows.
         */
        public void getItemOffsets(@NonNull Rect outRect, @NonNull PropertyInspectorView view, @NonNull PropertyInspector parent) {
            outRect.set(0, 0, 0, 0);
        }

        public void onDrawOver(@NonNull Canvas canvas, @NonNull PropertyInspector parent) {
        }
    }
}
