// Stand-in for the PDF SDK's PdfUiFragment: a fragment that hosts a PdfFragment with the viewer's UI.
package com.pspdfkit.ui;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class PdfUiFragment extends Fragment {
    @Nullable
    public PdfFragment getPdfFragment() {
        Fragment f = getChildFragmentManager().findFragmentByTag("PSPDFKit.Fragment");
        return f instanceof PdfFragment ? (PdfFragment) f : null;
    }
}
