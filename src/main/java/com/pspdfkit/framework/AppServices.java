/*
 * Hands out the framework's shared services through static getters. The font manager, page
 * renderer, caches and bitmap pool are made on first request inside synchronized getters, so every
 * caller gets the same instance. The executor provider, feature checker and document preparer are
 * made when the class loads and are returned without locking. The private constructor keeps the
 * class from being instantiated.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.jni.NativePageRenderingConfig;
import com.pspdfkit.ui.fonts.Font;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The framework's shared services. Only the services the framework files here call are kept.
 */
public final class AppServices {
    /**
     * Set lazily, and read and written only inside the synchronized getters, which share the class
     * lock.
     */
    private static FontManager fontManager;
    private static PageBitmapRenderer pageBitmapRenderer;
    private static Caches caches;
    private static BitmapPool bitmapPool;
    /**
     * A method reference to PriorityExecutor's constructor, so each createExecutor call makes a
     * new executor with the given name and thread count.
     */
    private static final ExecutorProvider executorProvider = PriorityExecutor::new;
    private static final FeatureChecker featureChecker = new FeatureChecker();
    private static final DocumentPreparer documentPreparer = new DocumentPreparer();

    private AppServices() {
    }

    @NonNull
    public static synchronized FontManager getFontManager() {
        if (fontManager == null) fontManager = new FontManager();
        return fontManager;
    }

    /** Renders pages through the document's own page rendering. */
    @NonNull
    public static synchronized PageBitmapRenderer getPageBitmapRenderer() {
        if (pageBitmapRenderer == null) {
            // A lambda over the document handle: each call renders the page at pageIndex into the
            // given bitmap with the given config.
            pageBitmapRenderer = (Bitmap bitmap, DocumentHandle document, int pageIndex, NativePageRenderingConfig config) ->
                    document.renderPage(pageIndex, bitmap, config, 0);
        }
        return pageBitmapRenderer;
    }

    /** The fonts text annotations can use: the system's font families under their common names. */
    public static class FontManager {
        private final List<Font> fonts;

        FontManager() {
            // Copied into an unmodifiable list so getAvailableFonts can hand it out directly;
            // Roboto and Helvetica both use the sans-serif family.
            fonts = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(
                    new Font("Roboto", Typeface.SANS_SERIF),
                    new Font("Helvetica", Typeface.SANS_SERIF),
                    new Font("Times", Typeface.SERIF),
                    new Font("Courier", Typeface.MONOSPACE))));
        }

        @NonNull
        public List<Font> getAvailableFonts() {
            return fonts;
        }

        /** The available font of that name (ignoring case), or null. */
        @Nullable
        public Font getFontByName(@NonNull String name) {
            for (Font font : fonts) {
                // The first match in list order wins; for example, "times" and "TIMES" both give
                // the Times font.
                if (font.getName().equalsIgnoreCase(name)) return font;
            }
            return null;
        }
    }

    @NonNull
    public static synchronized Caches getCaches() {
        if (caches == null) caches = new Caches();
        return caches;
    }

    @NonNull
    public static synchronized BitmapPool getBitmapPool() {
        if (bitmapPool == null) bitmapPool = new BitmapPool();
        return bitmapPool;
    }

    @NonNull
    public static ExecutorProvider getExecutorProvider() {
        return executorProvider;
    }

    @NonNull
    public static FeatureChecker getFeatureChecker() {
        return featureChecker;
    }

    @NonNull
    public static DocumentPreparer documentPreparer() {
        return documentPreparer;
    }

    /** The framework's caches. */
    public static class Caches {
        /** A eighth of the heap for page renders. */
        private final PageRenderCache pageRenderCache = new PageRenderCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));

        @NonNull
        public PageRenderCache getPageRenderCache() {
            return pageRenderCache;
        }
    }

    /** Makes the executors of the framework's background work. */
    public interface ExecutorProvider {
        @NonNull
        PriorityExecutor createExecutor(@NonNull String name, int threads);
    }
}
