/*
 * Checks that the blocks screen builds one view per block it can make and leaves out the rest. The
 * first test shows the sample event's home nav doc and expects three blocks with the given titles,
 * subtitle and image, and three block creators on the fragment. The second test builds a
 * BlocksFragmentView over a bare BlocksNavFragment, feeds it two block infos by hand, and expects
 * only the block whose kind has a creator to appear.
 */
package com.prirero.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;


import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.BlocksNavFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.ui.views.BlocksFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The event's home, a blocks nav doc, shows the blocks of its data source. */
@RunWith(RobolectricTestRunner.class)
public class BlocksScreenTest {

    @Test
    public void homeBlocksNavDocShowsItsBlocks() throws Exception {
        PrireRoEvent event = SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();

        // The home's source is the view of its blocks in the event database.
        NavFragment.show(activity.getSupportFragmentManager(), SampleEventFixture.navDoc(event, "nav_home"), true);
        // Waits for the container to exist and hold all three blocks, since the home's blocks load
        // asynchronously.
        SampleEventFixture.waitFor(() -> blocks(activity) != null && blocks(activity).getChildCount() == 3);
        // The nav doc is shown in activity_container, so the fragment there is the blocks screen.
        BlocksNavFragment screen = (BlocksNavFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_container);

        ViewGroup blocks = blocks(activity);
        assertEquals(3, blocks.getChildCount());
        assertEquals("Welcome", ((TextView) blocks.getChildAt(0).findViewById(R.id.block_title)).getText().toString());
        assertEquals("10-11 June, Lisbon", ((TextView) blocks.getChildAt(0).findViewById(R.id.block_subtitle)).getText().toString());
        // Only that the second block has an image view is checked.
        assertTrue(blocks.getChildAt(1).findViewById(R.id.block_image) != null);
        assertEquals("Opening keynote", ((TextView) blocks.getChildAt(2).findViewById(R.id.block_title)).getText().toString());
        // Three creators for three shown blocks.
        assertEquals(3, screen.blockCreators.size());
    }

    @Test
    public void blockOfAKindWithoutCreatorIsLeftOutOfTheScreen() throws Exception {
        SampleEventFixture.activateSampleEvent();
        // Two infos: a block_text and a block_toggle, each with an empty layout and only a title.
        List<BlockInfo> infos = ObjectMapperFactory.getObjectMapper().readValue(
                "[{\"block_type\":\"block_text\",\"layout\":{},\"content\":{\"title\":\"A\"}},{\"block_type\":\"block_toggle\",\"layout\":{},\"content\":{\"title\":\"B\"}}]",
                new TypeReference<List<BlockInfo>>() {
                });
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        BlocksNavFragment fragment = new BlocksNavFragment();
        // A nav doc with just an id and a type.
        fragment.setNavDoc(ObjectMapperFactory.getObjectMapper().readValue("{\"_id\":\"n\",\"type\":\"blocks_nav\"}",
                com.prirero.android.models.navdoc.NavDoc.class));
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.activity_container, fragment).commitNow();
        // Built over the fragment's own root view, so its blocks go into the same blocks_container
        // the assertions read.
        BlocksFragmentView view = new BlocksFragmentView(fragment, fragment.getNavDoc(), (ViewGroup) fragment.getView());

        // The infos are set before setupViews, which builds the views from them.
        view.setBlockInfos(infos);
        view.setupViews();

        // Only one of the two kinds got a view; the test name says the kind without a creator is
        // left out.
        assertEquals(1, blocks(activity).getChildCount());
        assertEquals(1, fragment.blockCreators.size());
    }

    private static ViewGroup blocks(PrireRoActivity activity) {
        return activity.findViewById(R.id.blocks_container);
    }
}
