// Stand-in for the PDF SDK's AnnotationSelectionController.
package com.pspdfkit.ui.special_mode.controller;

public interface AnnotationSelectionController {
    boolean isResizeEnabled();
}
