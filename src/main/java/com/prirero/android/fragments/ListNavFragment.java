package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirero.android.R;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.navdoc.DecoratedNavDoc;
import com.prirero.android.tasks.precalculaterows.RowsDataCalculator;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.views.ListFragmentView;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.RenderValues;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The list nav screen: the rows of the nav document's data source, drawn by its row type's
 * inflater, grouped or indexed as the document says, with the groups as header filters when the
 * document asks for them. An empty source shows the nothing-found placeholder. Tapping a row runs
 * the document's tap events with the row's values. Reloads load the rows again.
 */
public class ListNavFragment extends NavFragment<DecoratedNavDoc, ListFragmentView> {

    private static final String TAG = ListNavFragment.class.getSimpleName();

    private ListFragmentView listView;
    private ViewGroup headerFilters;
    private Disposable rowsCalculation;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflateFragmentView(inflater, container, R.layout.fragment_list_nav);
        headerFilters = root.findViewById(R.id.header_filters);
        listView = new ListFragmentView(this, getNavDoc(), root);
        listView.setAdapter(getNavDoc());
        listView.setOnRemoveFiltersButtonClickListener(v -> {
            listView.filter(null);
            listView.getAdapter().search(null);
            showRowsOrPlaceholder();
        });
        listView.setupViews();
        loadRows();
        return root;
    }

    @Override
    public void onDestroyView() {
        if (rowsCalculation != null) {
            rowsCalculation.dispose();
        }
        super.onDestroyView();
        listView = null;
    }

    @Override
    protected void onReloadTriggered() {
        loadRows();
    }

    private void loadRows() {
        listView.showProgressBar();
        trackDsLoadStart();
        try {
            getNavDoc().getSourceLoader().loadSource(new ListNavSourceConsumer(this));
        } catch (IllegalStateException e) {
            PrireRoLog.w(TAG, "No rows for " + getNavDoc(), e);
            onListItemsLoaded(Collections.<Map<String, Object>>emptyList());
        }
    }

    /** Turns the loaded rows into row infos (off the main thread) and shows them. */
    public void onListItemsLoaded(List<Map<String, Object>> rows) {
        trackDsLoadFinished();
        if (rowsCalculation != null) {
            rowsCalculation.dispose();
        }
        rowsCalculation = new RowsDataCalculator<BaseRowInfo>(getNavDoc(), rows).getRowInfos()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rowInfos -> {
                    if (listView == null) {
                        return;
                    }
                    listView.getAdapter().clearAll();
                    listView.getAdapter().addAll(rowInfos);
                    listView.hideProgressBar();
                    showRowsOrPlaceholder();
                    listView.initHeaderFilters();
                }, error -> PrireRoLog.e(TAG, "Unable to show the rows of " + getNavDoc(), error));
    }

    private void showRowsOrPlaceholder() {
        if (listView.getAdapter().getItemCount() > 0) {
            listView.hideNoDataPlaceholder();
            listView.showContent();
        } else {
            listView.hideContent();
            if (listView.getAdapter().hasNoMatch()) {
                listView.showNothingMatchPlaceholder();
            } else {
                listView.showNothingFoundPlaceholder();
            }
        }
    }

    public boolean shouldShowHeaderFilters() {
        return getNavDoc().hasHeaderFilters();
    }

    public void showHeaderFilters() {
        headerFilters.setVisibility(View.VISIBLE);
    }

    public void hideHeaderFilters() {
        headerFilters.setVisibility(View.GONE);
    }

    /** One tappable label per header; tapping one narrows the list to that group (the first shows all). */
    public void addHeaderFilters(LinkedList<String> headers) {
        headerFilters.removeAllViews();
        for (String header : headers) {
            final TextView label = (TextView) LayoutInflater.from(headerFilters.getContext())
                    .inflate(R.layout.list_nav_header_filter, headerFilters, false);
            label.setText(header);
            label.setOnClickListener(v -> listView.headerFilterClicked(header));
            headerFilters.addView(label);
        }
    }

    /** Runs the document's tap events with a row's values. */
    public void executeEvents(RenderValues values) {
        executeEvents(getNavDoc().getNavEventSpecs(), NavEvent.NavEventType.Tap, values);
    }
}
