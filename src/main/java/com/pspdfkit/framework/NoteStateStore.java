package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The editor state of the note editor, and the snapshots of the notes it removed (empty notes
 * left behind), newest last, so they can be brought back.
 */
public class NoteStateStore extends EditorStateHolder {
    private final List<NoteSnapshot> snapshots = new ArrayList<>();

    public void addSnapshot(@NonNull NoteSnapshot snapshot) {
        snapshots.add(snapshot);
    }

    @NonNull
    public List<NoteSnapshot> getSnapshots() {
        return Collections.unmodifiableList(snapshots);
    }
}
