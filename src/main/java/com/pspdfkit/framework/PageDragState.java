package com.pspdfkit.framework;

import androidx.annotation.NonNull;

/**
 * Which text selection handle of a page is being dragged, if any, told to the listeners whenever
 * it changes.
 */
public class PageDragState {

    public enum DragState {
        NO_DRAG, DRAGGING_LEFT, DRAGGING_RIGHT
    }

    public interface DragListener {
        void onDragStatusChanged(@NonNull DragState handleDragStatus);
    }

    @NonNull private final ListenerList<DragListener> listeners = new ListenerList<>();
    @NonNull private DragState dragState = DragState.NO_DRAG;

    public void addDragListener(@NonNull DragListener listener) {
        listeners.add(listener);
    }

    public void removeDragListener(@NonNull DragListener listener) {
        listeners.remove(listener);
    }

    @NonNull
    public DragState getDragState() {
        return dragState;
    }

    /** Sets the state; the listeners hear of it only when it changed. */
    public void setDragState(@NonNull DragState dragState) {
        if (this.dragState == dragState) {
            return;
        }
        this.dragState = dragState;
        for (DragListener listener : listeners) {
            listener.onDragStatusChanged(dragState);
        }
    }
}
