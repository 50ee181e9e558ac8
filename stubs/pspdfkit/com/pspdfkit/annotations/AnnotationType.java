// Stand-in for the PDF SDK's AnnotationType.
package com.pspdfkit.annotations;

public enum AnnotationType {
    NONE,
    POPUP,
    LINK,
    HIGHLIGHT,
    STRIKEOUT,
    UNDERLINE,
    SQUIGGLY,
    FREETEXT,
    INK,
    SQUARE,
    CIRCLE,
    LINE,
    NOTE,
    STAMP,
    CARET,
    RICHMEDIA,
    SCREEN,
    WIDGET,
    FILE,
    SOUND,
    POLYGON,
    POLYLINE,
    TRAPNET,
    WATERMARK,
    PRINTERMARK,
    TYPE3D,
    REDACT
}
