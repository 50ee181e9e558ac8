package com.pspdfkit.framework;

/** The undoable annotation edits of a document. */
public interface EditHistory {
    boolean canUndo();

    boolean canRedo();

    /** Undoes the last edit; false when there is none. */
    boolean undo();

    /** Redoes the last undone edit; false when there is none. */
    boolean redo();
}
