package com.prirero.android.fragments.agenda;

import com.prirero.android.models.agenda.BaseAgendaRowInfo;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.AgendaNavDoc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the agenda screen gives its day pages: the enabled calendar days, the rows of a day (one
 * page at a time), the empty state and when the results were last narrowed by filters or search.
 */
public interface AgendaProvider extends Serializable {

    /** Calendar positions of the enabled days, in page order. */
    ArrayList<Integer> getCalendarIndices();

    /**
     * Loads a page of the rows of a day.
     *
     * @param pagination the next-page cursor of the last row, or null for the day's first page
     */
    void getAgendaRows(int dayIndex, Map<String, Object> pagination, TypedSourceConsumer<List<BaseAgendaRowInfo>> consumer);

    AgendaNavDoc.EmptyStateData getEmptyStateData();

    int getNumberOfDays();

    long getLastNarrowingTimestamp();
}
