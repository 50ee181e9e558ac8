package com.pspdfkit.framework.views.page;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.LowResSubview;
import com.pspdfkit.framework.TileSubview;

import java.util.EnumSet;

/**
 * Draws one page: first a low-resolution image of the whole page, then sharp tiles of the part
 * in view. Each is drawn by a subview bound to the page's layout state.
 */
@SuppressLint("ViewConstructor")
public class PageView extends View {

    /** What the page shows: nothing yet, or its low-resolution image (the tiles draw on top). */
    public enum RenderMode {
        None,
        LowRes
    }

    /** The layers that finish rendering. */
    public enum Layer {
        LowRes,
        Detail
    }

    /** A part of the page view's drawing, bound to the layout state of its page. */
    public abstract static class Subview {
        @NonNull protected final PageView pageView;
        @Nullable protected PageLayout.State pageState;

        protected Subview(@NonNull PageView pageView) {
            this.pageView = pageView;
        }

        public void onLayoutUpdated(@NonNull PageLayout.State state) {
            this.pageState = state;
        }

        /** Unbinds the page; drawing needs a new layout state after this. */
        public void recycle() {
            this.pageState = null;
        }
    }

    @NonNull private final PageLayout parentView;
    @NonNull private RenderMode renderMode = RenderMode.None;
    @NonNull private final LowResSubview lowResSubview;
    @NonNull private final TileSubview tileSubview;
    private boolean bound;
    private final EnumSet<Layer> readyLayers = EnumSet.noneOf(Layer.class);

    public PageView(@NonNull PageLayout parentView, @NonNull PdfConfiguration configuration) {
        super(parentView.getContext());
        this.parentView = parentView;
        this.lowResSubview = new LowResSubview(this, configuration);
        this.tileSubview = new TileSubview(this, getResources().getDisplayMetrics());
    }

    /** Shows the page of the state: renders its low-resolution image. */
    public void bind(@NonNull PageLayout.State state) {
        recycle();
        lowResSubview.onLayoutUpdated(state);
        tileSubview.onLayoutUpdated(state);
        bound = true;
        lowResSubview.renderLowRes();
    }

    /** Drops the rendered images and unbinds the page. */
    public void recycle() {
        // Reset even when unbound: a render finishing after the last recycle may have set them.
        renderMode = RenderMode.None;
        readyLayers.clear();
        if (!bound) return;
        bound = false;
        lowResSubview.recycle();
        tileSubview.recycle();
    }

    @NonNull
    public PageLayout getParentView() {
        return parentView;
    }

    /** With the low-resolution image shown, the tiles of the part in view follow (in a document view). */
    public void setRenderMode(@NonNull RenderMode renderMode) {
        this.renderMode = renderMode;
        if (renderMode == RenderMode.LowRes) {
            onLayerReady(Layer.LowRes);
            if (bound && parentView.getParentView() != null) tileSubview.updateTiles(true);
        }
        postInvalidateOnAnimation();
    }

    @NonNull
    public RenderMode getRenderMode() {
        return renderMode;
    }

    /** Whether the page shows its image (the low-resolution one at least). */
    public boolean isPageRendered() {
        return renderMode != RenderMode.None;
    }

    /** The part of this view that is on screen, in its own coordinates (empty when none). */
    @NonNull
    public Rect getLocalVisibleRect() {
        Rect rect = new Rect();
        if (!getLocalVisibleRect(rect)) rect.setEmpty();
        return rect;
    }

    public void onLayerReady(@NonNull Layer layer) {
        readyLayers.add(layer);
        postInvalidateOnAnimation();
    }

    /** Whether the layer has finished rendering since the page was bound. */
    public boolean isLayerReady(@NonNull Layer layer) {
        return readyLayers.contains(layer);
    }

    /** A page laid out anew shows another part: its tiles follow. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && bound && isPageRendered() && parentView.getParentView() != null) {
            tileSubview.onVisibleRectChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!bound) return;
        lowResSubview.drawLowRes(canvas);
        tileSubview.draw(canvas);
    }
}
