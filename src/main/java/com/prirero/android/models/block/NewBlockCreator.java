/*
 * Sets up taps for blocks whose actions are maps: with no actions the block becomes unclickable,
 * otherwise a tap dispatches each action in list order.
 */
package com.prirero.android.models.block;

import com.prirero.android.helpers.NavEventsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Creator of new-style blocks: tapping the block runs each of its action maps. */
public abstract class NewBlockCreator<C extends BlockContent, H extends BlockCreator.BlockViewHolder>
        extends BlockCreator<C, List<Map<String, Object>>, H> {

    @Override
    protected BlockCreator setupActions() {
        final List<Map<String, Object>> actions = getActions();
        // A null list and an empty list both clear any listener left from an earlier binding of
        // the same holder.
        if (actions == null || actions.isEmpty()) {
            viewHolder.blockContentView.setOnClickListener(null);
            viewHolder.blockContentView.setClickable(false);
            removeBlockClickFeedback();
            return this;
        }
        viewHolder.blockContentView.setOnClickListener(v -> {
            for (Map<String, Object> action : actions) {
                // Each action is passed as a fresh HashMap copy on every tap, never the stored map
                // itself.
                NavEventsUtils.runEvent(new HashMap<>(action));
            }
        });
        return this;
    }
}
