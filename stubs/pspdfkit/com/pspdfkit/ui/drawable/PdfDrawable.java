// Stand-in for the PDF SDK's PdfDrawable: a drawable drawn over a page, placed with a page-to-screen matrix.
package com.pspdfkit.ui.drawable;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public abstract class PdfDrawable extends Drawable {
    private final Matrix pdfToPageTransformation = new Matrix();

    public void updatePDFToViewTransformation(@NonNull Matrix matrix) {
        pdfToPageTransformation.set(matrix);
    }

    @NonNull
    public Matrix getPDFToPageTransformation() {
        return pdfToPageTransformation;
    }
}
