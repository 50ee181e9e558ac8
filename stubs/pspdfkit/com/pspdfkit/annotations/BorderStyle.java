// Stand-in for the PDF SDK's BorderStyle enum.
package com.pspdfkit.annotations;

public enum BorderStyle {
    NONE, SOLID, DASHED, BEVELED, INSET, UNDERLINE
}
