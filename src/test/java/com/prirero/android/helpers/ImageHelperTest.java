/*
 * Tests ImageHelper.createBitmapFromDrawable on drawables that have no bitmap of their own, and on
 * null.
 */
package com.prirero.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageHelperTest {

    @Test
    public void drawablesWithoutABitmapAreDrawnAtTheirSizeAndNullStaysNull() {
        ShapeDrawable shape = new ShapeDrawable();
        // A 4x3 intrinsic size must come back as a bitmap of exactly 4 by 3 pixels.
        shape.setIntrinsicWidth(4);
        shape.setIntrinsicHeight(3);

        Bitmap bitmap = ImageHelper.createBitmapFromDrawable(shape);
        // A ColorDrawable reports no intrinsic size, yet the result is 1 pixel wide, so an absent
        // size still gives a usable bitmap.
        Bitmap colour = ImageHelper.createBitmapFromDrawable(new ColorDrawable(0xFFFF0000));

        assertEquals(4, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());
        assertEquals(1, colour.getWidth());
        assertNull(ImageHelper.createBitmapFromDrawable(null));
    }
}
