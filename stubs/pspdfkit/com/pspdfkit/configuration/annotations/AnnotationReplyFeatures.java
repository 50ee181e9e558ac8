// Stand-in for the PDF SDK's AnnotationReplyFeatures.
package com.pspdfkit.configuration.annotations;

public enum AnnotationReplyFeatures {
    ENABLED,
    READ_ONLY,
    DISABLED
}
