package com.pspdfkit.framework;

/**
 * The drag state of a page's selection handles under the name the page views use; the same
 * tracker as {@link PageDragState}, whose DragState it shares.
 */
public class DragTracker extends PageDragState {
}
