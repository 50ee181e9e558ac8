/*
 * Exercises the agenda screen under Robolectric: activate the sample event, build a
 * PrireRoActivity, either show the agenda nav doc or place a day or filter fragment directly, then
 * poll with SampleEventFixture.waitFor until the asynchronous loads settle before asserting. The
 * helpers pager, dayList, rows, noData and title read the live view tree and return null or -1
 * while a view is not there yet, so waitFor conditions can be retried safely. RowsProvider feeds
 * fixed rows to a single day, and ResultTarget captures the result the filter editor sends back.
 */
package com.prirero.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.fragments.agenda.AgendaDayFragment;
import com.prirero.android.fragments.agenda.AgendaFiltersFragment;
import com.prirero.android.fragments.agenda.AgendaProvider;
import com.prirero.android.fragments.agenda.FilterCategory;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.agenda.BaseAgendaRowInfo;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.AgendaNavDoc;
import com.prirero.android.ui.views.agenda.CalendarPicker;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The agenda screen: its calendar gives the day pages, each day lists its rows, and the filter editor returns the selection. */
@RunWith(RobolectricTestRunner.class)
public class AgendaScreenTest {

    /**
     * Three rows for RowsProvider: a regular row with one tag and one inline image, a master row,
     * and a banner row; the day list is expected to show all three, in this order.
     */
    private static final String ROWS = "["
            + "{\"row_type\":\"regular\",\"id\":\"s1\",\"title\":\"Opening keynote\",\"start\":\"09:00\",\"end\":\"10:00\","
            + "\"tags\":[{\"label\":\"Plenary\",\"background_color\":\"#1E88E5\"}],\"inline_images\":[{\"title\":\"Carol\"}]},"
            + "{\"row_type\":\"master\",\"id\":\"m1\",\"title\":\"Workshops\"},"
            + "{\"row_type\":\"banner\",\"id\":\"b1\",\"title\":\"Lunch\"}]";

    @Test
    public void agendaNavDocShowsOnePagePerCalendarDay() throws Exception {
        PrireRoEvent event = SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();

        NavFragment.show(activity.getSupportFragmentManager(), SampleEventFixture.navDoc(event, "nav_agenda"), true);
        // Every link is null-checked because the pager and its adapter only appear once the nav
        // doc has loaded; the sample event gives two days.
        SampleEventFixture.waitFor(() -> pager(activity) != null && pager(activity).getAdapter() != null
                && pager(activity).getAdapter().getCount() == 2);

        assertEquals(2, pager(activity).getAdapter().getCount());
        CalendarPicker picker = activity.findViewById(R.id.calendar_picker);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // The picker's first child holds two children, matching the two day pages.
        assertEquals(2, ((ViewGroup) picker.getChildAt(0)).getChildCount());
        // Each day lists the sessions of its own day (the day's pagination info is the rows source's "page").
        SampleEventFixture.waitFor(() -> rows(activity, 0) == 2 && rows(activity, 1) == 1);
        assertEquals(2, rows(activity, 0));
        assertEquals(1, rows(activity, 1));
        // A row shows the session's times as the sample gives them.
        SampleEventFixture.waitFor(() -> dayList(activity, 0).findViewHolderForAdapterPosition(0) != null);
        // The cast fails unless the first row of day 0 is bound as a regular row.
        AgendaDayRecyclerAdapter.RegularAgendaViewHolder first =
                (AgendaDayRecyclerAdapter.RegularAgendaViewHolder) dayList(activity, 0).findViewHolderForAdapterPosition(0);
        assertEquals("09:00", first.startTime.getText().toString());
        assertEquals("10:00", first.endTime.getText().toString());
    }

