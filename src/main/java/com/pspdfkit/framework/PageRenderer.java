package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.jni.NativePageRenderingConfig;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.util.EnumSet;

/**
 * Renders full pages, page regions and document editor pages into bitmaps.
 * <p>
 * Full page and page region requests can be cancelled by disposing the returned {@link Single}.
 */
public class PageRenderer {

    private static final String TAG = "PSPDFKit.PageRenderer";
    public static final EnumSet<AnnotationType> FILE_ANNOTATION_TYPES = EnumSet.of(AnnotationType.FILE);
    private static int nextRequestId = 0;

    /**
     * Synchronized so concurrent requests never get the same id, which cancellation relies on. The
     * counter wraps to negative after Integer.MAX_VALUE.
     */
    private synchronized static int nextRequestId() {
        return nextRequestId++;
    }

    /** Start of the {@code renderDocumentEditorPage()} method implementation **/

    private static void renderDocumentEditorPageToEmitter(long currentTime, final @NonNull DocumentEditorRenderRequest options, final @NonNull SingleEmitter<Bitmap> e) throws Exception {
        // Measured from when the Single was built, so a late subscription counts as waiting time.
        final long taskWaitingTime = System.currentTimeMillis() - currentTime;

        BitmapHolder bitmapHolder = new BitmapHolder(options.targetBitmap, options.bitmapWidth, options.bitmapHeight);
        // Requests that end up with the same bitmap object are serialized by this lock.
        synchronized (bitmapHolder.getBitmap()) {
            Bitmap bitmap = bitmapHolder.getBitmap();

            // If the request had been cancelled by the time the rendering was started, return empty.
            if (e.isDisposed()) {
                // Every early return releases the holder; only the success path hands the bitmap
                // on.
                bitmapHolder.release();
                return;
            }

            NativePageRenderingConfig pageRenderingConfig = EncodingConverter.toNativeRenderingConfig(options, FILE_ANNOTATION_TYPES);
            final long startRenderingTime = System.currentTimeMillis();

            // Render the bitmap's content.
            options.documentEditor.render(options.pageIndex, bitmap, pageRenderingConfig);
            // Alpha is kept only for translucent paper; for example, paper alpha 255 marks the
            // bitmap opaque and alpha 128 keeps it translucent.
            bitmap.setHasAlpha(Color.alpha(options.paperColor) < 255);

            // If the request had been cancelled by the time the rendering was done, return empty.
            if (e.isDisposed()) {
                bitmapHolder.release();
                return;
            }

            final long renderingTime = System.currentTimeMillis() - startRenderingTime;

            PdfLog.d(TAG, "renderDocumentEditorPage() report: ["
                  + "queue_waiting_time = " + taskWaitingTime + "ms"
                  + ", total_rendering_time = " + renderingTime + "ms"
                  + ", priority = " + options);
        }

        // Emitted after the lock is released, so downstream code does not run while holding the
        // bitmap's monitor. The emitter drops it if disposal came after the last check.
        e.onSuccess(bitmapHolder.getBitmap());
    }

    public static Single<Bitmap> renderDocumentEditorPage(final @NonNull DocumentEditorRenderRequest options) {
        final long currentTime = System.currentTimeMillis();
        // There is no doOnDispose here, so disposal only takes effect at the two checks inside the
        // render.
        return Single.<Bitmap>create(e -> renderDocumentEditorPageToEmitter(currentTime, options, e)).subscribeOn(options.document.getRenderScheduler(options.priority));
    }

    /** End of the {@code renderDocumentEditorPage()} method implementation **/

    /****************************************************************************************************/

    /** Start of the {@code renderFullPage()} method implementation **/

    private static void drawFullPageDrawables(final @NonNull Bitmap bitmap, final @NonNull FullPageRenderOptions pageRenderOptions) {
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();

        // One scale is used for both axes: bitmap width over page width. For example, a 1224 px
        // bitmap for a 612 wide page gives 2.0.
        final float horizontalScale = (float) bitmapWidth / pageRenderOptions.document.getPageSize(pageRenderOptions.pageIndex).width;

        final Canvas canvas = new Canvas(bitmap);

        // Drawables are painted in list order on top of the page, so later ones cover earlier
        // ones.
        for (PdfDrawable drawable : pageRenderOptions.drawables) {
            PdfDrawableBitmapDrawable drawableBitmapDrawable = new PdfDrawableBitmapDrawable(drawable, horizontalScale);
            drawableBitmapDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
            drawableBitmapDrawable.draw(canvas);
        }
    }

