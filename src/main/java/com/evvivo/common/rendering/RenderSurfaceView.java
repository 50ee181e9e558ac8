package com.evvivo.common.rendering;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The GL surface of an AR view, drawn on request (RenderTimer asks at a fixed rate).
 */
public class RenderSurfaceView extends GLSurfaceView {

    public RenderSurfaceView(Context context) {
        super(context);
    }

    public RenderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
