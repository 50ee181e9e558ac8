package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.ui.DocumentDescriptor;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.utils.PdfLog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The documents of a viewer UI and which one its PdfFragment shows. Making a document visible
 * opens it from its source and hands it to the fragment.
 */
public class DocumentCoordinator {
    /** Gives the viewer's PdfFragment, null while there is none. */
    public interface FragmentProvider {
        @Nullable
        PdfFragment getPdfFragment();
    }

    private static final String TAG = "PSPDFKit.DocumentCoordinator";

    @NonNull private final FragmentProvider fragmentProvider;
    private final List<DocumentDescriptor> documents = new ArrayList<>();
    @Nullable private DocumentDescriptor visibleDocument;
    @Nullable private Disposable opening;

    public DocumentCoordinator(@NonNull FragmentProvider fragmentProvider) {
        this.fragmentProvider = fragmentProvider;
    }

    /** Adds the document unless it is there already; false when it was. */
    public boolean addDocument(@NonNull DocumentDescriptor descriptor) {
        if (documents.contains(descriptor)) return false;
        documents.add(descriptor);
        return true;
    }

    /** Shows one of the added documents; false for a document that was not added. */
    public boolean setVisibleDocument(@NonNull DocumentDescriptor descriptor) {
        if (!documents.contains(descriptor)) return false;
        visibleDocument = descriptor;
        final PdfFragment fragment = fragmentProvider.getPdfFragment();
        if (fragment == null || fragment.getContext() == null) return true;
        if (opening != null) opening.dispose();
        opening = PdfDocumentLoader.openDocumentAsync(fragment.requireContext().getApplicationContext(), descriptor.getDocumentSource().getFileUri())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(document -> {
                    if (visibleDocument == descriptor) fragment.setDocument(document);
                }, error -> PdfLog.e(TAG, error, "Could not open " + descriptor.getDocumentSource().getFileUri()));
        return true;
    }
}
