/*
 * Sets up taps for blocks whose actions are nav events: with none, the block becomes unclickable
 * and loses its click feedback; otherwise a tap runs all the events with getRv() and the tapped
 * view's context.
 */
package com.prirero.android.models.block;

import androidx.core.view.ViewCompat;

import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.NavEvent;

import java.util.List;

/** Creator of old-style blocks: tapping the block runs its nav events, rendered with the block's values. */
public abstract class OldBlockCreator<C extends BlockContent, H extends BlockCreator.BlockViewHolder>
        extends BlockCreator<C, List<NavEvent>, H> {

    @Override
    protected BlockCreator setupActions() {
        final List<NavEvent> actions = getActions();
        if (actions == null || actions.isEmpty()) {
            viewHolder.blockContentView.setOnClickListener(null);
            viewHolder.blockContentView.setClickable(false);
            removeBlockClickFeedback();
            return this;
        }
        viewHolder.blockContentView.setOnClickListener(
                v -> NavEventsUtils.runEvents(actions, getRv(), v.getContext()));
        // The accessibility click delegate is attached only on this clickable path, so blocks
        // without actions get none here.
        ViewCompat.setAccessibilityDelegate(viewHolder.blockContentView, accessibilityClickDelegate);
        return this;
    }
}
