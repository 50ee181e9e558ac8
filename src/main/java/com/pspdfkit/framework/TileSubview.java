/*
 * Draws a page's zoomed-in detail as a grid of bitmap tiles, each half the screen's width and
 * height, rendered only where the grid meets the page view's visible rectangle. requestTiles
 * builds the grid on the tile executor and hands the new tiles to the main thread; tileRequestId
 * drops any result overtaken by a newer request or by recycle. While new tiles render, the last
 * complete set stays in previousTiles and is drawn scaled to the current zoom. onTileRendered
 * discards that set and reports the Detail layer ready once every current tile has its bitmap.
 * updateTiles chooses between discarding the tiles, requesting a full new grid, or adding and
 * dropping tiles as the visible area moves.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.framework.views.page.PageView;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class TileSubview extends PageView.Subview implements DetailRenderer {
    private boolean highQuality;

    @NonNull
    private final PriorityExecutor tileExecutor;
    /**
     * On a 1080 by 1920 screen each tile is 540 by 960 pixels, and the bitmap pool is sized to
     * match.
     */
    private final int tileWidth;
    private final int tileHeight;

    @NonNull
    private final Paint paint = new Paint();

    /** Identifies the latest grid request; results of older requests are released on arrival. */
    private int tileRequestId = 0;

    @NonNull
    private final Rect visibleRect = new Rect();
    /**
     * The zoom that the current and previous sets were laid out for; 0 means no set, and draw and
     * updateTiles check for that.
     */
    private float currentZoom = 0.0f;
    private float previousZoom = 0.0f;
    private ObjectPool<Rect> rectPool = new ObjectPool<>(Rect::new, 500);

    @NonNull
    private final List<Tile> currentTiles = new ArrayList<>(9);

    @NonNull
    private final List<Tile> previousTiles = new ArrayList<>(9);

    /**
     * Holds every grid cell from the last createTiles run, including cells outside the visible
     * area, so updateTiles can add tiles for cells that scroll into view. The rects come from
     * rectPool.
     */
    @NonNull
    private final List<Rect> tileRects = new ArrayList<>(18);

    private static final class TileErrorLogger implements Consumer<Throwable> {
        private final Rect rect;

        TileErrorLogger(Rect rect) {
            this.rect = rect;
        }

        @Override
        public void accept(@NonNull Throwable error) throws Exception {
            PdfLog.e("PSPDFKit.PdfView", "Failed when trying to render a tile at position " + this.rect + ", reason: " + error.getMessage());
        }
    }

    private static final class TileRenderConsumer implements Consumer<Bitmap> {
        /**
         * Weak references let a pending render finish without keeping the subview or the tile
         * reachable; if either has been collected, the bitmap is ignored.
         */
        WeakReference<TileSubview> subviewRef;
        WeakReference<Tile> tileRef;

        TileRenderConsumer(@NonNull TileSubview tileSubview, @NonNull Tile tile) {
            this.subviewRef = new WeakReference<>(tileSubview);
            this.tileRef = new WeakReference<>(tile);
        }

        @Override
        public void accept(@NonNull Bitmap bitmap) throws Exception {
            Tile tile = this.tileRef.get();
            TileSubview tileSubview = this.subviewRef.get();
            if (tile != null && tileSubview != null) {
                tile.bitmap = bitmap;
                tile.ready = true;
                TileSubview.onTileRendered(tileSubview);
                ViewCompat.postInvalidateOnAnimation(tileSubview.pageView);
            }
        }
    }

    public TileSubview(@NonNull PageView pageView, @NonNull DisplayMetrics displayMetrics) {
        super(pageView);
        this.tileExecutor = AppServices.getExecutorProvider().createExecutor("tile-coordinator", 1);
        this.visibleRect.set(pageView.getLocalVisibleRect());
        this.tileWidth = displayMetrics.widthPixels / 2;
        this.tileHeight = displayMetrics.heightPixels / 2;
        AppServices.getBitmapPool().setBitmapSize(this.tileWidth, this.tileHeight);
    }

    public boolean draw(Canvas canvas) {
        if (this.pageState == null) {
            throw new IllegalStateException("Trying to draw the TileSubview while the State is not initialized, meaning that the view was never bound to the page, or already recycled.");
        }
        if (this.pageView.isPageRendered()) {
            // Tiles of the previous zoom level are kept on screen until the current ones are all rendered.
            if (!this.previousTiles.isEmpty() && this.previousZoom != 0.0f) {
                // The scale maps tiles laid out at the old zoom onto the current zoom: from 1.5 to
                // 2.0 the canvas is scaled by about 1.33. Tiles still rendering are skipped, and
                // true is returned even when none is ready.
                float scale = this.pageState.getZoomScale() / this.previousZoom;
                canvas.save();
                canvas.scale(scale, scale);
                for (Tile tile : this.previousTiles) {
                    if (tile.ready) {
                        canvas.drawBitmap(tile.bitmap, tile.bounds.left, tile.bounds.top, this.paint);
                    }
                }
                canvas.restore();
                return true;
            }
            // Reached only when no previous set is held. The scale differs from 1 after a zoom
            // change that updateTiles was not allowed to re-request.
            if (!this.currentTiles.isEmpty() && this.currentZoom != 0.0f) {
                float scale = this.pageState.getZoomScale() / this.currentZoom;
                canvas.save();
                canvas.scale(scale, scale);
                for (Tile tile : this.currentTiles) {
                    if (tile.ready) {
                        canvas.drawBitmap(tile.bitmap, tile.bounds.left, tile.bounds.top, this.paint);
                    }
                }
                canvas.restore();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        this.tileExecutor.shutdown();
        super.finalize();
    }

    @Override
    public void recycle() {
        super.recycle();
        // Invalidating the pending grid computation first keeps setCurrentTiles from filling
        // currentTiles after the tiles are discarded; its tiles are released when it arrives.
        this.tileRequestId++;
        discardTiles();
    }

    private void discardTiles() {
        clearPreviousTiles();
        // An invalidation is posted only when current tiles had been shown.
        boolean hadTiles = !this.currentTiles.isEmpty();
        Iterator<Tile> iterator = this.currentTiles.iterator();
        while (iterator.hasNext()) {
            iterator.next().release();
        }
        this.currentTiles.clear();
        this.currentZoom = 0.0f;
        if (hadTiles) {
            ViewCompat.postInvalidateOnAnimation(this.pageView);
        }
    }

    private void requestTiles() {
        PageLayout.State state = this.pageState;
        if (state == null) {
            return;
        }
        // A fully rendered current set replaces any older set as the fallback shown during the
        // next render. An incomplete set is released and the older fallback stays, so a half-drawn
        // grid never becomes the fallback.
        if (isCurrentRenderComplete()) {
            clearPreviousTiles();
            this.previousTiles.addAll(this.currentTiles);
            this.previousZoom = this.currentZoom;
        } else {
            Iterator<Tile> iterator = this.currentTiles.iterator();
            while (iterator.hasNext()) {
                iterator.next().release();
            }
        }
        this.currentTiles.clear();
        // The new zoom is set before the grid is built, because Tile.render reads currentZoom to
        // size the rendered page.
        this.currentZoom = state.getZoomScale();
        // Only the latest request can reach setCurrentTiles; the tiles of an earlier computation
        // still in flight are released when it arrives.
        final int requestId = ++this.tileRequestId;
        // createTiles runs on the tile executor and starts each tile's render there; the finished
        // list is delivered on the main thread.
        Single.fromCallable(() -> createTiles(state))
                .subscribeOn(this.tileExecutor.getScheduler(5))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    if (requestId == this.tileRequestId) {
                        setCurrentTiles(list);
                    } else {
                        releaseTiles(list);
                    }
                });
    }

    private void releaseTiles(List<Tile> list) {
        for (Tile tile : list) {
            tile.release();
        }
    }

    private void clearPreviousTiles() {
        Iterator<Tile> iterator = this.previousTiles.iterator();
        while (iterator.hasNext()) {
            iterator.next().release();
        }
        this.previousTiles.clear();
        this.previousZoom = 0.0f;
    }

    public void onVisibleRectChanged() {
        if (this.pageView.isPageRendered()) {
            this.visibleRect.set(this.pageView.getLocalVisibleRect());
            requestTiles();
        }
    }

    public void updateTiles(boolean canRequestAgain) {
        if (this.pageState == null) {
            throw new IllegalStateException("Trying to update the TileSubview while the State is not initialized, meaning that the view was never bound to the page, or already recycled.");
        }
        boolean pageVisibleToUser = this.pageView.getParentView().isPageVisibleToUser();
        this.visibleRect.set(this.pageView.getLocalVisibleRect());
        boolean aboveMinimumZoom = this.pageState.getZoomScale() > 0.9f;
        boolean zoomedIn = this.pageState.getZoomScale() > 1.1f;
        boolean interacting = this.pageView.getParentView().getParentView().isInteracting();
        // A currentZoom of 0 means there is no set, so it is not treated as a zoom change; the
        // empty set is handled below by a full request.
        boolean zoomChanged = this.currentZoom != this.pageState.getZoomScale() && this.currentZoom != 0.0f;
        if (!pageVisibleToUser) {
            discardTiles();
            return;
        }
        // Zoom above 1.1 always proceeds. Between 0.9 and 1.1, tiles are kept or updated unless
        // the user is interacting, which discards them. At 0.9 or below nothing changes, except
        // that interaction discards the tiles.
        if (!zoomedIn && (!aboveMinimumZoom || interacting)) {
            if (interacting) {
                discardTiles();
            }
            return;
        }
        // A zoom change needs a new grid. With canRequestAgain false, the old tiles are left as
        // they are and drawn scaled.
        if (zoomChanged) {
            if (canRequestAgain) {
                requestTiles();
            }
            return;
        }
        PageLayout.State state = this.pageState;
        if (state == null) {
            return;
        }
        if (this.currentTiles.isEmpty()) {
            requestTiles();
            return;
        }
        // At the same zoom the grid in tileRects is reused. Tiles that left the visible area are
        // released, and cells newly overlapping it get tiles that start rendering at once.
        this.currentZoom = state.getZoomScale();
        List<Rect> keptRects = new ArrayList<>();
        boolean removedTile = false;
        Iterator<Tile> iterator = this.currentTiles.iterator();
        while (iterator.hasNext()) {
            Tile tile = iterator.next();
            if (!Rect.intersects(tile.bounds, this.visibleRect)) {
                tile.release();
                iterator.remove();
                removedTile = true;
            } else {
                keptRects.add(tile.bounds);
            }
        }
        for (Rect rect : this.tileRects) {
            // contains compares rects by value, so a cell already covered by a kept tile does not
            // get a second tile.
            if (Rect.intersects(rect, this.visibleRect) && !keptRects.contains(rect)) {
                Tile tile = new Tile(state, rect);
                this.currentTiles.add(tile);
                tile.render();
            }
        }
        if (removedTile) {
            ViewCompat.postInvalidateOnAnimation(this.pageView);
        }
    }

    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
    }

    private class Tile {

        @NonNull
        final Rect bounds;
        Bitmap bitmap;
        boolean ready = false;
        private final PageRenderRequest.Builder requestBuilder;

        @NonNull
        private final PageLayout.State state;

        @NonNull
        private final Consumer<Bitmap> successHandler;

        @NonNull
        private final Consumer<Throwable> errorHandler;

        @Nullable
        private Disposable subscription;

        Tile(@NonNull PageLayout.State state, @NonNull Rect rect) {
            CollectionUtils.checkNotNull(state, "state was null");
            this.state = state;
            // bounds is a copy, so returning the grid rect to rectPool does not move the tile.
            this.bounds = new Rect(rect);
            this.bitmap = AppServices.getBitmapPool().acquireBitmap();
            this.errorHandler = new TileErrorLogger(rect);
            this.successHandler = new TileRenderConsumer(TileSubview.this, this);
            // The negative offsets shift the page so that the part at bounds lands at the bitmap's
            // top-left corner; the rendered page size is set per render from the current zoom.
            this.requestBuilder = new PageRenderRequest.Builder(state.getDocument(), state.getPageIndex()).renderConfiguration(state.getRenderConfiguration()).bitmap(this.bitmap).bitmapWidth(this.bitmap.getWidth()).bitmapHeight(this.bitmap.getHeight()).offsetX(-rect.left).offsetY(-rect.top);
        }

        void release() {
            // Disposing the subscription stops a pending render result from reaching this tile
            // after its bitmap goes back to the pool.
            CollectionUtils.dispose(this.subscription);
            this.subscription = null;
            this.ready = false;
            AppServices.getBitmapPool().releaseBitmap(this.bitmap);
            this.bitmap = null;
        }

        void render() {
            CollectionUtils.dispose(this.subscription);
            this.subscription = null;
            this.ready = false;
            int pageWidth = (int) (this.state.getPageSize().width * TileSubview.this.currentZoom);
            int pageHeight = (int) (this.state.getPageSize().height * TileSubview.this.currentZoom);
            // Priority is 3 when the visible rect scaled by 1.2 is wider or taller than the zoomed
            // page, otherwise 10. For example, a 1000-pixel-wide view gives 1200, which exceeds an
            // 1100-pixel page, so the priority is 3. The request starts after 100 ms and its
            // result arrives on the main thread.
            this.subscription = PageRenderingQueue.render(this.requestBuilder.priority(TileSubview.this.visibleRect.width() * 1.2f > pageWidth || TileSubview.this.visibleRect.height() * 1.2f > pageHeight ? 3 : 10).renderedPageWidth(pageWidth).renderedPageHeight(pageHeight).renderFlags(this.state.getRenderFlags()).excludedAnnotations(this.state.getExcludedAnnotations()).highQuality(TileSubview.this.highQuality).build()).delaySubscription(100L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this.successHandler, this.errorHandler);
        }
    }

    public boolean isCurrentRenderComplete() {
        // An empty set counts as incomplete, so requestTiles releases it rather than keeping it,
        // and onTileRendered does nothing.
        if (this.currentTiles.isEmpty()) {
            return false;
        }
        Iterator<Tile> iterator = this.currentTiles.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().ready) {
                return false;
            }
        }
        return true;
    }

    private List<Tile> createTiles(PageLayout.State state) throws Exception {
        List<Tile> tiles = new ArrayList<>(9);
        PageLayout.State pageState = this.pageState;
        if (pageState != null) {
            // The previous grid's rects go back to the pool before the new grid takes rects from
            // it.
            this.rectPool.releaseAll(this.tileRects);
            this.tileRects.clear();
            // The grid starts half a tile before the visible rect and is then pulled back by whole
            // tiles to 0 or less. With a visible left of 1200 and a tile width of 540, the start
            // is 930, and 930 minus 2 times 540 gives -150.
            int gridLeft = this.visibleRect.left - (this.tileWidth / 2);
            int gridTop = this.visibleRect.top - (this.tileHeight / 2);
            // Move the grid origin to or before the page origin while keeping it aligned to the tile size.
            if (gridLeft > 0) {
                gridLeft -= ((gridLeft / this.tileWidth) + 1) * this.tileWidth;
            }
            if (gridTop > 0) {
                gridTop -= ((gridTop / this.tileHeight) + 1) * this.tileHeight;
            }
            float zoom = pageState.getZoomScale();
            int pageWidth = (int) (pageState.getPageSize().width * zoom);
            int pageHeight = (int) (pageState.getPageSize().height * zoom);
            // Columns run from the grid start past the page's right edge. For a 2000-pixel page
            // starting at -150, 2150 / 540 = 3, so there are columns 0 to 3 with lefts -150, 390,
            // 930 and 1470. Rows are counted the same way.
            int lastColumn = (Math.abs(gridLeft) + pageWidth) / this.tileWidth;
            for (int column = 0; column <= lastColumn; column++) {
                int lastRow = (Math.abs(gridTop) + pageHeight) / this.tileHeight;
                for (int row = 0; row <= lastRow; row++) {
                    int left = (this.tileWidth * column) + gridLeft;
                    int top = (this.tileHeight * row) + gridTop;
                    Rect rect = this.rectPool.acquire();
                    rect.set(left, top, this.tileWidth + left, this.tileHeight + top);
                    this.tileRects.add(rect);
                }
            }
        }
        // Only cells that meet the visible rect get tiles; the others stay in tileRects for
        // updateTiles.
        for (Rect rect : this.tileRects) {
            if (Rect.intersects(rect, this.visibleRect)) {
                tiles.add(new Tile(state, rect));
            }
        }
        Iterator<Tile> iterator = tiles.iterator();
        while (iterator.hasNext()) {
            iterator.next().render();
        }
        return tiles;
    }

    private void setCurrentTiles(List<Tile> list) throws Exception {
        // Replaces the list without releasing anything, because requestTiles empties currentTiles
        // when it starts a request.
        this.currentTiles.clear();
        this.currentTiles.addAll(list);
    }

    static void onTileRendered(TileSubview tileSubview) {
        // Runs for each finished tile but acts only when the last current tile is ready: it
        // releases the fallback set, tells the page view the Detail layer is ready, and posts a
        // redraw.
        if (tileSubview.isCurrentRenderComplete()) {
            tileSubview.clearPreviousTiles();
            tileSubview.pageView.onLayerReady(PageView.Layer.Detail);
            ViewCompat.postInvalidateOnAnimation(tileSubview.pageView);
        }
    }
}
