/*
 * Shows a pager of slides whose data, a list of maps, comes from the nav document's source loader.
 * The first load shows a progress bar and analytics timing, and onSlidesLoaded ends both. Loaded
 * data stays in mData so a recreated view redisplays it without loading again. The current page
 * index is kept through setPosition and survives instance-state saving, and every display passes
 * it to the view.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.CarouselFragmentView;

import java.util.List;
import java.util.Map;

public class CarouselNavFragment extends NavFragment<NavDoc, CarouselFragmentView> {

    /**
     * Current slide index: set through setPosition, saved in onSaveInstanceState, restored in
     * onCreate and passed to the view whenever slides are shown.
     */
    protected int mPagerPosition;
    protected List<Map<String, Object>> mData;
    protected CarouselFragmentView mView;


    /**
     * Completes the load started in onCreateView by ending the load timing, showing the slides and
     * hiding the progress bar shown there.
     */
    public void onSlidesLoaded(List<Map<String, Object>> data) {
        trackDsLoadFinished();
        displaySlides(data);
        mView.hideProgressBar();
    }

    protected void displaySlides(List<Map<String, Object>> data) {
        mData = data;
        mView.displaySlides(mData, mPagerPosition);
    }

    @Override
    protected void initAnalyticsTracking() {
        super.initAnalyticsTracking();
        analyticsNavEvent.setDs(getNavDoc().getDataSource());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mPagerPosition = savedInstanceState.getInt("pager_position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflateFragmentView(inflater, container, R.layout.fragment_carousel_nav);

        mView = new CarouselFragmentView(this, getNavDoc(), view);

        // mData outlives the view, so a second onCreateView redisplays cached slides without a
        // progress bar or a new load.
        if (mData == null) {
            mView.showProgressBar();
            trackDsLoadStart();
            getNavDoc().getSourceLoader().loadSource(new CarouselNavSourceConsumer(this));
        } else {
            displaySlides(mData);
        }

        return mView.getView();
    }

    @Override
    protected void onReloadTriggered() {
        // A reload skips the progress bar and load tracking, and the new data replaces mData
        // through displaySlides.
        getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List<Map<String, Object>> data) {
                displaySlides(data);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("pager_position", mPagerPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getView().setTag("with_pager");
    }

    public void setPosition(int position) {
        mPagerPosition = position;
    }

}
