// Stand-in for the PDF SDK's AnnotationStateChange: one review state set by an author.
package com.pspdfkit.annotations.note;

import androidx.annotation.NonNull;

public class AnnotationStateChange {
    private final String author;
    private final String state;

    public AnnotationStateChange(@NonNull String author, @NonNull String state) {
        this.author = author;
        this.state = state;
    }

    @NonNull
    public String getAuthor() {
        return author;
    }

    @NonNull
    public String getState() {
        return state;
    }
}
