package com.prirero.android.helpers;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.prirero.android.PrireRoApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageHelper {

    /** Longest side of an image loaded with limitResolution. */
    public static final int LIMITED_RESOLUTION = 2048;
    /** JPEG quality of compressBitmap. */
    public static final int COMPRESS_QUALITY = 80;

    private ImageHelper() {
    }

    /**
     * The drawable as a bitmap: a BitmapDrawable's own bitmap, otherwise the drawable drawn at its
     * intrinsic size (1x1 when it has none, e.g. a colour). Null gives null.
     */
    public static Bitmap createBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The bitmap cropped to a circle. With a border colour and a stroke width (dp) above 0, a ring
     * of that colour and width is drawn around it.
     */
    public static Drawable createRoundedBitmapDrawable(Bitmap bitmap, Integer borderColor, Integer strokeWidthDp) {
        final Bitmap source;
        if (borderColor != null && strokeWidthDp != null && strokeWidthDp > 0) {
            int stroke = Math.round(DeviceHelper.toDensity(strokeWidthDp));
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int outer = size + 2 * stroke;
            source = Bitmap.createBitmap(outer, outer, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(source);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(borderColor);
            canvas.drawCircle(outer / 2f, outer / 2f, outer / 2f, paint);
            RoundedBitmapDrawable inner = RoundedBitmapDrawableFactory.create(
                    PrireRoApplication.getInstance().getResources(), bitmap);
            inner.setCircular(true);
            inner.setBounds(stroke, stroke, stroke + size, stroke + size);
            inner.draw(canvas);
        } else {
            source = bitmap;
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(
                PrireRoApplication.getInstance().getResources(), source);
        drawable.setCircular(true);
        return drawable;
    }

    /**
     * Decodes the image behind the uri. With limitResolution it is decoded at a power-of-two
     * sample size whose longest side does not exceed LIMITED_RESOLUTION.
     *
     * @throws IOException when the uri cannot be read or holds no image
     */
    public static Bitmap getImageFromUri(ContentResolver contentResolver, Uri uri, boolean limitResolution)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (limitResolution) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = openStream(contentResolver, uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > LIMITED_RESOLUTION) {
                sample *= 2;
            }
            options.inSampleSize = sample;
        }
        Bitmap bitmap;
        try (InputStream in = openStream(contentResolver, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("No image could be decoded from " + uri);
        }
        return bitmap;
    }

    /**
     * The bitmap as JPEG (quality COMPRESS_QUALITY).
     */
    public static ByteArrayOutputStream compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
        return out;
    }

    /**
     * Copies the stream into the app's cache directory under fileName (replacing a file of that
     * name), closes the stream and returns the file's absolute path.
     */
    public static String saveImageToCache(InputStream inputStream, String fileName) throws IOException {
        File file = new File(PrireRoApplication.getInstance().getCacheDir(), fileName);
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[FileHelper.readBufferDefaultSize];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return file.getAbsolutePath();
    }

    private static InputStream openStream(ContentResolver contentResolver, Uri uri) throws IOException {
        InputStream in = contentResolver.openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Unable to open " + uri);
        }
        return in;
    }
}
