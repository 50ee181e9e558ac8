/*
 * Builds a card block from JSON configuration and checks the element views it creates. Both tests
 * activate the sample event, start a PrireRoActivity and then call showCard, which parses the card
 * into a BlockInfo, gets its BlockCreator, creates the block view, loads its lazy data with
 * setupBlockView as the callback, and returns once the element count matches. The first test
 * checks the order and defaults of an image, a divider and a media-text element. The second checks
 * that an image whose overlay opacity is 1.5 is still built with its title.
 */
package com.prirero.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A card block shows its elements in order, each set up from its configuration with defaults for what it leaves out. */
@RunWith(RobolectricTestRunner.class)
public class CardBlockTest {

    @Test
    public void cardShowsItsElementsWithTheirDefaults() throws Exception {
        SampleEventFixture.activateSampleEvent();
        // setup() takes the activity through its full lifecycle. Block views are then inflated
        // with this activity as their context.
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();

        // Only titles, a url and a side title are given. No colour, height or other style is set,
        // so those must come from defaults. The 3 is the element-view count showCard waits for.
        BlockCreator creator = showCard(activity, "{\"type\":\"image\",\"config\":{\"url\":\"https://node.example/cover.png\",\"title\":\"Main hall\"}},"
                + "{\"type\":\"divider\",\"config\":{}},"
                + "{\"type\":\"mediatext\",\"config\":{\"title\":\"Carol Duarte\",\"side_title\":\"09:00\"}}", 3);

        ViewGroup elements = creator.getBlockView().findViewById(R.id.card_elements);
        // The children follow the order of the elements array: index 0 is the image, 1 is the
        // divider and 2 is the media text.
        assertEquals(3, elements.getChildCount());
        assertEquals("Main hall", ((TextView) elements.getChildAt(0).findViewById(R.id.cb_image_title_text)).getText().toString());
        View divider = elements.getChildAt(1);
        assertEquals(R.id.cb_divider_view, divider.getId());
        // The divider's config is empty, so this colour and the 1 dp height below are its
        // defaults. The height is converted with ScreenUtils.pxFromDp, so the check holds at any
        // screen density.
        assertEquals(0xFF808080, ((ColorDrawable) divider.getBackground()).getColor());
        assertEquals(ScreenUtils.pxFromDp(activity, 1), divider.getLayoutParams().height);
        assertNotNull(elements.getChildAt(2).findViewById(R.id.cb_media_text_sidetitle));
        // The block title comes from the card's content.title, not from any element.
        assertEquals("Venue", ((TextView) creator.getBlockView().findViewById(R.id.block_title)).getText().toString());
    }

    @Test
    public void anImageWithAnOverlayOpacityAboveOneStillShows() throws Exception {
        SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();

        // An opacity of 1.5 lies above the usual 0 to 1 range. The test expects the image element
        // to be built and titled anyway.
        BlockCreator creator = showCard(activity,
                "{\"type\":\"image\",\"config\":{\"url\":\"https://node.example/cover.png\",\"title\":\"Main hall\",\"overlay_opacity\":1.5}}", 1);

        ViewGroup elements = creator.getBlockView().findViewById(R.id.card_elements);
        assertEquals(1, elements.getChildCount());
        assertEquals("Main hall", ((TextView) elements.getChildAt(0).findViewById(R.id.cb_image_title_text)).getText().toString());
    }

    /** The card "Venue" with the given elements, set up, once it shows that many element views. */
    private static BlockCreator showCard(PrireRoActivity activity, String elements, int count) throws Exception {
        // The elements argument must be comma-separated JSON objects without brackets, because the
        // surrounding array brackets are added here. The card has id c1, a single-height layout
        // and the title Venue.
        BlockInfo card = ObjectMapperFactory.getObjectMapper().readValue("{\"block_type\":\"block_card\",\"id\":\"c1\","
                + "\"layout\":{\"height\":\"single\"},\"content\":{\"title\":\"Venue\",\"elements\":[" + elements + "]}}", BlockInfo.class);
        BlockCreator creator = card.getNewBlockCreator();
        // The parent is a new FrameLayout that is never attached to the window. The view gets a
        // freshly generated id.
        creator.createNewBlockView(new FrameLayout(activity), View.generateViewId());
        creator.loadLazyBlockData(creator::setupBlockView);
        // Element views can appear after loadLazyBlockData returns, so the helper waits until the
        // child count equals count.
        SampleEventFixture.waitFor(() -> ((ViewGroup) creator.getBlockView().findViewById(R.id.card_elements)).getChildCount() == count);
        return creator;
    }
}
