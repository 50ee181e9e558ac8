// Stand-in for the PDF SDK's AnnotationEditor: a dialog that edits (or, in preview, shows) an annotation's text.
package com.pspdfkit.ui.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.EditorStateHolder;
import com.pspdfkit.ui.PdfFragment;

import java.util.NoSuchElementException;

import io.reactivex.Single;

public class AnnotationEditor {

    public interface OnDismissedListener {
        /** focused: the editor was left without saving while the annotation had no text. */
        void onAnnotationEditorDismissed(@NonNull AnnotationEditor editor, boolean focused);
    }

    @NonNull private final PdfFragment fragment;
    @NonNull private final EditorStateHolder state;
    private final int pageIndex;
    @NonNull private final String uuid;
    @Nullable private OnDismissedListener onDismissedListener;
    @Nullable private AlertDialog dialog;

    private AnnotationEditor(@NonNull PdfFragment fragment, @NonNull EditorStateHolder state, int pageIndex, @NonNull String uuid) {
        this.fragment = fragment;
        this.state = state;
        this.pageIndex = pageIndex;
        this.uuid = uuid;
    }

    /** An editor for a note or free text annotation; null for other types. */
    @Nullable
    public static AnnotationEditor forAnnotation(@NonNull Annotation annotation, @NonNull PdfFragment fragment, @NonNull EditorStateHolder state) {
        if (annotation.getType() != AnnotationType.NOTE && annotation.getType() != AnnotationType.FREETEXT) return null;
        return new AnnotationEditor(fragment, state, annotation.getPageIndex(), annotation.getUuid());
    }

    /** The editor that was open when the state was saved, shown again; null when none was. */
    @Nullable
    public static AnnotationEditor restoreFromState(@NonNull PdfFragment fragment, @NonNull EditorStateHolder state) {
        String uuid = state.getEditedAnnotationUuid();
        if (!state.hasEditedAnnotation() || uuid == null) return null;
        AnnotationEditor editor = new AnnotationEditor(fragment, state, state.getEditedPageIndex(), uuid);
        editor.show(state.isPreviewMode());
        return editor;
    }

    public void setOnDismissedListener(@Nullable OnDismissedListener listener) {
        this.onDismissedListener = listener;
    }

    /** The edited annotation in the document; fails when the document no longer holds it. */
    @NonNull
    public Single<Annotation> getAnnotation(@NonNull PdfDocument document) {
        return Single.fromCallable(() -> {
            for (Annotation annotation : document.getAnnotationProvider().getAnnotations(pageIndex)) {
                if (annotation.getUuid().equals(uuid)) return annotation;
            }
            throw new NoSuchElementException("No annotation " + uuid + " on page " + pageIndex);
        });
    }

    /** Shows the text; editable unless previewMode. Saving writes it to the annotation. */
    public void show(boolean previewMode) {
        Context context = fragment.getContext();
        PdfDocument document = fragment.getDocument();
        if (context == null || document == null) return;
        Annotation annotation;
        try {
            annotation = getAnnotation(document).blockingGet();
        } catch (NoSuchElementException e) {
            return;
        }
        state.setEditedAnnotation(annotation, previewMode);
        EditText text = new EditText(context);
        text.setText(annotation.getContents());
        text.setEnabled(!previewMode);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(text);
        final boolean[] saved = {false};
        if (!previewMode) {
            builder.setPositiveButton(android.R.string.ok, (d, which) -> {
                annotation.setContents(text.getText().toString());
                saved[0] = true;
            });
        }
        builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.create();
        dialog.setOnDismissListener(d -> {
            state.clearEditedAnnotation();
            String contents = annotation.getContents();
            boolean focused = !saved[0] && (contents == null || contents.isEmpty());
            if (onDismissedListener != null) onDismissedListener.onAnnotationEditorDismissed(this, focused);
        });
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
