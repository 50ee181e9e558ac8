// Stand-in for the PDF SDK's PdfActivity: an activity that hosts a PdfFragment with the viewer's UI.
package com.pspdfkit.ui;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class PdfActivity extends AppCompatActivity {
    @Nullable
    public PdfFragment getPdfFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("PSPDFKit.Fragment");
        return f instanceof PdfFragment ? (PdfFragment) f : null;
    }
}
