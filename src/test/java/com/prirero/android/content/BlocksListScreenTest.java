/*
 * Checks the blocks list screen built from the event's "nav_more" document. The first test sets
 * include_docs on the source parameters, converts the document to a BlocksListNavDoc, and expects
 * ten rows, the first titled "Programme (PDF)" and the eighth a card. The second test shows the
 * document as the fixture gives it, taps row 8, and expects the stream to play in
 * picture-in-picture mode with a clapping control in the layout. find does a depth-first search of
 * the view tree for the first view of a given class.
 */
package com.prirero.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.BlocksListNavDoc;
import com.prirero.android.ui.layouts.ClappingView;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.player.controller.PrireRoPlayerControllerRepository;
import com.prirero.player.view.PrireRoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The "More" screen, a blocks list, shows the blocks of its source in a list, a card block among them. */
@RunWith(RobolectricTestRunner.class)
public class BlocksListScreenTest {

    @Test
    @SuppressWarnings("unchecked")
    public void moreScreenListsItsBlocks() throws Exception {
        PrireRoEvent event = SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        Map<String, Object> doc = event.getEventDatabase().get(Map.class, "nav_more");
        // The rows of the blocks view carry their documents.
        ((Map<String, Object>) ((Map<String, Object>) doc.get("ds")).get("params")).put("include_docs", true);
        BlocksListNavDoc more = ObjectMapperFactory.getObjectMapper().convertValue(doc, BlocksListNavDoc.class);

        NavFragment.show(activity.getSupportFragmentManager(), more, true);
        // Waits for the adapter to hold all ten blocks and for at least one row to be laid out,
        // since the title check reads the first child.
        SampleEventFixture.waitFor(() -> list(activity) != null && list(activity).getAdapter() != null
                && list(activity).getAdapter().getItemCount() == 10 && list(activity).getChildCount() > 0);

        RecyclerView list = list(activity);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Programme (PDF)", ((TextView) list.getChildAt(0).findViewById(R.id.block_title)).getText().toString());
        // Only rows near the visible area get view holders, so the list scrolls before asking for
        // position 7.
        list.scrollToPosition(7);
        SampleEventFixture.waitFor(() -> list.findViewHolderForAdapterPosition(7) != null);
        assertNotNull(list.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.card_elements));
    }

    @Test
    public void liveBlockPlaysItsStreamInThePictureInPicturePlayerWithTheClapButton() throws Exception {
        PrireRoEvent event = SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        NavFragment.show(activity.getSupportFragmentManager(), SampleEventFixture.navDoc(event, "nav_more"), true);
        SampleEventFixture.waitFor(() -> list(activity) != null && list(activity).getAdapter() != null
                && list(activity).getAdapter().getItemCount() == 10);
        RecyclerView list = list(activity);
        list.scrollToPosition(8);
        SampleEventFixture.waitFor(() -> list.findViewHolderForAdapterPosition(8) != null);

        // Clicks the view that SampleEventFixture.tapped gives for row 8.
        SampleEventFixture.tapped(list.findViewHolderForAdapterPosition(8).itemView).performClick();
        // The clapping view appearing anywhere under main_layout marks that the player is up.
        SampleEventFixture.waitFor(() -> find(activity.findViewById(R.id.main_layout), ClappingView.class) != null);

        // Only the end of the URI is checked.
        assertTrue(PrireRoPlayerControllerRepository.mainController().getUri().endsWith("/block-more-live/keynote.wav"));
        assertTrue(PrireRoPlayerControllerRepository.mainController().getPipMode());
        assertNotNull(find(activity.findViewById(R.id.main_layout), PrireRoPlayerView.class));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children, so a matching root is returned at once.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the loop condition makes leaf views end the search with no
        // children to visit.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        // No view of that class in this subtree.
        return null;
    }

    private static RecyclerView list(PrireRoActivity activity) {
        return activity.findViewById(R.id.blocks_list);
    }
}
