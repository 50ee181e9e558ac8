// Stand-in for the PDF SDK's PdfFragment: the viewer fragment (document, configuration, listeners, modes, saving).
package com.pspdfkit.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.Modules;
import com.pspdfkit.framework.PasteManager;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.preferences.PSPDFKitPreferences;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;
import com.pspdfkit.utils.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PdfFragment extends Fragment {
    /** The side of a note created by a tap, in PDF points. */
    private static final float NOTE_SIZE = 32f;

    private PdfConfiguration configuration = new PdfConfiguration.Builder().build();
    @Nullable private PdfDocument document;
    @Nullable private DocumentView documentView;
    private boolean documentAnnounced;
    private int pageIndex;
    @Nullable private PasteManager pasteManager;
    @Nullable private AnnotationCreationController creationController;
    @Nullable private AnnotationEditingController editingController;

    private final List<DocumentListener> documentListeners = new ArrayList<>();
    private final List<AnnotationManager.OnAnnotationCreationModeChangeListener> creationModeListeners = new ArrayList<>();
    private final List<AnnotationManager.OnAnnotationEditingModeChangeListener> editingModeListeners = new ArrayList<>();
    /**
     * Kept and removable but never called: this stub has no text selection, while the real viewer
     * enters text selection mode on a long press over text.
     */
    private final List<TextSelectionManager.OnTextSelectionModeChangeListener> textSelectionListeners = new ArrayList<>();
    private final List<AnnotationManager.OnAnnotationSelectedListener> selectedListeners = new ArrayList<>();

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

    /** Shows the document; the listeners hear onDocumentLoaded once the fragment is started. */
    public void setDocument(@Nullable PdfDocument document) {
        this.document = document;
        this.documentAnnounced = false;
        this.pageIndex = 0;
        if (documentView != null) showPages();
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            announceDocument();
        }
    }

    /** The paste support of the viewer; null when pasting is not set up. */
    @Nullable
    public PasteManager getPasteManager() {
        return pasteManager;
    }

    public void setPasteManager(@Nullable PasteManager pasteManager) {
        this.pasteManager = pasteManager;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /** Moves to the page (scrolls it into view) and tells the listeners. */
    public void setPageIndex(int pageIndex) {
        PdfDocument doc = document;
        if (doc == null || pageIndex < 0 || pageIndex >= doc.getPageCount()) {
            throw new IllegalArgumentException("Invalid page index " + pageIndex);
        }
        this.pageIndex = pageIndex;
        if (documentView != null && documentView.getParent() instanceof ScrollView) {
            PageLayout page = documentView.getPageLayout(pageIndex);
            if (page != null) ((ScrollView) documentView.getParent()).scrollTo(0, page.getTop());
        }
        for (DocumentListener listener : new ArrayList<>(documentListeners)) {
            listener.onPageChanged(doc, pageIndex);
        }
    }

    public void addDocumentListener(@NonNull DocumentListener listener) {
        if (!documentListeners.contains(listener)) documentListeners.add(listener);
        if (documentAnnounced && document != null) listener.onDocumentLoaded(document);
    }

    public void removeDocumentListener(@NonNull DocumentListener listener) {
        documentListeners.remove(listener);
    }

    public void addOnAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        if (!creationModeListeners.contains(listener)) creationModeListeners.add(listener);
    }

    public void removeOnAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        creationModeListeners.remove(listener);
    }

    public void addOnAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        if (!editingModeListeners.contains(listener)) editingModeListeners.add(listener);
    }

    public void removeOnAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        editingModeListeners.remove(listener);
    }

    public void addOnTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener) {
        if (!textSelectionListeners.contains(listener)) textSelectionListeners.add(listener);
    }

    public void removeOnTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener) {
        textSelectionListeners.remove(listener);
    }

    public void addOnAnnotationSelectedListener(@NonNull AnnotationManager.OnAnnotationSelectedListener listener) {
        if (!selectedListeners.contains(listener)) selectedListeners.add(listener);
    }

    public void removeOnAnnotationSelectedListener(@NonNull AnnotationManager.OnAnnotationSelectedListener listener) {
        selectedListeners.remove(listener);
    }

    /** Redraws the page of an annotation that was added or changed. */
    public void notifyAnnotationHasChanged(@NonNull Annotation annotation) {
        if (documentView != null) documentView.notifyAnnotationEdited(annotation);
    }

    /** Starts creating annotations with the tool (a tap on a page then creates one), or changes the tool. */
    public void enterAnnotationCreationMode(@NonNull AnnotationTool tool) {
        boolean entering = creationController == null;
        final AnnotationToolVariant variant = AnnotationToolVariant.defaultVariant();
        creationController = new AnnotationCreationController() {
            @NonNull
            @Override
            public AnnotationTool getActiveAnnotationTool() {
                return tool;
            }

            @NonNull
            @Override
            public AnnotationToolVariant getActiveAnnotationToolVariant() {
                return variant;
            }
        };
        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener : new ArrayList<>(creationModeListeners)) {
            if (entering) {
                listener.onEnterAnnotationCreationMode(creationController);
            } else {
                listener.onChangeAnnotationCreationMode(creationController);
            }
        }
    }

    /**
     * Selects the annotation: the selection listeners hear of it; one that was there before (not
     * just created by a tool) is then edited: the viewer enters the annotation editing mode.
     */
    private void selectAnnotation(@NonNull Annotation annotation, boolean created) {
        for (AnnotationManager.OnAnnotationSelectedListener listener : new ArrayList<>(selectedListeners)) {
            listener.onAnnotationSelected(annotation, created);
        }
        if (created) return;
        boolean entering = editingController == null;
        editingController = () -> annotation;
        for (AnnotationManager.OnAnnotationEditingModeChangeListener listener : new ArrayList<>(editingModeListeners)) {
            if (entering) {
                listener.onEnterAnnotationEditingMode(editingController);
            } else {
                listener.onChangeAnnotationEditingMode(editingController);
            }
        }
    }

    /** Leaves the active mode (annotation editing or annotation creation), if one is. */
    public void exitCurrentlyActiveMode() {
        AnnotationEditingController editing = editingController;
        if (editing != null) {
            editingController = null;
            for (AnnotationManager.OnAnnotationEditingModeChangeListener listener : new ArrayList<>(editingModeListeners)) {
                listener.onExitAnnotationEditingMode(editing);
            }
            return;
        }
        AnnotationCreationController controller = creationController;
        if (controller == null) return;
        creationController = null;
        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener : new ArrayList<>(creationModeListeners)) {
            listener.onExitAnnotationCreationMode(controller);
        }
    }

    /** The viewer sets up the framework's services (application context, activity in front). */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Modules.initialize(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Pages sit in a plain vertical ScrollView without zoom, so onDocumentZoomed is never sent
        // here, unlike the real viewer, which zooms pages and reports it to its document
        // listeners.
        ScrollView scrollView = new ScrollView(inflater.getContext());
        documentView = new DocumentView(inflater.getContext());
        scrollView.addView(documentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        showPages();
        return scrollView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        documentView = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        announceDocument();
    }

    /** Saves changed annotations when the viewer stops, asking the listeners first. */
    @Override
    public void onStop() {
        super.onStop();
        PdfDocument doc = document;
        // Saves whenever the document was modified, without reading the configuration; the real
        // PdfFragment saves on stop only when autosave is enabled in its PdfConfiguration.
        if (doc != null && doc.wasModified()) save(doc);
    }

    private void save(@NonNull PdfDocument doc) {
        DocumentSaveOptions options = new DocumentSaveOptions(false);
        for (DocumentListener listener : new ArrayList<>(documentListeners)) {
            if (!listener.onDocumentSave(doc, options)) {
                for (DocumentListener l : new ArrayList<>(documentListeners)) l.onDocumentSaveCancelled(doc);
                return;
            }
        }
        try {
            doc.saveIfModified(options);
            for (DocumentListener listener : new ArrayList<>(documentListeners)) listener.onDocumentSaved(doc);
        } catch (IOException | RuntimeException e) {
            for (DocumentListener listener : new ArrayList<>(documentListeners)) listener.onDocumentSaveFailed(doc, e);
        }
    }

    private void announceDocument() {
        PdfDocument doc = document;
        if (doc == null || documentAnnounced) return;
        documentAnnounced = true;
        for (DocumentListener listener : new ArrayList<>(documentListeners)) {
            listener.onDocumentLoaded(doc);
        }
    }

    private void showPages() {
        if (documentView == null) return;
        documentView.setDocument(document);
        PdfDocument doc = document;
        if (doc == null) return;
        for (int i = 0; i < doc.getPageCount(); i++) {
            PageLayout page = documentView.getPageLayout(i);
            if (page == null) continue;
            final int index = i;
            page.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onPageTapped(index, event, v.getWidth());
                    v.performClick();
                }
                return true;
            });
        }
    }

    /**
     * A tap on a page: while an annotation tool is active it goes to the tool (the note tool makes
     * a note at the tapped point, in PDF points: y grows upwards from the page bottom, and selects
     * it); otherwise the listeners get it, with the note under it, which is selected unless a
     * listener took the tap.
     */
    private void onPageTapped(int index, @NonNull MotionEvent event, int viewWidth) {
        PdfDocument doc = document;
        if (doc == null) return;
        Size size = doc.getPageSize(index);
        float scale = viewWidth == 0 ? 1f : size.width / viewWidth;
        PointF pdfPoint = new PointF(event.getX() * scale, size.height - event.getY() * scale);
        AnnotationCreationController controller = creationController;
        if (controller == null) {
            Annotation clicked = noteAt(doc, index, pdfPoint);
            for (DocumentListener listener : new ArrayList<>(documentListeners)) {
                if (listener.onPageClick(doc, index, event, pdfPoint, clicked)) return;
            }
            if (clicked != null) selectAnnotation(clicked, false);
        } else if (controller.getActiveAnnotationTool() == AnnotationTool.NOTE) {
            NoteAnnotation note = new NoteAnnotation(index,
                    new RectF(pdfPoint.x, pdfPoint.y, pdfPoint.x + NOTE_SIZE, pdfPoint.y - NOTE_SIZE), "", null);
            if (getContext() != null) note.setCreator(PSPDFKitPreferences.get(getContext()).getAnnotationCreator(null));
            note.setCreatedDate(new Date());
            doc.getAnnotationProvider().addAnnotationToPage(note);
            notifyAnnotationHasChanged(note);
            selectAnnotation(note, true);
        }
    }

    /** The topmost note of the page whose box holds the point (PDF points), or null. */
    @Nullable
    private static Annotation noteAt(@NonNull PdfDocument doc, int index, @NonNull PointF point) {
        List<Annotation> annotations = doc.getAnnotationProvider().getAnnotations(index);
        for (int i = annotations.size() - 1; i >= 0; i--) {
            RectF box = annotations.get(i).getBoundingBox();
            // Only notes are hit here, so a tap on any other annotation selects nothing, unlike
            // the real viewer, which selects annotations of other types as well.
            if (annotations.get(i) instanceof NoteAnnotation
                    && point.x >= Math.min(box.left, box.right) && point.x <= Math.max(box.left, box.right)
                    && point.y >= Math.min(box.top, box.bottom) && point.y <= Math.max(box.top, box.bottom)) {
                return annotations.get(i);
            }
        }
        return null;
    }
}
