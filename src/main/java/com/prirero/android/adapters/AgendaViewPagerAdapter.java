package com.prirero.android.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.prirero.android.fragments.agenda.AgendaDayFragment;
import com.prirero.android.fragments.agenda.AgendaProvider;

import java.util.List;

/**
 * One AgendaDayFragment per enabled day of the agenda calendar. Pages are always rebuilt on
 * notifyDataSetChanged, so that narrowed results (filters, search) and a reloaded calendar show.
 */
public class AgendaViewPagerAdapter extends FragmentStatePagerAdapter {

    private final AgendaProvider agendaProvider;

    public AgendaViewPagerAdapter(FragmentManager fragmentManager, AgendaProvider agendaProvider) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.agendaProvider = agendaProvider;
    }

    /** The calendar is (re)loaded: the pages follow its enabled days. */
    public void onNavReady() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        final AgendaDayFragment fragment = AgendaDayFragment.newInstance(toDayIndex(position));
        fragment.setAgendaProvider(agendaProvider);
        return fragment;
    }

    /** Pages restored from saved state were made without a provider: they get it here. */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final Object item = super.instantiateItem(container, position);
        if (item instanceof AgendaDayFragment) {
            ((AgendaDayFragment) item).setAgendaProvider(agendaProvider);
        }
        return item;
    }

    @Override
    public int getCount() {
        return agendaProvider.getNumberOfDays();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /** A page is an enabled day: its calendar position. */
    private int toDayIndex(int position) {
        final List<Integer> indices = agendaProvider.getCalendarIndices();
        return indices != null && position < indices.size() ? indices.get(position) : position;
    }
}
