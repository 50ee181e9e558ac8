/*
 * Opens annotation editors and attaches a dismissal listener to each, either to a new editor for
 * an annotation or to one restored from the shared editor state. On dismissal, the listener looks
 * the annotation up again in the current document. If the editor was dismissed while focused, a
 * note is recorded as a snapshot and removed from its page, and any other annotation has its
 * contents cleared. After that, an attached annotation is synchronized to its native object, and
 * the document view is told that the annotation was edited.
 */
package com.pspdfkit.framework.views.document;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.EditorStateHolder;
import com.pspdfkit.framework.NoteSnapshot;
import com.pspdfkit.framework.NoteStateStore;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.editor.AnnotationEditor;
import com.pspdfkit.utils.PdfLog;

/**
 * Takes care of displaying annotation editors and handling their dismissal.
 */
class AnnotationEditorPresenter implements AnnotationEditListener {

    @NonNull private final DocumentView documentView;
    @NonNull private PdfFragment pdfFragment;
    /**
     * Shared with AnnotationEditor; handleDismissed also casts it to NoteStateStore for notes, so
     * for note dismissals it must be of that type or the cast throws ClassCastException.
     */
    @NonNull private EditorStateHolder editorState;

    AnnotationEditorPresenter(@NonNull DocumentView documentView,
            @NonNull PdfFragment pdfFragment,
            @NonNull EditorStateHolder editorState) {
        this.documentView = documentView;
        this.pdfFragment = pdfFragment;
        this.editorState = editorState;
    }

    public void restoreEditor() {
        // A null result leaves no editor to wire up.
        AnnotationEditor annotationEditor = AnnotationEditor.restoreFromState(pdfFragment, editorState);
        if (annotationEditor != null) {
            annotationEditor.setOnDismissedListener(new EditorDismissedListener());
        }
    }

    @Override
    public void showEditor(@NonNull Annotation annotation, boolean previewMode) {
        // When no editor is returned for this annotation, nothing is shown.
        AnnotationEditor annotationEditor = AnnotationEditor.forAnnotation(annotation, pdfFragment, editorState);
        if (annotationEditor == null) {
            return;
        }

        annotationEditor.setOnDismissedListener(new EditorDismissedListener());
        annotationEditor.show(previewMode);
    }

    private class EditorDismissedListener implements AnnotationEditor.OnDismissedListener {

        private void handleDismissed(boolean focused, PdfDocument document, Annotation annotation)
                throws Exception {
            if (focused) {
                if (annotation.getType() == AnnotationType.NOTE) {
                    // Notes are recorded and removed from their page, other annotations only lose their contents.
                    ((NoteStateStore) editorState).addSnapshot(NoteSnapshot.fromAnnotation(annotation));

                    document.getAnnotationProvider().removeAnnotationFromPage(annotation);

                    // When the page has no layout, the refresh is skipped.
                    PageLayout pageLayout = documentView.getPageLayout(annotation.getPageIndex());
                    if (pageLayout != null) {
                        pageLayout.getPageEditor().refresh();
                    }
                } else {
                    annotation.setContents(null);
                }
            }
            // Runs for every dismissal, focused or not.
            if (annotation.isAttached()) {
                annotation.getInternal().synchronizeToNativeObjectIfAttached();
            }
            documentView.notifyAnnotationEdited(annotation);
        }

        @Override
        public void onAnnotationEditorDismissed(@NonNull AnnotationEditor dialog, boolean focused) {
            // Without a document the annotation cannot be looked up, so the dismissal is ignored
            // and no edit is reported.
            final PdfDocument document = documentView.getDocument();
            if (document == null) {
                return;
            }
            // The lookup result arrives through subscribe; a lookup error is only logged, and
            // neither removal nor edit notification happens.
            dialog
                    .getAnnotation(document)
                    .subscribe(annotation -> handleDismissed(focused, document, annotation), e -> logMissingAnnotation(e));
        }

        private static void logMissingAnnotation(Throwable it) throws Exception {
            PdfLog.d("PSPDFKit.AnnotationEditor", it, "Annotation to remove was not found!");
        }
    }
}
