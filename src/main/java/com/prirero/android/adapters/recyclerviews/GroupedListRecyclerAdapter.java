/*
 * Groups a decorated list's rows under headers, where each row's header comes from running the nav
 * doc's index-key Mustache template on that row's raw data. The same headers feed a sticky-header
 * decoration and a fast-scroll section title. buildGroupHeaders fills groups, in the order keys
 * first appear, and sections, which map a start position to a header. It returns the rows joined
 * group by group, and that list becomes filteredList. filterByHeader narrows the list to one group
 * and turns headers off, while resetFilterByHeader shows every group again.
 */
package com.prirero.android.adapters.recyclerviews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.DecoratedNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.inflaters.rowinfo.RowInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class GroupedListRecyclerAdapter extends FilterableListRecyclerAdapter<DecoratedNavDoc> implements StickyHeaderAdapter<GroupedListRecyclerAdapter.HeaderHolder>, SectionTitleProvider {

    /**
     * Each key is the adapter position where a group starts, so floorKey finds any position's
     * group. For example, groups A with 3 rows and B with 2 give {0:A, 3:B}, and position 4 falls
     * back to key 3, which is B.
     */
    private TreeMap<Integer, String> sections = new TreeMap<>();

    /**
     * Insertion order keeps groups in the order their keys first appear, even when a group's rows
     * are not next to each other in the input; within a group, rows keep their input order.
     */
    private LinkedHashMap<String, ArrayList<BaseRowInfo>> groups = new LinkedHashMap<>();
    private LayoutInflater inflater;
    private boolean disableHeaderSections;

    public GroupedListRecyclerAdapter(DecoratedNavDoc navDoc) {
        super(navDoc);
        this.inflater = LayoutInflater.from(PrireRoApplication.getInstance().getJsActivityContext());
    }

    @Override
    public long getHeaderId(int position) {
        // With header sections off (one group shown), every position reports -1 instead of a
        // section start.
        if (disableHeaderSections) return -1;
        return sections.floorKey(position);
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = inflater.inflate(R.layout.fragment_list_nav_group, parent, false);
        return new HeaderHolder(v);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder viewholder, int position) {
        String headerString = getHeaderString(position);
        viewholder.header.setText(headerString);

        themeHeaderView(viewholder);
    }

    /**
     * Returns an empty string when no section starts at or before the position.
     */
    private String getHeaderString(int position) {
        Integer floorKey = sections.floorKey(position);

        String headerString = "";

        if (floorKey != null && sections.get(floorKey) != null) {
            headerString = sections.get(floorKey);
        }

        return headerString;
    }

    public Set<String> getSections() {
        return groups.keySet();
    }

    /**
     * An unknown header is ignored. Otherwise headers are turned off and that group's rows are
     * added to filteredList after clear().
     */
    public void filterByHeader(String filterHeader) {
        if (groups.get(filterHeader) != null) {
            this.disableHeaderSections = true;
            this.clear();
            this.filteredList.addAll(groups.get(filterHeader));
            notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the rows from groups in key order, the same order buildGroupHeaders used, so the
     * existing sections still line up.
     */
    public void resetFilterByHeader() {
        this.disableHeaderSections = false;
        this.clear();
        for (String header : groups.keySet()) {
            this.filteredList.addAll(groups.get(header));
        }
        notifyDataSetChanged();
    }

    @Override
    public void addAll(List<BaseRowInfo> newList) {
        super.addAll(newList);

        // groups is emptied before every rebuild so keys from the old data do not remain.
        groups.clear();
        this.filteredList = buildGroupHeaders(getVisibleList());
    }

    @Override
    protected void refreshList(List<BaseRowInfo> newList) {
        super.refreshList(newList);

        groups.clear();
        this.filteredList = buildGroupHeaders(newList);
    }

    private List<BaseRowInfo> buildGroupHeaders(List<BaseRowInfo> visibleList) {

        boolean decorated = getNavDoc().getDecorationType() != NavFragment.DecorationType.PlainDecoration;
        String indexKey = getNavDoc().getIndexKey();
        ArrayList<BaseRowInfo> decoratedList = new ArrayList<>();
        if (decorated) {
            for (BaseRowInfo baseRowInfo : visibleList) {

                // The cast relies on every visible row being a RowInfo that carries rawData.
                RowInfo rowInfo = (RowInfo) baseRowInfo;

                String key = MustacheHelper.execute(indexKey, rowInfo.rawData);
                if (groups.containsKey(key)) {
                    groups.get(key).add(baseRowInfo);
                } else {
                    ArrayList<BaseRowInfo> rowInfos = new ArrayList<>();
                    rowInfos.add(baseRowInfo);
                    groups.put(key, rowInfos);
                }
            }

            // i is the running start position; each group's size moves it on to where the next
            // group starts.
            int i = 0;
            sections.clear();
            for (String key : groups.keySet()) {
                sections.put(i, key);
                i += groups.get(key).size();
                decoratedList.addAll(groups.get(key));
            }
        }
        return decoratedList;
    }

    private void themeHeaderView(HeaderHolder viewHolder) {

        JsonNode listDirectives = getNavThemeDirectives().path("list");
        JsonNode directives = listDirectives.path("header_view");
        Themer.themeTextView("title", viewHolder.header, directives);

        // @todo HACK This disables themable border colour
        if (directives instanceof ObjectNode) {
            ((ObjectNode) directives).remove("border_color");
        }
        Themer.themeBackgroundView("header_view", viewHolder.itemView, listDirectives);

    }

    @Override
    public String getSectionTitle(int position) {
        return getHeaderString(position);
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {

        public TextView header;

        public HeaderHolder(View view) {
            super(view);
            header = view.findViewById(R.id.title);
        }
    }

}
