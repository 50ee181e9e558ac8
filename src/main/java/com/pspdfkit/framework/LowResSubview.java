package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Pair;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.framework.views.page.PageView;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.reactivestreams.Publisher;

/**
 * Shows a whole page as one small bitmap. While a new render runs, the last finished bitmap stays
 * on screen as a preview.
 */
public final class LowResSubview extends PageView.Subview {

    @NonNull private final AtomicBoolean bitmapReady = new AtomicBoolean(false);
    @Nullable private BitmapHolder lowResBitmap;
    @Nullable private BitmapHolder previousBitmap;
    @NonNull private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int lowResPixelCount;
    private boolean invertColors;
    private FullPageRenderOptions.FullPageRenderOptionsBuilder renderRequestBuilder;

    // Information about the current low-res render.
    @Nullable private Disposable renderDisposable;
    @Nullable private Rect sourceRect;

    private Rect lowResRect;
    private Rect pageRect;
    private RectF pageRectF;

    private boolean invalidateScheduled = false;

    public LowResSubview(@NonNull PageView pageView, @NonNull final PdfConfiguration configuration) {
        super(pageView);

        final Integer fixedPixelCount = configuration.getFixedLowResRenderPixelCount();
        if (fixedPixelCount != null) {
            lowResPixelCount = fixedPixelCount;
        } else {
            lowResPixelCount = RenderUtils.calculateLowResPixelCount(pageView.getContext().getApplicationContext());
        }
    }

    /**
     * Holds the same lock as onNext and drawLowRes, so a render result cannot be stored while the
     * bitmaps here are being released.
     */
    @Override
    public synchronized void recycle() {
        super.recycle();

        this.invalidateScheduled = false;

        // Stop ongoing rendering job.
        CollectionUtils.disposeQuietly(renderDisposable);
        renderDisposable = null;
        this.bitmapReady.set(false);

        if (lowResBitmap != null) {
            lowResBitmap.release();
            lowResBitmap = null;
        }
        if (previousBitmap != null) {
            previousBitmap.release();
            previousBitmap = null;
        }
    }

