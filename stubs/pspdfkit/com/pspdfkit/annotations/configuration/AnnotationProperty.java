// Stand-in for the PDF SDK's AnnotationProperty (properties an annotation tool lets the user edit).
package com.pspdfkit.annotations.configuration;

public enum AnnotationProperty {
    COLOR,
    FILL_COLOR,
    OUTLINE_COLOR,
    THICKNESS,
    BORDER_STYLE,
    LINE_ENDS,
    LINE_ENDS_FILL_COLOR,
    TEXT_SIZE,
    FONT,
    ANNOTATION_NOTE,
    ANNOTATION_ALPHA,
    NOTE_ICON,
    OVERLAY_TEXT,
    REPEAT_OVERLAY_TEXT
}
