// Stand-in for the PDF SDK's ShareFeatures.
package com.pspdfkit.configuration.sharing;

public enum ShareFeatures {
    DOCUMENT_SHARING,
    NOTE_EDITOR_CONTENT_SHARING,
    TEXT_SELECTION_SHARING
}
