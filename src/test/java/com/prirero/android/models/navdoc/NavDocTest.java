/*
 * Reads nav documents from single-quoted JSON through the shared object mapper and checks which
 * class and screen the type field gives. It also covers how an unknown type reads, what a read
 * into a named class returns, and that a document survives Java serialization.
 */
package com.prirero.android.models.navdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** A nav document's "type" picks its class and its screen. */
@RunWith(RobolectricTestRunner.class)
public class NavDocTest {

    private static NavDoc read(String json) throws Exception {
        // Swaps single quotes for double ones before parsing, so values containing an apostrophe
        // cannot be written in these tests.
        return ObjectMapperFactory.getObjectMapper().readValue(json.replace('\'', '"'), NavDoc.class);
    }

    @Test
    public void typeChoosesTheDocumentClassAndTheScreen() throws Exception {
        // A bottom_nav doc with a data-source view and one last_page_tap handler.
        NavDoc bottom = read("{'_id':'bn','type':'bottom_nav','enabled':true,'ds':{'view':'nav/items'},"
                + "'on':[{'type':'last_page_tap','target':'prirero://opennav?{}'}]}");

        // The type picks BottomNavDoc, and its enabled flag, view and event spec are all read from
        // the JSON.
        assertSame(BottomNavDoc.class, bottom.getClass());
        assertTrue(((BottomNavDoc) bottom).isEnabled());
        assertEquals("nav/items", bottom.getDataSource().getView());
        assertEquals(NavEvent.NavEventType.LastPageTap, bottom.getNavEventSpecs().get(0).getType());
        assertEquals("com.prirero.android.bottombar.BottomNavigationNavFragment", bottom.getNavType().getFragmentClassName());

        // blocks_nav reads as plain NavDoc. With no bottom nav index in its JSON, the index is -1.
        NavDoc blocks = read("{'_id':'b1','type':'blocks_nav','title':'Home'}");
        assertSame(NavDoc.class, blocks.getClass());
        assertEquals("com.prirero.android.fragments.BlocksNavFragment", blocks.getNavType().getFragmentClassName());
        assertEquals(-1, blocks.getBottomNavIndex());
    }

    @Test
    public void unknownTypeKeepsItsNameButHasNoScreen() throws Exception {
        NavDoc doc = read("{'_id':'x','type':'future_nav'}");

        assertSame(NavDoc.class, doc.getClass());
        assertEquals("future_nav", doc.getNavType().getNavString());
        // The name future_nav is kept, but no fragment class is mapped to it, so the lookup
        // returns null.
        assertNull(doc.getNavType().getFragmentClass());
    }

    @Test
    public void aTypeOfAnotherBranchReadsAsTheRequestedClass() throws Exception {
        // Row templates embedded in other documents are read as the class asked for.
        RenderableNavDoc doc = ObjectMapperFactory.getObjectMapper()
                .readValue("{\"type\":\"bottom_nav\",\"grid\":true}", RenderableNavDoc.class);

        // bottom_nav would pick BottomNavDoc in a NavDoc read, yet asking for RenderableNavDoc
        // gives exactly that class, with grid read into useGridLayout.
        assertSame(RenderableNavDoc.class, doc.getClass());
        assertTrue(doc.useGridLayout());
    }

    @Test
    public void documentSurvivesFragmentArguments() throws Exception {
        // The ds params page 1 checks that nested maps survive the round trip.
        NavDoc doc = read("{'_id':'n1','type':'agenda_nav','i18n':{'title':'T'},'ds':{'params':{'page':1}}}");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writes the doc with Java serialization and reads a copy back, so every field checked
        // below must be serializable.
        new ObjectOutputStream(bytes).writeObject(doc);

        NavDoc copy = (NavDoc) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("n1", copy.getId());
        // assertSame shows that the nav type comes back as the same enum constant.
        assertSame(NavType.AGENDA, copy.getNavType());
        assertEquals(1, copy.getDataSource().getParams().get("page"));
    }
}
