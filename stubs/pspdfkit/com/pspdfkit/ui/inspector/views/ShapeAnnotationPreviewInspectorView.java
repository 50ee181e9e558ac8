// Stand-in for the PDF SDK's ShapeAnnotationPreviewInspectorView: an inspector row previewing the edited annotation's style.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

public class ShapeAnnotationPreviewInspectorView extends View implements PropertyInspectorView {
    public ShapeAnnotationPreviewInspectorView(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
