package com.prirero.android.adapters.recyclerviews;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows of a list nav screen, drawn by the row inflater of the nav document's row type. All rows
 * added are kept; the visible ones are those that pass the current filter and search (a search
 * matches the title or subtitle, ignoring case). Tapping a row hands it to the click listener.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class FilterableListRecyclerAdapter<ND extends RowNavDoc> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(BaseRowInfo rowInfo);
    }

    private final ND navDoc;
    private final List<BaseRowInfo> allRows = new ArrayList<>();
    protected List<BaseRowInfo> filteredList = new ArrayList<>();
    private FiltersDocument filtersDocument;
    private String searchQuery;
    private OnItemClickListener onItemClickListener;

    public FilterableListRecyclerAdapter(ND navDoc) {
        this.navDoc = navDoc;
    }

    public ND getNavDoc() {
        return navDoc;
    }

    protected JsonNode getNavThemeDirectives() {
        return ThemeHelper.getInstance().getEventTheme().getNav(navDoc);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** Adds rows; the visible ones are shown. */
    public void addAll(List<BaseRowInfo> newList) {
        allRows.addAll(newList);
        filteredList = getVisibleList();
        notifyDataSetChanged();
    }

    /** Drops every row. */
    public void clearAll() {
        allRows.clear();
        filteredList = new ArrayList<>();
        notifyDataSetChanged();
    }

    /** Empties the shown rows only; the rows added stay. */
    public void clear() {
        filteredList.clear();
    }

    /** The rows that pass the current filter and search, in the order added. */
    public List<BaseRowInfo> getVisibleList() {
        final List<BaseRowInfo> visible = new ArrayList<>();
        final String query = searchQuery == null ? "" : searchQuery.trim().toLowerCase(Locale.ROOT);
        for (BaseRowInfo row : allRows) {
            if (filtersDocument != null && !filtersDocument.matches(row.rawData)) {
                continue;
            }
            if (!query.isEmpty() && !contains(row.title, query) && !contains(row.subtitle, query)) {
                continue;
            }
            visible.add(row);
        }
        return visible;
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query);
    }

    /** Shows these rows. */
    protected void refreshList(List<BaseRowInfo> newList) {
        filteredList = new ArrayList<>(newList);
    }

    public void filter(FiltersDocument filtersDocument) {
        this.filtersDocument = filtersDocument;
        refreshList(getVisibleList());
        notifyDataSetChanged();
    }

    public void search(String query) {
        this.searchQuery = query;
        refreshList(getVisibleList());
        notifyDataSetChanged();
    }

    /** Whether rows were added but none passes the filter and search. */
    public boolean hasNoMatch() {
        return !allRows.isEmpty() && getVisibleList().isEmpty();
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final BaseRowInflater inflater = inflater();
        final View view = inflater.fetchViewForAdapter(parent, getNavThemeDirectives());
        return inflater.createViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final BaseRowInflater inflater = inflater();
        final BaseRowInfo rowInfo = filteredList.get(position);
        inflater.setThemeDirectives(getNavThemeDirectives());
        inflater.setupViews((BaseRowInflater.BaseRowViewHolder) holder, rowInfo);
        inflater.themeView((BaseRowInflater.BaseRowViewHolder) holder, rowInfo);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(rowInfo);
            }
        });
    }

    private BaseRowInflater inflater() {
        final BaseRowInflater inflater = navDoc.getInflater();
        if (inflater == null) {
            throw new IllegalStateException("No row inflater for row type " + navDoc.getRowType());
        }
        return inflater;
    }
}
