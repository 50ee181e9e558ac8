package com.prirero.android.adapters.listviews;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter (for list views and dialogs) of rows drawn by the row inflater of a row nav
 * document. Items are the {@link BaseRowInfo}s added; their ids are their positions.
 */
public class ModelAdapter extends BaseAdapter {

    protected final Activity activity;
    protected final RowNavDoc navDoc;
    private final List<BaseRowInfo> rows = new ArrayList<>();

    public ModelAdapter(Activity activity, RowNavDoc navDoc) {
        this.activity = activity;
        this.navDoc = navDoc;
    }

    public void clear() {
        rows.clear();
    }

    public void addAll(List<? extends BaseRowInfo> rowInfos) {
        if (rowInfos != null) {
            rows.addAll(rowInfos);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view is filled again; a new one is inflated by the document's row inflater, with
     * the document's theme.
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseRowInflater inflater = navDoc.getInflater();
        if (inflater == null) {
            throw new IllegalStateException("No row inflater for row type " + navDoc.getRowType());
        }
        final BaseRowInfo rowInfo = rows.get(position);
        final JsonNode navTheme = ThemeHelper.getInstance().getEventTheme().getNav(navDoc);
        inflater.setThemeDirectives(navTheme);
        final View view = convertView != null ? convertView : inflater.fetchViewForAdapter(parent, navTheme);
        final BaseRowInflater.BaseRowViewHolder holder = inflater.createViewHolder(view);
        inflater.setupViews(holder, rowInfo);
        inflater.themeView(holder, rowInfo);
        inflater.initConvertedViewForAdapter(rowInfo, view);
        return view;
    }
}
