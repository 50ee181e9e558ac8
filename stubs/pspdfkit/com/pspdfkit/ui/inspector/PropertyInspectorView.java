// Stand-in for the PDF SDK's PropertyInspectorView: one row of the property inspector.
package com.pspdfkit.ui.inspector;

import android.view.View;

import androidx.annotation.NonNull;

public interface PropertyInspectorView {
    @NonNull
    View getView();
}
