// Stand-in for the PDF SDK's ShareAction.
package com.pspdfkit.document.sharing;

public enum ShareAction {
    VIEW,
    SEND
}
