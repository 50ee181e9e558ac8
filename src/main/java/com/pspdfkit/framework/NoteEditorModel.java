package com.pspdfkit.framework;

/** The model behind the note editor: one annotation and its replies (NoteEditorController). */
public interface NoteEditorModel extends NoteModel {
}