    @Test
    public void selectedFilterAndSearchNarrowTheDay() throws Exception {
        PrireRoEvent event = SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        Fragment agenda = NavFragment.show(activity.getSupportFragmentManager(), SampleEventFixture.navDoc(event, "nav_agenda"), true);
        SampleEventFixture.waitFor(() -> rows(activity, 0) == 2);
        // The filter document is converted to a single FilterCategory, and Arrays.asList wraps it,
        // so categories holds one category.
        ArrayList<FilterCategory> categories = new ArrayList<>(Arrays.asList(ObjectMapperFactory.getObjectMapper()
                .convertValue(event.getEventDatabase().get(Map.class, "agenda-filter-track"), FilterCategory.class)));
        // Selects the second option of that category; on day 0 this leaves one of the two
        // sessions.
        categories.get(0).getOptions().get(1).setSelected(true);

        // Hands the changed categories to the agenda fragment through onActivityResult with an OK
        // result, without opening the filter editor.
        agenda.onActivityResult(9898, Activity.RESULT_OK, new Intent().putExtra("FiltersCategory", categories));
        SampleEventFixture.waitFor(() -> rows(activity, 0) == 1);

        assertEquals(1, rows(activity, 0));
        assertEquals("Hands-on workshop", title(dayList(activity, 0), 0));

        // The search term applies on top of the filter: no workshop is a keynote.
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // The second argument submits the query, so the search applies at once.
        search.setQuery("keynote", true);
        // The literal goes first because noData returns null while the empty-state label is
        // hidden.
        SampleEventFixture.waitFor(() -> "No sessions match".equals(noData(activity, 0)));

        assertEquals(0, rows(activity, 0));
        assertEquals("No sessions match", noData(activity, 0));

        // Clearing the search (the term is kept for every agenda) narrows back to the filter alone.
        search.setQuery("", false);
        // Runs main-looper messages due within the next 20 ms before polling for the count to
        // return to the single filtered row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        SampleEventFixture.waitFor(() -> rows(activity, 0) == 1);
        assertEquals(1, rows(activity, 0));
    }

    @Test
    public void agendaShowsItsOwnTitleAgainAfterTheFilterEditor() throws Exception {
        PrireRoEvent event = SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        NavFragment.show(activity.getSupportFragmentManager(), SampleEventFixture.navDoc(event, "nav_agenda"), true);
        SampleEventFixture.waitFor(() -> rows(activity, 0) == 2);
        assertEquals("Agenda", activity.getTitle().toString());

        // Opens the filter editor through the same menu item a user would tap.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.menu_filtering_trigger, 0);
        // The apply button existing means the editor is showing, and the title is then expected to
        // differ from the agenda's.
        SampleEventFixture.waitFor(() -> activity.findViewById(R.id.agenda_filters_apply) != null);
        assertFalse("Agenda".contentEquals(activity.getTitle()));
        activity.findViewById(R.id.agenda_filters_apply).performClick();
        // Runs the messages posted by the apply click so the agenda is back before its title is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Agenda", activity.getTitle().toString());
    }

    /** The empty-state label the day page at position shows, null while none shows. */
    private static String noData(PrireRoActivity activity, int position) {
        RecyclerView list = dayList(activity, position);
        // The label is looked up from the list's parent, the day page's own view, so another
        // page's label is never read.
        TextView label = list == null ? null : ((View) list.getParent()).findViewById(R.id.noDataDescription);
        // A hidden label counts the same as no label.
        return label == null || label.getVisibility() != View.VISIBLE ? null : label.getText().toString();
    }

    /** The number of rows the day page at position lists, -1 while it has no list. */
    private static int rows(PrireRoActivity activity, int position) {
        RecyclerView list = dayList(activity, position);
        // -1 means the page has no list yet, so a condition such as rows == 2 keeps waiting
        // instead of reading a missing adapter.
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    private static RecyclerView dayList(PrireRoActivity activity, int position) {
        ViewPager pager = pager(activity);
        // A position at or past the page count can have no page yet.
        if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() <= position) {
            return null;
        }
        // Day pages are child fragments of the fragment in activity_container; a page matches by
        // its day index and must have a view, because a page without one has no list to read.
        for (Fragment page : activity.getSupportFragmentManager().findFragmentById(R.id.activity_container)
                .getChildFragmentManager().getFragments()) {
            if (page instanceof AgendaDayFragment && page.getView() != null
                    && ((AgendaDayFragment) page).getAgendaDayIndex() == position) {
                return page.getView().findViewById(R.id.list);
            }
        }
        // The page for this position has not been created, or its view is gone.
        return null;
    }

