package com.prirero.android.cardblock.elements;

import android.view.View;

/**
 * One element of a card block (divider, image, media text, carousel ...): it is set up from its
 * configuration, then gives its view, which the card stacks in a vertical layout.
 */
public interface CardElement {

    /** Applies the element's configuration; called before {@link #getView()}. */
    void setupView();

    /** The element's view, detached from any earlier parent. */
    View getView();

    CardElementType getElementType();
}
