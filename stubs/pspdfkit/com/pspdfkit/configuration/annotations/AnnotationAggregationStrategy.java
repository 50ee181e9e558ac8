// Stand-in for the PDF SDK's AnnotationAggregationStrategy (how ink strokes merge).
package com.pspdfkit.configuration.annotations;

public enum AnnotationAggregationStrategy {
    AUTOMATIC,
    MERGE_IF_POSSIBLE,
    SEPARATE
}
