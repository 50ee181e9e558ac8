// Stand-in for the PDF SDK's StampPickerItem: an entry of the stamp picker (a title or an image).
package com.pspdfkit.annotations.stamps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.StampAnnotation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StampPickerItem {
    /** Default stamp size in PDF points. */
    private static final float WIDTH = 200f;
    private static final float HEIGHT = 70f;

    @Nullable private final String title;
    @Nullable private final Bitmap bitmap;

    private StampPickerItem(@Nullable String title, @Nullable Bitmap bitmap) {
        this.title = title;
        this.bitmap = bitmap;
    }

    /** The standard review stamps. */
    @NonNull
    public static List<StampPickerItem> getDefaultStampPickerItems(@NonNull Context context) {
        List<StampPickerItem> items = new ArrayList<>();
        for (String t : Arrays.asList("Approved", "NotApproved", "Draft", "Final", "Completed", "Confidential",
                "ForPublicRelease", "NotForPublicRelease", "ForComment", "Void", "PreliminaryResults",
                "InformationOnly", "Rejected", "Accepted", "InitialHere", "SignHere", "Witness")) {
            items.add(new StampPickerItem(t, null));
        }
        return items;
    }

    @NonNull
    public static Builder fromBitmap(@NonNull Bitmap bitmap) {
        return new Builder(null, bitmap);
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    /** A stamp annotation for this item, at the origin of the page, of the default size (or the image's ratio). */
    @NonNull
    public StampAnnotation createStampAnnotation(int pageIndex) {
        if (bitmap != null) {
            float height = bitmap.getWidth() == 0 ? HEIGHT : WIDTH * bitmap.getHeight() / bitmap.getWidth();
            return new StampAnnotation(pageIndex, new RectF(0f, 0f, WIDTH, height), bitmap);
        }
        return new StampAnnotation(pageIndex, new RectF(0f, 0f, WIDTH, HEIGHT), title);
    }

    public static class Builder {
        @Nullable private final String title;
        @Nullable private final Bitmap bitmap;

        Builder(@Nullable String title, @Nullable Bitmap bitmap) {
            this.title = title;
            this.bitmap = bitmap;
        }

        @NonNull
        public StampPickerItem build() {
            return new StampPickerItem(title, bitmap);
        }
    }
}
