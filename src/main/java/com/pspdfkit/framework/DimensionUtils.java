package com.pspdfkit.framework;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.utils.Size;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Resource, size and main-thread helpers shared by the framework code.
 */
public final class DimensionUtils {
    /** Characters that may not appear in a file name on common file systems. */
    private static final String ILLEGAL_FILE_NAME_CHARS = "[\\\\/:*?\"<>|\\p{Cntrl}]";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DimensionUtils() {
    }

    /** Runs at once on the main thread, else posts to it. */
    public static void runOnMainThread(@NonNull Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** Replaces characters that file systems reject with '_' and trims blanks. */
    @NonNull
    public static String sanitizeFileName(@NonNull String fileName) {
        String sanitized = fileName.replaceAll(ILLEGAL_FILE_NAME_CHARS, "_").trim();
        return sanitized.isEmpty() ? "_" : sanitized;
    }

    /** An unmodifiable map of the pairs, in their order (a later pair wins for a repeated key). */
    @NonNull
    public static <K, V> Map<K, V> mapOf(@NonNull KeyValueFactory<K, V>[] pairs) {
        Map<K, V> map = new LinkedHashMap<>();
        for (KeyValueFactory<K, V> pair : pairs) {
            map.put(pair.getKey(), pair.getValue());
        }
        return Collections.unmodifiableMap(map);
    }

    @NonNull
    public static String getString(@NonNull Context context, @StringRes int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * A quantity string with format arguments; with a locale, the arguments are formatted in that
     * locale instead of the default one.
     */
    @NonNull
    public static String getQuantityString(@NonNull Context context, @PluralsRes int resId, @Nullable Locale locale, int quantity, @NonNull Object[] args) {
        if (locale == null) {
            return context.getResources().getQuantityString(resId, quantity, args);
        }
        String pattern = context.getResources().getQuantityString(resId, quantity);
        return String.format(locale, pattern, args);
    }

    /**
     * Grows or shrinks the free text box to the height its text needs at its text size (one line
     * per text line, 1.2 line spacing), then keeps it inside the page. The paint measures nothing
     * here but is reused when given.
     */
    public static void updateFreeTextLayout(@NonNull FreeTextAnnotation annotation, @NonNull AnnotationConfigurationRegistry registry,
                                            @NonNull Size pageSize, @Nullable Paint paint) {
        String text = annotation.getContents() == null ? "" : annotation.getContents();
        int lines = text.isEmpty() ? 1 : text.split("\n", -1).length;
        float height = lines * annotation.getTextSize() * 1.2f;
        RectF box = annotation.getBoundingBox();
        box.sort();
        box.bottom = box.top + height;
        if (box.right > pageSize.width) box.offset(pageSize.width - box.right, 0f);
        if (box.bottom > pageSize.height) box.offset(0f, pageSize.height - box.bottom);
        if (box.left < 0f) box.offset(-box.left, 0f);
        if (box.top < 0f) box.offset(0f, -box.top);
        annotation.setBoundingBox(box);
    }

    /**
     * A bitmap width for the requested size: at least 1, at most maxSize when that is positive,
     * and at most twice the screen width when display metrics are given.
     */
    public static int getBitmapWidth(int width, int maxSize, @Nullable DisplayMetrics metrics) {
        return clampBitmapDimension(width, maxSize, metrics == null ? 0 : metrics.widthPixels * 2);
    }

    /** As getBitmapWidth, for heights (screen height). */
    public static int getBitmapHeight(int height, int maxSize, @Nullable DisplayMetrics metrics) {
        return clampBitmapDimension(height, maxSize, metrics == null ? 0 : metrics.heightPixels * 2);
    }

    private static int clampBitmapDimension(int size, int maxSize, int screenLimit) {
        int result = Math.max(1, size);
        if (maxSize > 0) result = Math.min(result, maxSize);
        if (screenLimit > 0) result = Math.min(result, screenLimit);
        return result;
    }

    @Nullable
    public static Drawable loadDrawable(@NonNull Context context, @DrawableRes int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /** A mutated copy of the drawable tinted with the colour. */
    @Nullable
    public static Drawable getTintedDrawable(@NonNull Context context, @DrawableRes int resId, @ColorInt int color) {
        Drawable drawable = loadDrawable(context, resId);
        if (drawable == null) return null;
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static float dpToPx(@NonNull Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Cross-fades the view's background from its current one to the new drawable. */
    public static void animateBackground(@NonNull View view, @NonNull Drawable newBackground, int durationMs) {
        Drawable old = view.getBackground();
        if (old == null || durationMs <= 0) {
            view.setBackground(newBackground);
            return;
        }
        final LayerDrawable layers = new LayerDrawable(new Drawable[]{old, newBackground});
        newBackground.setAlpha(0);
        view.setBackground(layers);
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.setDuration(durationMs);
        animator.addUpdateListener(a -> newBackground.setAlpha((Integer) a.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                newBackground.setAlpha(255);
                view.setBackground(newBackground);
            }
        });
        animator.start();
    }
}