    /**
     * Renders a full page with the given bitmap renderer and emits the resulting bitmap.
     */
    private static void renderFullPageToEmitter(long currentTimestamp, @NonNull FullPageRenderOptions options, @NonNull PageBitmapRenderer bitmapRenderer, @NonNull SingleEmitter<Bitmap> emitter) throws Exception {
        final long taskWaitingTime = System.currentTimeMillis() - currentTimestamp;

        BitmapHolder bitmapHolder = new BitmapHolder(options.targetBitmap, options.bitmapWidth, options.bitmapHeight);
        synchronized (bitmapHolder.getBitmap()) {
            Bitmap bitmap = bitmapHolder.getBitmap();

            // If the request had been cancelled by the time the rendering was started, return empty.
            if (emitter.isDisposed()) {
                bitmapHolder.release();
                return;
            }

            NativePageRenderingConfig pageRenderingConfig = EncodingConverter.toNativeRenderingConfig(options, FILE_ANNOTATION_TYPES);

            // Render the bitmap's content, including the drawables.
            final long startRenderingTime = System.currentTimeMillis();

            // tryOnError does not deliver the failure if the subscriber has already disposed.
            if (!bitmapRenderer.renderToBitmap(bitmap, options.document, options.pageIndex, pageRenderingConfig)) {
                bitmapHolder.release();
                emitter.tryOnError(new RenderException(options));
                return;
            }

            bitmap.setHasAlpha(Color.alpha(options.paperColor) < 255);

            drawFullPageDrawables(bitmap, options);

            // If the request had been cancelled by the time the rendering was done, return empty.
            if (emitter.isDisposed()) {
                bitmapHolder.release();
                return;
            }

            final long renderingTime = System.currentTimeMillis() - startRenderingTime;
            PdfLog.d(TAG, "renderFullPage() report: ["
                    + "queue_waiting_time = " + taskWaitingTime + "ms"
                    + ", total_rendering_time = " + renderingTime + "ms"
                    + ", priority = " + options.priority + ", retrieved from cache]");
        }

        emitter.onSuccess(bitmapHolder.getBitmap());
    }

    /**
     * Renders a full page under the given request id, so that it can be cancelled, and emits the
     * resulting bitmap.
     */
    private static void renderFullPageWithId(long currentTimestamp, @NonNull FullPageRenderOptions options, @NonNull PageBitmapRenderer bitmapRenderer, int requestId, @NonNull SingleEmitter<Bitmap> emitter) throws Exception {
        final long taskWaitingTime = System.currentTimeMillis() - currentTimestamp;

        BitmapHolder bitmapHolder = new BitmapHolder(options.targetBitmap, options.bitmapWidth, options.bitmapHeight);
        synchronized (bitmapHolder.getBitmap()) {
            Bitmap bitmap = bitmapHolder.getBitmap();

            // If the request had been cancelled by the time the rendering was started, return empty.
            if (emitter.isDisposed()) {
                bitmapHolder.release();
                return;
            }

            NativePageRenderingConfig pageRenderingConfig = EncodingConverter.toNativeRenderingConfig(options, FILE_ANNOTATION_TYPES);

            // Render the bitmap's content, including the drawables.
            final long startRenderingTime = System.currentTimeMillis();

            // Both paths pass requestId, so cancelFullPage can stop this specific native render.
            if (options.useCache) {
                if (!options.document.renderPageWithRenderer(options.pageIndex, bitmap, bitmapRenderer, pageRenderingConfig, requestId)) {
                    bitmapHolder.release();
                    emitter.tryOnError(new RenderException(options));
                    return;
                }
            } else {
                if (!options.document.renderPage(options.pageIndex, bitmap, pageRenderingConfig, requestId)) {
                    bitmapHolder.release();
                    emitter.tryOnError(new RenderException(options));
                    return;
                }
            }

            bitmap.setHasAlpha(Color.alpha(options.paperColor) < 255);

            drawFullPageDrawables(bitmap, options);

            // If the request had been cancelled by the time the rendering was done, return empty.
            if (emitter.isDisposed()) {
                bitmapHolder.release();
                return;
            }

            final long renderingTime = System.currentTimeMillis() - startRenderingTime;
            PdfLog.d(TAG, "renderFullPage() report: ["
                    + "queue_waiting_time = " + taskWaitingTime + "ms"
                    + ", total_rendering_time = " + renderingTime + "ms"
                    + ", priority = " + options.priority + "]");
        }

        emitter.onSuccess(bitmapHolder.getBitmap());
    }

