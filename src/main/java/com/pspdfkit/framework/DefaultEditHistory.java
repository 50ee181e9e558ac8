/*
 * Keeps two stacks of Edit objects: record pushes onto the undo stack and empties the redo stack,
 * undo moves the top edit to the redo stack and runs its undo, and redo does the reverse. Edits
 * built from a NoteSnapshot act on the annotation provider given at construction. Both stacks are
 * guarded by this object's lock, while the edits themselves run after the lock is released.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;

import java.util.ArrayDeque;

/**
 * The edit history of a document's annotations: recorded edits can be undone in reverse order
 * and redone; a new edit drops what was undone.
 */
public class DefaultEditHistory implements EditHistory {
    /** One recorded edit. */
    public interface Edit {
        void undo();

        void redo();
    }

    @NonNull private final AnnotationProvider annotationProvider;
    /**
     * Used as stacks: push and poll both work at the head, so the latest edit comes out first.
     */
    private final ArrayDeque<Edit> undoStack = new ArrayDeque<>();
    private final ArrayDeque<Edit> redoStack = new ArrayDeque<>();

    public DefaultEditHistory(@NonNull AnnotationProvider annotationProvider) {
        this.annotationProvider = annotationProvider;
    }

    public synchronized void record(@NonNull Edit edit) {
        undoStack.push(edit);
        // Once a new edit is recorded, edits that were undone can no longer be redone.
        redoStack.clear();
    }

    /**
     * Records an added or removed annotation (undo removes or adds it back), or a state to go
     * back to (undo restores it).
     */
    public void record(@NonNull NoteSnapshot snapshot) {
        final Annotation annotation = snapshot.getAnnotation();
        switch (snapshot.getKind()) {
            case ADDED:
                record(new Edit() {
                    @Override
                    public void undo() {
                        // Undoing an addition removes the annotation again; the provider ignores
                        // an annotation that is no longer on its page.
                        annotationProvider.removeAnnotationFromPage(annotation);
                    }

                    @Override
                    public void redo() {
                        annotationProvider.addAnnotationToPage(annotation);
                    }
                });
                break;
            case REMOVED:
                record(new Edit() {
                    @Override
                    public void undo() {
                        annotationProvider.addAnnotationToPage(annotation);
                    }

                    @Override
                    public void redo() {
                        annotationProvider.removeAnnotationFromPage(annotation);
                    }
                });
                break;
            default:
                // Taken at recording time, so redo returns the annotation to the state it has now;
                // record must therefore be called after the change is made.
                final NoteSnapshot current = NoteSnapshot.fromAnnotation(annotation);
                record(new Edit() {
                    @Override
                    public void undo() {
                        snapshot.restore();
                    }

                    @Override
                    public void redo() {
                        current.restore();
                    }
                });
                break;
        }
    }

    @Override
    public synchronized boolean canUndo() {
        return !undoStack.isEmpty();
    }

    @Override
    public synchronized boolean canRedo() {
        return !redoStack.isEmpty();
    }

    @Override
    public boolean undo() {
        Edit edit;
        synchronized (this) {
            edit = undoStack.poll();
            if (edit == null) return false;
            // The edit moves to the redo stack under the lock but runs after the lock is released,
            // so provider calls and their listeners do not hold this lock.
            redoStack.push(edit);
        }
        edit.undo();
        return true;
    }

    @Override
    public boolean redo() {
        Edit edit;
        synchronized (this) {
            edit = redoStack.poll();
            if (edit == null) return false;
            undoStack.push(edit);
        }
        edit.redo();
        return true;
    }
}
