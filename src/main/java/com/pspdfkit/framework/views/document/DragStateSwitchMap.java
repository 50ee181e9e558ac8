/*
 * Lookup table indexed by DragTracker.DragState ordinal: DRAGGING_LEFT maps to 1, DRAGGING_RIGHT
 * to 2, and every other state keeps the default 0.
 */
package com.pspdfkit.framework.views.document;

import com.pspdfkit.framework.DragTracker;

/**
 * Maps drag states to switch case labels.
 */
public final class DragStateSwitchMap {
    public static final int[] $SwitchMap$com$pspdfkit$framework$DragTracker$DragState = new int[DragTracker.DragState.values().length];

    static {
        $SwitchMap$com$pspdfkit$framework$DragTracker$DragState[DragTracker.DragState.DRAGGING_LEFT.ordinal()] = 1;
        $SwitchMap$com$pspdfkit$framework$DragTracker$DragState[DragTracker.DragState.DRAGGING_RIGHT.ordinal()] = 2;
    }
}
