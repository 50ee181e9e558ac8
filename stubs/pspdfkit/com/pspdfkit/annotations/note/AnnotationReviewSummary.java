// Stand-in for the PDF SDK's AnnotationReviewSummary: the review states given to an annotation, per state.
package com.pspdfkit.annotations.note;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AnnotationReviewSummary {
    private final Map<String, List<String>> reviewNames;

    public AnnotationReviewSummary(@NonNull Map<String, List<String>> reviewNames) {
        this.reviewNames = Collections.unmodifiableMap(reviewNames);
    }

    /** Review state name to the names of the reviewers who set it. */
    @NonNull
    public Map<String, List<String>> getReviewNames() {
        return reviewNames;
    }
}
