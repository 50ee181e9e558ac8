// Stand-in for the PDF SDK's PdfFragment: the viewer fragment (document and configuration).
package com.pspdfkit.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;

public class PdfFragment extends Fragment {
    private PdfConfiguration configuration = new PdfConfiguration.Builder().build();
    @Nullable private PdfDocument document;

    @NonNull
    public PdfConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(@NonNull PdfConfiguration configuration) {
        this.configuration = configuration;
    }

    @Nullable
    public PdfDocument getDocument() {
        return document;
    }

    public void setDocument(@Nullable PdfDocument document) {
        this.document = document;
    }
}
