/*
 * Builds one EventTheme from JSON that has a default section and an agenda_nav section. It checks
 * what the nav, row and block lookups return, each layering default, screen kind and override. The
 * theme JSON is written with single quotes, which json turns into double quotes before parsing.
 */
package com.prirero.android.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.models.block.BlockType;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Theme lookups merge default, screen kind and own override, later ones winning. */
@RunWith(RobolectricTestRunner.class)
public class EventThemeTest {

    private static JsonNode json(String s) throws Exception {
        // Swaps every single quote for a double quote so that test JSON needs no escapes; a value
        // containing an apostrophe therefore cannot be written this way.
        return ObjectMapperFactory.getObjectMapper().readTree(s.replace('\'', '"'));
    }

    private final EventTheme theme;

    public EventThemeTest() throws Exception {
        // The default gives the nav bar a #111 background, a #fff title and a #222 row title.
        // agenda_nav replaces only the bar background with #333 and adds a #444 badge.
        theme = new EventTheme(json("{'default':{'navigation_bar':{'background_color':'#111','title':{'font_color':'#fff'}},"
                + "'list_row':{'title':{'font_color':'#222'}},'blocks':{'block_text':{'card':true}}},"
                + "'navs':{'agenda_nav':{'navigation_bar':{'background_color':'#333'},'list_row':{'badge':{'font_color':'#444'}}}}}"),
                false);
    }

    @Test
    public void navLookupFallsBackToDefaultsPerKey() throws Exception {
        JsonNode agenda = theme.getNav("agenda_nav");
        assertEquals("#333", agenda.path("navigation_bar").path("background_color").asText());
        // #fff comes from the default even though agenda_nav sets a sibling key under
        // navigation_bar, so the merge is per key, not per section.
        assertEquals("#fff", agenda.path("navigation_bar").path("title").path("font_color").asText());

        // An unknown screen kind gets the defaults.
        assertEquals("#111", theme.getNav("eventslist_nav").path("navigation_bar").path("background_color").asText());

        // A nav doc of type agenda_nav with its own theme; its #555 wins over the screen kind's
        // #333.
        NavDoc doc = ObjectMapperFactory.getObjectMapper().readValue(
                "{\"type\":\"agenda_nav\",\"theme\":{\"navigation_bar\":{\"background_color\":\"#555\"}}}", NavDoc.class);
        assertEquals("#555", theme.getNav(doc).path("navigation_bar").path("background_color").asText());
        // The theme JSON has no activation screens section, and the getter returns null.
        assertNull(theme.getActivationScreens());
    }

    @Test
    public void rowsAndBlocksLayerScreenAndOverride() throws Exception {
        RowRenderType rows = new RowRenderType(1, 2);
        // The merged row takes its title colour #222 from the default, its badge colour #444 from
        // agenda_nav and its font size 12 from the override.
        JsonNode row = theme.getRow(rows, theme.getNav("agenda_nav"), json("{'title':{'font_size':12}}"));
        assertEquals("#222", row.path("title").path("font_color").asText());
        assertEquals("#444", row.path("badge").path("font_color").asText());
        assertEquals(12, row.path("title").path("font_size").asInt());

        // The override's card false replaces the default's card true for block_text; has confirms
        // the key is kept with a false value rather than dropped.
        JsonNode block = theme.getBlock(BlockType.TEXT, theme.getNav("agenda_nav"), json("{'card':false}"));
        assertTrue(block.has("card"));
        assertEquals(false, block.path("card").asBoolean());
    }
}
