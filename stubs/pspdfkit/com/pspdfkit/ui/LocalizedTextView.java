// Stand-in for the PDF SDK's LocalizedTextView: a TextView of the viewer's own widgets.
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class LocalizedTextView extends AppCompatTextView {
    public LocalizedTextView(@NonNull Context context) {
        super(context);
    }

    public LocalizedTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalizedTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
