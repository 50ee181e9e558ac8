package com.prirero.android.fragments;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.CoreFragmentView;

/**
 * A nav screen whose content is one scrolling list.
 */
public abstract class ScrollableNavFragment<ND extends NavDoc, V extends CoreFragmentView> extends NavFragment<ND, V> {

    /** The list of the screen; only valid while the view exists. */
    @NonNull
    protected abstract RecyclerView getRecyclerView();
}
