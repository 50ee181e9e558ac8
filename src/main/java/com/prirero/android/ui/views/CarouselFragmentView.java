/*
 * Shows a carousel screen as a ViewPager whose FragmentStatePagerAdapter builds one
 * CarouselPageFragment per slide map. displaySlides replaces the slide list and can jump to a
 * page. The adapter reads slides by index and gives each page string arguments for PAGE_KEYS, the
 * screen's theme directives when the page is instantiated, and a tap action once it is the primary
 * page and has a view. The page-change listener reports the selected position to the fragment.
 * While the pager moves it hides the data of every page that has a view, and shows it again when
 * the pager is idle.
 */
package com.prirero.android.ui.views;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prirero.android.R;
import com.prirero.android.fragments.CarouselNavFragment;
import com.prirero.android.fragments.CarouselPageFragment;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.navdoc.NavDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * View of the carousel screen: one page (CarouselPageFragment) per row of the source, in a pager.
 * Each page gets the row's "title", "caption_top", "caption_golden", "caption_bottom" and "img",
 * and the screen's theme; the page shown runs the screen's last-page-tap events when tapped. While
 * the pages are dragged their texts are hidden.
 */
public class CarouselFragmentView extends NavFragmentView<NavDoc, CarouselNavFragment> {

    /**
     * Each key is copied from the slide map into the page's Bundle as a string through
     * CouchTyper.toString.
     */
    static final String[] PAGE_KEYS = {"title", "caption_top", "caption_golden", "caption_bottom", "img"};

    private final CarouselViewHolder viewHolder;
    /**
     * Replaced as a whole by displaySlides and never null, so getCount and getItem can read it
     * directly.
     */
    private List<Map<String, Object>> slides = new ArrayList<>();
    private final SlidesAdapter adapter;

    public CarouselFragmentView(CarouselNavFragment navFragment, NavDoc navDoc, View view) {
        super(navFragment, navDoc, view);
        viewHolder = new CarouselViewHolder(view);
        adapter = new SlidesAdapter(navFragment);
        viewHolder.pager.setAdapter(adapter);
        viewHolder.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the fragment's position in step with the page the user lands on.
                getNavFragment().setPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Goes over all child fragments, not only the current page; fragments without a
                // view are skipped.
                for (Fragment page : navFragment.getChildFragmentManager().getFragments()) {
                    if (page instanceof CarouselPageFragment && page.getView() != null) {
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            ((CarouselPageFragment) page).showData();
                        } else {
                            ((CarouselPageFragment) page).hideData();
                        }
                    }
                }
            }
        });
    }

    /** Shows these slides, at the given page. */
    public void displaySlides(List<Map<String, Object>> data, int position) {
        slides = data == null ? new ArrayList<>() : data;
        adapter.notifyDataSetChanged();
        // An out-of-range position, such as 5 with 3 slides or -1, leaves the pager on its current
        // page.
        if (position >= 0 && position < slides.size()) {
            viewHolder.pager.setCurrentItem(position, false);
        }
    }

    @Override
    public void setupViews() {
        setupToolBar();
    }

    @Override
    public NavFragmentViewHolder getViewHolder() {
        return viewHolder;
    }

    private class SlidesAdapter extends FragmentStatePagerAdapter {

        private final CarouselNavFragment fragment;

        SlidesAdapter(CarouselNavFragment fragment) {
            // With this behaviour only the current page is resumed, and the other pages go no
            // further than started.
            super(fragment.getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragment = fragment;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            final Map<String, Object> slide = slides.get(position);
            final Bundle args = new Bundle();
            for (String key : PAGE_KEYS) {
                args.putString(key, CouchTyper.toString(slide.get(key)));
            }
            final CarouselPageFragment page = new CarouselPageFragment();
            page.setArguments(args);
            return page;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final CarouselPageFragment page = (CarouselPageFragment) super.instantiateItem(container, position);
            // Set on every instantiation, including pages the manager restores, because getItem
            // runs only when a new page is built.
            page.setDirectives(getNavThemeDirectives());
            return page;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            // setPrimaryItem runs repeatedly, and the tap action is added only once the page's
            // view exists.
            final CarouselPageFragment page = (CarouselPageFragment) object;
            if (page.getView() != null) {
                page.addOnTapAction(fragment, getNavDoc());
            }
        }

        @Override
        public int getCount() {
            return slides.size();
        }

        // Slides are replaced as a whole on reload, so every page is made again.
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    static class CarouselViewHolder extends NavFragmentViewHolder {

        final ViewPager pager;

        CarouselViewHolder(View containingView) {
            super(containingView);
            pager = containingView.findViewById(R.id.carousel_pager);
        }
    }
}
