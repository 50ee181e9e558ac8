// Stand-in for the PDF SDK's ShareFeatures.
package com.pspdfkit.configuration.sharing;

import java.util.EnumSet;

public enum ShareFeatures {
    DOCUMENT_SHARING,
    NOTE_EDITOR_CONTENT_SHARING,
    TEXT_SELECTION_SHARING;

    public static EnumSet<ShareFeatures> all() {
        return EnumSet.allOf(ShareFeatures.class);
    }

    public static EnumSet<ShareFeatures> none() {
        return EnumSet.noneOf(ShareFeatures.class);
    }
}
