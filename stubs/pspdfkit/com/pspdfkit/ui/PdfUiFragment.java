// Stand-in for the PDF SDK's PdfUiFragment: a fragment that hosts a PdfFragment with the viewer's UI.
package com.pspdfkit.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pspdfkit.framework.DocumentCoordinator;
import com.pspdfkit.framework.InternalPdfUi;

public class PdfUiFragment extends Fragment implements InternalPdfUi {
    private final DocumentCoordinator documentCoordinator = new DocumentCoordinator(this::getPdfFragment);

    @Nullable
    public PdfFragment getPdfFragment() {
        Fragment f = getChildFragmentManager().findFragmentByTag("PSPDFKit.Fragment");
        return f instanceof PdfFragment ? (PdfFragment) f : null;
    }

    @NonNull
    @Override
    public DocumentCoordinator getDocumentCoordinator() {
        return documentCoordinator;
    }
}