    /**
     * Called by the page view in order to render / update the low res image for the page.
     */
    public void renderLowRes() {
        // Requires onLayoutUpdated to have run first, because lowResRect, pageRect and pageRectF
        // are only created there.
        final PageLayout.State state = this.pageState; // Just storing a reference, no copying.
        if (state == null) {
            throw new IllegalStateException(
                "Trying to render the LowResSubview bitmap while the State is not initialized, meaning that the view was never bound to the page, or already recycled.");
        }

        // Cancel existing renders if needed.
        // We will only consider the latest request for any given page as valid.
        CollectionUtils.disposeQuietly(renderDisposable);

        // Update the page rect from the current layout state.
        state.getPageSize().toRect(pageRectF).round(pageRect);

        Rect sourceRect;

        // If the page fits into lowResRect, the page size can be used as it is.
        if (pageRect.width() < lowResRect.width() && pageRect.height() < lowResRect.height()) {
            sourceRect = new Rect(pageRect);
        } else {
            // Getting the adjusting scale, so we know by how much we should adjust our sourceRect
            float adjustingScale;
            if ((float) pageRect.width() / (float) pageRect.height()
                >= (float) lowResRect.width() / (float) lowResRect.height()) {
                // Page is relatively wider than lowResRect
                adjustingScale = (float) lowResRect.width() / (float) pageRect.width();
            } else {
                // Page is narrower
                adjustingScale = (float) lowResRect.height() / (float) pageRect.height();
            }
            // Adjusting of the sourceRect
            int adjustedWidth = (int) (pageRect.width() * adjustingScale);
            int adjustedHeight = (int) (pageRect.height() * adjustingScale);
            int adjustedLeft = (int) (lowResRect.left + (lowResRect.width() - adjustedWidth) / 2f);
            int adjustedTop = (int) (lowResRect.top + (lowResRect.height() - adjustedHeight) / 2f);

            sourceRect =
                new Rect(adjustedLeft, adjustedTop, adjustedLeft + adjustedWidth, adjustedTop + adjustedHeight);
        }
        // Offset to 0,0 (sourceRect is a rect on the bitmap, not on the page)
        sourceRect.offsetTo(0, 0);
        this.sourceRect = sourceRect;

        // Save the old bitmap as a preview so we can show it while rendering the new one.
        synchronized (this) {
            // The preview is released in onNext once a new bitmap arrives, or in recycle.
            if (this.lowResBitmap != null) {
                this.previousBitmap = this.lowResBitmap;
            }
        }
        // Until a result arrives, drawLowRes falls back to previousBitmap.
        this.bitmapReady.set(false);
        // The request is built on the computation scheduler because it obtains a pooled bitmap. A
        // cached render is used when there is one. Otherwise the page is rendered in full.
        this.renderDisposable =
            Single.fromCallable(createRenderCallable(state, this.sourceRect))
                .subscribeOn(Schedulers.computation())
                .flatMapPublisher(request -> renderWithFallback(request))
                .subscribeWith(
                    new DisposableSubscriber<Pair<FullPageRenderOptions, Bitmap>>() {
                        @Override
                        public void onNext(@NonNull Pair<FullPageRenderOptions, Bitmap> requestBitmapPair) {
                            // Locks the outer instance, the same monitor as recycle and
                            // drawLowRes.
                            synchronized (LowResSubview.this) {
                                final Bitmap bitmap = requestBitmapPair.second;
                                // One request can call onNext twice: once with a scaled cached
                                // bitmap, then once with a full render of the right size.
                                lowResBitmap = new BitmapHolder(bitmap);
                                bitmapReady.set(true);

                                AppServices.getCaches().getPageRenderCache().put(requestBitmapPair.first, lowResBitmap);

                                if (previousBitmap != null) {
                                    previousBitmap.release();
                                    previousBitmap = null;
                                }

                                // Switch the page view to the low-res render mode once, on the next animation frame.
                                if (!invalidateScheduled) {
                                    invalidateScheduled = true;
                                    pageView.postOnAnimation(this::applyLowResMode);
                                }

                                // Invalidate the view so the low res page gets shown.
                                ViewCompat.postInvalidateOnAnimation(pageView);

                                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                    final ViewParent parent = pageView.getParent();
                                    if (parent instanceof View) {
                                        ViewCompat.postInvalidateOnAnimation((View) parent);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable t) {
                            PdfLog.e(
                                "PSPDFKit.PdfView",
                                "Failed to render low-res page image: " + t.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            // Nothing to do.
                        }

                        private void applyLowResMode() {
                            pageView.setRenderMode(PageView.RenderMode.LowRes);
                        }
                    });
    }

    /**
     * Must run before renderLowRes or drawLowRes, since the rects are allocated here.
     */
    @Override
    public void onLayoutUpdated(@NonNull final PageLayout.State state) {
        super.onLayoutUpdated(state);

        // Allocate rects.
        this.pageRect = new Rect();
        this.pageRectF = new RectF();
        // Adjust the pageRect (adjusting a rect on page) according to the size of pageRectF (rect on page)
        state.getPageSize().toRect(pageRectF).round(pageRect);

        // Figure out the pixel count and dimension of the final bitmap.
        final int pixelCount = pageRect.width() * pageRect.height();
        int lowResWidth;
        int lowResHeight;

        // A page with zero area gets an empty lowResRect, which also avoids dividing by zero
        // below.
        if (pixelCount == 0) {
            this.lowResRect = new Rect();
        } else {
            // Both sides are scaled by the same factor, so the aspect ratio is kept and the area
            // matches the pixel count.
            final double scale = Math.sqrt((double) lowResPixelCount / pixelCount);
            lowResWidth = (int) (pageRect.width() * scale);
            lowResHeight = (int) (pageRect.height() * scale);

            this.lowResRect = new Rect(0, 0, lowResWidth, lowResHeight);
        }

        this.renderRequestBuilder =
            new FullPageRenderOptions.FullPageRenderOptionsBuilder(
                state.getDocument(),
                state.getPageIndex()).setRotation(state.getRotation());
    }

    /**
     * Sets if this view should invert page's drawed colors.
     *
     * @param invertColors true if it should render inverted colors, false if pages should not be
     *     inverted.
     */
    public void setInvertColors(boolean invertColors) {
        this.invertColors = invertColors;
    }

    /**
     * Draws low-res part
     *
     * @return true if the lowres is available and was drawn, false otherwise.
     */
    public boolean drawLowRes(Canvas canvas) {
        // Keep a local reference to have a consistent view on the state below.
        final PageLayout.State state = this.pageState;
        if (state == null) {
            throw new IllegalStateException(
                "Trying to draw the LowResSubview while the State is not initialized, meaning that the view was never bound to the page, or already recycled.");
        }

        Bitmap renderedBitmap = null;
        synchronized (this) {
            // Use the new bitmap if it has finished rendering and has a non-zero height.
            // Otherwise fall back to the previous bitmap, if there is one.
            if (bitmapReady.get() && lowResBitmap != null && lowResBitmap.getBitmap().getHeight() > 0) {
                renderedBitmap = lowResBitmap.getBitmap();
            } else if (previousBitmap != null) {
                renderedBitmap = previousBitmap.getBitmap();
            }

            if (renderedBitmap != null) {
                // The bitmap is stretched over the unzoomed page rect. The canvas scale then applies
                // the zoom.
                float zoom = state.getZoomScale();
                canvas.save();
                canvas.scale(zoom, zoom);
                canvas.drawBitmap(renderedBitmap, sourceRect, state.getPageSize().toRect(pageRectF), paint);
                canvas.restore();
                return true;
            }
        }

        return false;
    }

    private static Pair<FullPageRenderOptions, Bitmap> drawIntoBitmap(
        FullPageRenderOptions request,
        Bitmap sourceBitmap) throws Exception {
        // A null source rect scales the whole cached bitmap to fill the new one, whatever its
        // size.
        final Bitmap targetBitmap = new BitmapHolder(request.config, request.width, request.height).getBitmap();
        // synchronized so we do not change the bitmap while drawing into it
        synchronized (targetBitmap) {
            new Canvas(targetBitmap)
                .drawBitmap(sourceBitmap, null, new Rect(0, 0, targetBitmap.getWidth(), targetBitmap.getHeight()), null);
        }
        return Pair.create(request, targetBitmap);
    }

    /**
     * Whether the rendered low-res bitmap is ready.
     *
     * @return true if the low-res bitmap has finished rendering, false otherwise.
     */
    public boolean isBitmapReady() {
        return bitmapReady.get();
    }

    /**
     * Shows the cached render stretched to the requested size first. If the sizes differ, a full
     * render follows and replaces it with a sharp bitmap.
     */
    @NonNull
    private Flowable<Pair<FullPageRenderOptions, Bitmap>> scaleBitmapFlowable(
        @NonNull FullPageRenderOptions request,
        @NonNull Bitmap bitmap) {
        Flowable<Pair<FullPageRenderOptions, Bitmap>> result =
            Single.fromCallable(() -> drawIntoBitmap(request, bitmap)).toFlowable();

        // When the cached bitmap has another size, follow the scaled one with a full render.
        if ((bitmap.getWidth() != request.width) || (bitmap.getHeight() != request.height)) {
            result = result.concatWith(loadBitmapSingle(request));
        }
        return result;
    }

    @NonNull
    private Callable<FullPageRenderOptions> createRenderCallable(@NonNull final PageLayout.State state, @NonNull final Rect sourceRect) {
        return () -> buildRenderRequest(sourceRect, state);
    }

    private FullPageRenderOptions buildRenderRequest(Rect sourceRect, PageLayout.State state) throws Exception {
        // Width and height are taken from the pooled bitmap that is returned. getGlobalVisibleRect
        // below writes the visible area into pageRect, which renderLowRes recomputes on each call.
        final Bitmap bitmap = AppServices.getBitmapPool().obtain(sourceRect.width(), sourceRect.height());
        // Pages that are visible on screen get a higher priority.
        return renderRequestBuilder.setPriority(pageView.getGlobalVisibleRect(pageRect) ? 15 : 5)
            .setBitmap(bitmap)
            .setWidth(bitmap.getWidth())
            .setHeight(bitmap.getHeight())
            .setBackgroundColor(state.getBackgroundColor())
            .setColorMode(state.getColorMode())
            .setInvertColors(invertColors)
            .build();
    }

    @Nullable
    private static Bitmap getCachedBitmap(@NonNull FullPageRenderOptions request) throws Exception {
        // Returns null on a cache miss, which makes the Maybe in loadCachedBitmap complete empty.
        return AppServices.getCaches().getPageRenderCache().get(request);
    }

    @NonNull
    private static Maybe<Bitmap> loadCachedBitmap(@NonNull final FullPageRenderOptions request) {
        return Maybe.fromCallable(() -> getCachedBitmap(request));
    }

    private static SingleSource<Pair<FullPageRenderOptions, Bitmap>> wrapAsPair(
        final FullPageRenderOptions request,
        Bitmap bitmap) throws Exception {
        return Single.just(Pair.create(request, bitmap));
    }

    @NonNull
    private Single<Pair<FullPageRenderOptions, Bitmap>> loadBitmapSingle(@NonNull final FullPageRenderOptions request) {
        return PageRenderer.renderFullPage(request).flatMap(bitmap -> wrapAsPair(request, bitmap));
    }

    private Publisher<Pair<FullPageRenderOptions, Bitmap>> scaleToPublisher(
        final FullPageRenderOptions request,
        Bitmap bitmap) throws Exception {
        return scaleBitmapFlowable(request, bitmap);
    }

    /**
     * An empty cache lookup falls through to switchIfEmpty and a full page render.
     */
    private Flowable<Pair<FullPageRenderOptions, Bitmap>> renderWithFallback(FullPageRenderOptions request)
        throws Exception {
        return loadCachedBitmap(request)
            .flatMapPublisher(bitmap -> scaleToPublisher(request, bitmap))
            .switchIfEmpty(loadBitmapSingle(request).toFlowable());
    }
}