    @NonNull
    private static Single<Bitmap> renderFullPageUncancellable(final @NonNull FullPageRenderOptions pageRenderOptions, final @NonNull PageBitmapRenderer bitmapRenderer, final long startTime) {
        // Runs on the computation scheduler, not the document's render scheduler, and has no
        // native cancellation.
        return Single.<Bitmap>create(e -> renderFullPageToEmitter(startTime, pageRenderOptions, bitmapRenderer, e)).subscribeOn(Schedulers.computation());
    }

    @NonNull
    private static Single<Bitmap> renderFullPageCancellable(@NonNull FullPageRenderOptions options, @NonNull PageBitmapRenderer bitmapRenderer, long startTime) {
        // The id is taken when the Single is built, so every subscription to the same Single
        // shares it.
        int requestId = nextRequestId();

        Scheduler scheduler = options.document.getRenderScheduler(options.priority);

        return Single.<Bitmap>create(emitter -> renderFullPageWithId(startTime, options, bitmapRenderer, requestId, emitter))
                     .doOnDispose(() -> cancelFullPage(options, requestId))
                     .subscribeOn(scheduler);
    }

    private static void cancelFullPage(FullPageRenderOptions options, int requestId) throws Exception {
        // The native cancel is moved onto the computation scheduler, so the disposing thread does
        // not wait for it.
        Completable.fromAction(() -> notifyFullPageCancelled(options, requestId)).subscribeOn(Schedulers.computation()).subscribe();
    }

    private static void notifyFullPageCancelled(FullPageRenderOptions options, int requestId) throws Exception {
        // Logs only when cancelRendering returns true.
        if (options.document.cancelRendering(options.pageIndex, requestId)) {
            PdfLog.d(TAG, "renderFullPage() report: [cancelled]");
        }
    }

    /**
     * Renders a full page. When the options ask for the cache, the page bitmap renderer is tried
     * first and a cancellable rendering is used if it fails.
     */
    public static Single<Bitmap> renderFullPage(final @NonNull FullPageRenderOptions options) {
        final long currentTime = System.currentTimeMillis();
        PageBitmapRenderer bitmapRenderer = AppServices.getPageBitmapRenderer();
        if (options.useCache) {
            // Any failure of the uncancellable attempt, RenderException included, falls back to a
            // cancellable render. It keeps the first start time, so logged waiting time covers
            // both attempts.
            return renderFullPageUncancellable(options, bitmapRenderer, currentTime).onErrorResumeNext(error -> fallbackRenderFullPage(options, bitmapRenderer, currentTime, error));
        }
        return renderFullPageCancellable(options, bitmapRenderer, currentTime);
    }

    /**
     * The error is discarded; the retry depends only on the original options.
     */
    private static SingleSource fallbackRenderFullPage(FullPageRenderOptions options, PageBitmapRenderer bitmapRenderer, long startTime, Throwable error) throws Exception {
        return renderFullPageCancellable(options, bitmapRenderer, startTime);
    }

    /** End of the {@code renderFullPage()} method implementation **/

    /****************************************************************************************************/

    /** Start of the {@code renderPageRegion()} method implementation **/

