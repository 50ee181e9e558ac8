// Stand-in for the PDF SDK's AnnotationFlags (the annotation flag bits of the PDF format).
package com.pspdfkit.annotations;

public enum AnnotationFlags {
    INVISIBLE,
    HIDDEN,
    PRINT,
    NOZOOM,
    NOROTATE,
    NOVIEW,
    READONLY,
    LOCKED,
    TOGGLENOVIEW,
    LOCKEDCONTENTS
}
