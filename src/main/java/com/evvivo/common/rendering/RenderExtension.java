package com.evvivo.common.rendering;

import com.evvivo.common.rendering.internal.RenderLayer;

/**
 * A render layer that also follows the view's lifecycle.
 */
public interface RenderExtension extends RenderLayer {

    void onPause();

    void onResume();

    /** From now on onUpdate is called apart from drawing, not before each frame. */
    void useSeparatedRenderAndLogicUpdates();
}
