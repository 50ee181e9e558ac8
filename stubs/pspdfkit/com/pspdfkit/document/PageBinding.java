// Stand-in for the PDF SDK's PageBinding (order used by a parcel format: keep it).
package com.pspdfkit.document;

public enum PageBinding {
    UNKNOWN,
    LEFT_EDGE,
    RIGHT_EDGE
}
