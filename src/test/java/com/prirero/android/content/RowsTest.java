/*
 * Checks row nav docs two ways. A person-type doc whose data source reads one raw document must
 * build its rows through its inflater. RowsDataCalculator must fill each text of a person row from
 * its template and the row's values. personDoc builds its JSON with single quotes and swaps them
 * for double quotes.
 */
package com.prirero.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.MissingNode;
import com.prirero.android.R;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.tasks.precalculaterows.RowsDataCalculator;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.inflaters.RowInflaters;
import com.prirero.android.ui.inflaters.rowinfo.PersonRowInfo;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Row nav documents show the rows of their data source through the inflater of their row type. */
@RunWith(RobolectricTestRunner.class)
public class RowsTest {

    private static RowNavDoc personDoc(String templates) throws Exception {
        // Every apostrophe becomes a double quote, so the spliced templates must be valid JSON
        // after the swap and must not hold a literal apostrophe.
        return ObjectMapperFactory.getObjectMapper().readValue(("{'_id':'nav_people','type':'list_nav','row_type':'person',"
                + "'ds':{'view':'content/persons'},'templates':" + templates + "}").replace('\'', '"'), RowNavDoc.class);
    }

    @Test
    public void personRowsShowTheRowsOfTheDataSource() throws Exception {
        SampleEventFixture.activateSampleEvent();
        RowInflaters.register();
        // The person row type selects the inflater; raw_document with doc_id "person-bob" gives
        // exactly one row.
        BaseRowInflater inflater = ObjectMapperFactory.getObjectMapper().readValue(("{'_id':'nav_people','row_type':'person',"
                + "'ds':{'raw_document':true,'doc_id':'person-bob'},'templates':{'title':'{{fname}} {{lname}}','position':'{{position}}'}}")
                .replace('\'', '"'), RowNavDoc.class).getInflater();

        // MissingNode is the empty JSON node. The returned group fills later, hence the wait
        // before counting.
        ViewGroup rows = inflater.fetchView(MissingNode.getInstance());
        SampleEventFixture.waitFor(() -> rows.getChildCount() == 1);

        assertEquals(1, rows.getChildCount());
        assertEquals("Bob Silva", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Designer", ((TextView) rows.getChildAt(0).findViewById(R.id.position)).getText().toString());
    }

    @Test
    public void eachTextIsItsTemplateRenderedAndATextWithoutTemplateStaysEmpty() throws Exception {
        Map<String, Object> row = new HashMap<>();
        row.put("fname", "Ana");
        row.put("position", "Chair");
        row.put("titleFontColor", "#ff0000");
        // blockingFirst blocks until the observable's first emission, the list of infos for every
        // input row, here one.
        List<PersonRowInfo> infos = new RowsDataCalculator<PersonRowInfo>(
                personDoc("{'title':'Dr {{fname}}','position':'{{position}}'}"), Collections.singletonList(row))
                .getRowInfos().blockingFirst();

        PersonRowInfo info = infos.get(0);
        // "Dr {{fname}}" with fname "Ana" renders as "Dr Ana".
        assertEquals("Dr Ana", info.title);
        assertEquals("Chair", info.position);
        // The doc has no subtitle template, so subtitle stays null and not an empty string.
        assertNull(info.subtitle);
        // "#ff0000" parses to ARGB with full alpha, giving 0xffff0000.
        assertEquals(0xffff0000, info.titleFontColor);
        assertEquals(row, info.rawData);
    }
}
