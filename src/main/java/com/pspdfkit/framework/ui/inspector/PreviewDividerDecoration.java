/*
 * Draws a horizontal divider, taken from the theme's list divider drawable, under an annotation
 * preview row of the property inspector. getItemOffsets reserves the divider's height below any
 * preview row. onDrawOver paints the divider only under the first inspector view, and only when
 * that view is a preview and at least one other view follows. With no divider drawable, neither
 * step does anything.
 */
package com.pspdfkit.framework.ui.inspector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.FreeTextAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.InkAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView;

/**
 * Adds a divider below annotation preview views in the property inspector.
 */
public class PreviewDividerDecoration extends PropertyInspector.ItemDecoration {

    @Nullable private Drawable divider;

    public PreviewDividerDecoration(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Resolves android.R.attr.listDivider against the given attributes and the context theme;
        // the drawable may come back null, which turns off both offsets and drawing.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.listDivider});
        divider = a.getDrawable(0);
        // The TypedArray has to be recycled once the drawable has been read.
        a.recycle();
    }

    private boolean isPreviewView(@NonNull PropertyInspectorView propertyInspectorView) {
        return propertyInspectorView instanceof ShapeAnnotationPreviewInspectorView ||
                propertyInspectorView instanceof InkAnnotationPreviewInspectorView ||
                propertyInspectorView instanceof FreeTextAnnotationPreviewInspectorView;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull PropertyInspectorView view, @NonNull PropertyInspector parent) {
        super.getItemOffsets(outRect, view, parent);
        if (divider == null) return;
        if (!isPreviewView(view)) return;

        // For example, a divider with intrinsic height 2 pushes the next row down by 2 pixels,
        // leaving room for what onDrawOver paints.
        outRect.bottom = divider.getIntrinsicHeight();
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull PropertyInspector parent) {
        if (divider == null) {
            super.onDrawOver(c, parent);
            return;
        }
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // A lone view gets no divider, even if it is a preview.
        if (parent.getInspectorViewCount() > 1) {
            final PropertyInspectorView first = parent.getInspectorView(0);
            if (isPreviewView(first)) {
                final int bottom = first.getView().getBottom();
                divider.setBounds(left, bottom, right, bottom + divider.getIntrinsicHeight());
                divider.draw(c);
            }
        }
    }

}
