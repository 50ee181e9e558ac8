package com.pspdfkit.framework;

import androidx.annotation.NonNull;

/** What the note editor's views hear about the notes they show. */
public interface NoteModel {
    /** Told when a note state changed (contents, colour, icon or review). */
    interface NoteChangeListener {
        void onNoteChanged(@NonNull NoteState state);
    }
}