    private static void drawPageRegionDrawables(final @NonNull Bitmap bitmap, final @NonNull PageRegionRenderRequest pageRenderOptions) {
        // The bounds span the full page size, with left = -offsetX and top = -offsetY. For example,
        // offsetX 100, offsetY 200 and a 1000x1400 page give (-100, -200, 900, 1200).
        final int left = -pageRenderOptions.offsetX;
        final int top = -pageRenderOptions.offsetY;
        final int right = left + pageRenderOptions.fullPageWidth;
        final int bottom = top + pageRenderOptions.fullPageHeight;

        // The scale is the full page width over the page width, not the region bitmap width. For
        // example, 2448 px over 612 gives 4.0, matching the zoom of the region.
        final float horizontalScale = (float) pageRenderOptions.fullPageWidth / pageRenderOptions.document.getPageSize(pageRenderOptions.pageIndex).width;

        final Canvas canvas = new Canvas(bitmap);

        for (PdfDrawable drawable : pageRenderOptions.drawables) {
            PdfDrawableBitmapDrawable drawableBitmapDrawable = new PdfDrawableBitmapDrawable(drawable, horizontalScale);
            drawableBitmapDrawable.setBounds(left, top, right, bottom);
            drawableBitmapDrawable.draw(canvas);
        }
    }

    private static void renderPageRegionToEmitter(long currentTime, final @NonNull PageRegionRenderRequest options, final int requestId,
            final @NonNull SingleEmitter<Bitmap> e) throws Exception {
        final long taskWaitingTime = System.currentTimeMillis() - currentTime;

        BitmapHolder bitmapHolder = new BitmapHolder(options.targetBitmap, options.bitmapWidth, options.bitmapHeight);
        synchronized (bitmapHolder.getBitmap()) {
            Bitmap bitmap = bitmapHolder.getBitmap();

            // If the request had been cancelled by the time the rendering was started, return empty.
            if (e.isDisposed()) {
                bitmapHolder.release();
                return;
            }

            NativePageRenderingConfig pageRenderingConfig = EncodingConverter.toNativeRenderingConfig(options, FILE_ANNOTATION_TYPES);

            final long startRenderingTime = System.currentTimeMillis();

            // Render the bitmap's content.
            if (!options.document.renderPageRegion(options.pageIndex, bitmap, options.offsetX, options.offsetY, options.fullPageWidth, options.fullPageHeight, pageRenderingConfig, requestId)) {
                // A failed region render is reported as RenderException, which the emitter drops
                // if the subscriber is already disposed.
                bitmapHolder.release();
                e.tryOnError(new RenderException(options));
                return;
            }

            bitmap.setHasAlpha(Color.alpha(options.paperColor) < 255);

            drawPageRegionDrawables(bitmap, options);

            // If the request had been cancelled by the time the rendering was done, return empty.
            if (e.isDisposed()) {
                bitmapHolder.release();
                return;
            }

            final long renderingTime = System.currentTimeMillis() - startRenderingTime;

            PdfLog.d(TAG, "renderPageRegion() report: ["
                    + "queue_waiting_time = " + taskWaitingTime + "ms"
                    + ", total_rendering_time = " + renderingTime + "ms"
                    + ", priority = " + options);
        }

        e.onSuccess(bitmapHolder.getBitmap());
    }

    private static void cancelPageRegion(PageRegionRenderRequest options, int requestId) throws Exception {
        Completable.fromAction(() -> notifyPageRegionCancelled(options, requestId)).subscribeOn(Schedulers.computation()).subscribe();
    }

    private static void notifyPageRegionCancelled(PageRegionRenderRequest options, int requestId) throws Exception {
        if (options.document.cancelRendering(options.pageIndex, requestId)) {
            PdfLog.d(TAG, "renderPageRegion() report: [cancelled]");
        }
    }

    public static Single<Bitmap> renderPageRegion(final @NonNull PageRegionRenderRequest options) {
        final long currentTime = System.currentTimeMillis();
        // One id per call, taken before subscription; cancelPageRegion uses it to stop only this
        // render.
        final int requestId = nextRequestId();

        Scheduler scheduler = options.document.getRenderScheduler(options.priority);

        // Disposal cancels the native render of this requestId, in addition to the checks inside
        // the render.
        return Single.<Bitmap>create(e -> renderPageRegionToEmitter(currentTime, options, requestId, e))
                .doOnDispose(() -> cancelPageRegion(options, requestId))
                .subscribeOn(scheduler);
    }
    /** End of the {@code renderPageRegion()} method implementation **/
}
