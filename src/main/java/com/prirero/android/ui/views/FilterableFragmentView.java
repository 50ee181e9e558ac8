/*
 * Abstract base for nav views whose content can be narrowed. It only passes its arguments on to
 * NavFragmentView and makes subclasses implement filter for a given FiltersDocument.
 */
package com.prirero.android.ui.views;

import android.view.View;

import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.navdoc.NavDoc;

/** A nav view whose content can be narrowed by a filter. */
public abstract class FilterableFragmentView<ND extends NavDoc, F extends NavFragment> extends NavFragmentView<ND, F> {

    protected FilterableFragmentView(F navFragment, ND navDoc, View containingView) {
        super(navFragment, navDoc, containingView);
    }

    public abstract void filter(FiltersDocument filtersDocument);
}
