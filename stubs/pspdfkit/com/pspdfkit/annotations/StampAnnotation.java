// Stand-in for the PDF SDK's StampAnnotation (a titled stamp or an image stamp).
package com.pspdfkit.annotations;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class StampAnnotation extends Annotation {
    @Nullable private String title;
    @Nullable private Bitmap bitmap;

    public StampAnnotation(int pageIndex, @NonNull RectF rect, @Nullable String title) {
        super(AnnotationType.STAMP, pageIndex);
        setBoundingBoxQuietly(rect);
        this.title = title;
    }

    public StampAnnotation(int pageIndex, @NonNull RectF rect, @NonNull Bitmap bitmap) {
        super(AnnotationType.STAMP, pageIndex);
        setBoundingBoxQuietly(rect);
        this.bitmap = bitmap;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
        changed();
    }

    /** The image of an image stamp (kept in memory only), or null. */
    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void writeProperties(@NonNull JSONObject json) throws JSONException {
        json.putOpt("title", title);
    }

    @Override
    protected void readProperties(@NonNull JSONObject json) throws JSONException {
        title = json.has("title") ? json.getString("title") : null;
    }
}