    @Test
    public void dayListShowsItsRowsAndMergesRowUpdates() throws Exception {
        SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        // Placed directly in the container, with no pager, so only this day's rows are in play.
        AgendaDayFragment day = AgendaDayFragment.newInstance(0);
        // Set before the commit, so the rows the day loads come from RowsProvider.
        day.setAgendaProvider(new RowsProvider());
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.activity_container, day).commitNow();
        RecyclerView list = day.getView().findViewById(R.id.list);
        // A child must exist as well as the count, because view holders are only there once laid
        // out.
        SampleEventFixture.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);

        assertEquals(3, list.getAdapter().getItemCount());
        AgendaDayRecyclerAdapter.RegularAgendaViewHolder first =
                (AgendaDayRecyclerAdapter.RegularAgendaViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Opening keynote", first.title.getText().toString());
        // The single tag in ROWS gives exactly one child.
        assertEquals(1, first.tagsLayout.getChildCount());
        assertTrue(list.findViewHolderForAdapterPosition(1) instanceof AgendaDayRecyclerAdapter.MasterAgendaViewHolder);

        Map<String, Object> updates = new HashMap<>();
        updates.put("title", "Keynote (moved)");
        HashMap<String, Object> data = new HashMap<>();
        // "S1" while the row's id is "s1": the test expects the update to land anyway, so matching
        // the target must not depend on letter case.
        data.put("target", "S1");
        data.put("updates", updates);
        // Sent through the application's LocalBroadcastManager; the day list takes the new title
        // from the updates map.
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance())
                .sendBroadcast(new Intent("rowsUpdated").putExtra("data", data));
        SampleEventFixture.waitFor(() -> "Keynote (moved)".equals(title(list, 0)));

        assertEquals("Keynote (moved)", title(list, 0));
    }

    @Test
    public void clearAllUnselectsEveryOptionAndSendsTheResult() throws Exception {
        SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        // One category with two options, neither selected as parsed.
        ArrayList<FilterCategory> categories = ObjectMapperFactory.getObjectMapper().readValue(
                "[{\"field\":\"track\",\"label\":\"Track\",\"mode\":\"tags\",\"options\":[{\"label\":\"AI\",\"value\":\"ai\"},{\"label\":\"Web\",\"value\":\"web\"}]}]",
                new TypeReference<ArrayList<FilterCategory>>() {
                });
        // With one option selected, the clear-all control is expected to be visible.
        categories.get(0).getOptions().get(1).setSelected(true);
        ResultTarget target = new ResultTarget();
        // Added without a container, so it has no view and only serves as the target for the
        // editor's result.
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        AgendaFiltersFragment filters = new AgendaFiltersFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putSerializable(AgendaFiltersFragment.FILTERS_CATEGORY_ARG, categories);
        filters.setArguments(args);
        // The editor sends its result to this fragment with this request code.
        filters.setTargetFragment(target, AgendaFiltersFragment.FILTERS_CATEGORY_REQUEST_CODE);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.activity_container, filters).commitNow();

        TextView clearAll = filters.getView().findViewById(R.id.agenda_filters_clear_all);
        assertEquals(View.VISIBLE, clearAll.getVisibility());
        clearAll.performClick();

        // Read straight after the click with no waiting, so the click sends the result
        // synchronously.
        assertEquals(Activity.RESULT_OK, target.resultCode);
        List<FilterCategory> result = target.categories;
        assertFalse(result.get(0).getOptions().get(1).isSelected());
        // Once nothing is selected the control is hidden but keeps its space.
        assertEquals(View.INVISIBLE, clearAll.getVisibility());
        // The screen's own copy was changed, not the caller's list.
        assertTrue(categories.get(0).getOptions().get(1).isSelected());
    }

    @Test
    public void expandingAMasterRowWhoseSlotSourceIsEmptyStopsItsSpinner() throws Exception {
        PrireRoEvent event = SampleEventFixture.activateSampleEvent();
        Map<String, Object> design = new HashMap<>();
        design.put("_id", "_design/t");
        design.put("views", Collections.singletonMap("none",
                Collections.singletonMap("where", Collections.singletonMap("type", "none"))));
        // A design document whose only view selects documents of type "none"; the master row below
        // uses it as its slot source and expects no rows from it.
        event.getEventDatabase().create(design);
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        AgendaDayFragment day = AgendaDayFragment.newInstance(0);
        day.setAgendaProvider(new RowsProvider(
                "[{\"row_type\":\"master\",\"id\":\"m1\",\"title\":\"Workshops\",\"in_slots_ds\":{\"view\":\"t/none\"}}]"));
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.activity_container, day).commitNow();
        RecyclerView list = day.getView().findViewById(R.id.list);
        SampleEventFixture.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        AgendaDayRecyclerAdapter.MasterAgendaViewHolder master =
                (AgendaDayRecyclerAdapter.MasterAgendaViewHolder) list.findViewHolderForAdapterPosition(0);

        // Expanding the master row starts loading its slot source and shows the spinner.
        master.itemView.performClick();
        // Long enough for the empty answer to come back more than once if each one loads again.
        Thread.sleep(1500);
        // The spinner must end up hidden even though the answer holds no slots.
        SampleEventFixture.waitFor(() -> master.progressBar.getVisibility() == View.GONE);

        assertEquals(View.GONE, master.progressBar.getVisibility());
        // No slot was loaded, so nothing was added under the master row.
        assertEquals(0, master.innerLayouts.getChildCount());
    }

    @Test
    public void aFilterCategoryWithoutOptionsLetsTheFiltersScreenOpen() throws Exception {
        SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        // The second category has no "options" field at all.
        ArrayList<FilterCategory> categories = ObjectMapperFactory.getObjectMapper().readValue(
                "[{\"field\":\"track\",\"label\":\"Track\",\"mode\":\"tags\",\"options\":[{\"label\":\"AI\",\"value\":\"ai\"}]},"
                        + "{\"field\":\"room\",\"label\":\"Room\",\"mode\":\"tags\"}]",
                new TypeReference<ArrayList<FilterCategory>>() {
                });
        AgendaFiltersFragment filters = new AgendaFiltersFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putSerializable(AgendaFiltersFragment.FILTERS_CATEGORY_ARG, categories);
        filters.setArguments(args);

        activity.getSupportFragmentManager().beginTransaction().replace(R.id.activity_container, filters).commitNow();

        // Opening with that category must still add the fragment and build its view.
        assertTrue(filters.isAdded());
        assertNotNull(filters.getView().findViewById(R.id.agenda_filters_apply));
    }

    private static String title(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // The cast assumes the row at position is a regular row; null while its holder is not laid
        // out.
        return holder == null ? null : ((AgendaDayRecyclerAdapter.RegularAgendaViewHolder) holder).title.getText().toString();
    }

    private static ViewPager pager(PrireRoActivity activity) {
        return activity.findViewById(R.id.agenda_pager);
    }

    /** Gives the rows above (or the given ones) as the first page, and no further page. */
    private static class RowsProvider implements AgendaProvider {
        private final String rows;

        RowsProvider() {
            this(ROWS);
        }

        RowsProvider(String rows) {
            this.rows = rows;
        }

        @Override
        public ArrayList<Integer> getCalendarIndices() {
            return new ArrayList<>(Arrays.asList(0));
        }

        @Override
        public void getAgendaRows(int dayIndex, Map<String, Object> pagination, TypedSourceConsumer<List<BaseAgendaRowInfo>> consumer) {
            try {
                // A null pagination marks the first request; any other value gets an empty list,
                // which ends paging.
                consumer.handleTypedSource(pagination != null ? new ArrayList<>() : ObjectMapperFactory.getObjectMapper()
                        .readValue(rows, new TypeReference<List<BaseAgendaRowInfo>>() {
                        }));
            } catch (Exception e) {
                // Turns a parse error in the row JSON into a test failure rather than a silent
                // empty day.
                throw new AssertionError(e);
            }
        }

        @Override
        public AgendaNavDoc.EmptyStateData getEmptyStateData() {
            // A default empty state, with nothing set.
            return new AgendaNavDoc.EmptyStateData();
        }

        @Override
        public int getNumberOfDays() {
            return 1;
        }

        @Override
        public long getLastNarrowingTimestamp() {
            // Always 0 here.
            return 0;
        }
    }

    /**
     * Stores the last result the filter editor sends back so the test can read it.
     */
    public static class ResultTarget extends Fragment {
        int resultCode;
        List<FilterCategory> categories;

        @Override
        @SuppressWarnings("unchecked")
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            this.resultCode = resultCode;
            // Reads the categories under the same key the editor is given its arguments with;
            // assumes the result carries an intent.
            this.categories = (List<FilterCategory>) data.getSerializableExtra(AgendaFiltersFragment.FILTERS_CATEGORY_ARG);
        }
    }
}
