package com.prirero.android.fragments;

import com.prirero.android.models.ds.SourceConsumer;

import java.util.List;
import java.util.Map;

/**
 * Hands the loaded repliers of a comment box to its fragment.
 */
public final class RepliersLoadConsumer implements SourceConsumer {

    private final CommentFragment fragment;

    public RepliersLoadConsumer(CommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSourceLoaded(List<Map<String, Object>> rows) {
        fragment.onRepliersLoaded(rows);
    }
}
