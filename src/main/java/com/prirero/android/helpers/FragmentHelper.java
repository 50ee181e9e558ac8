package com.prirero.android.helpers;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.PrireRoLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment transactions that are not made by a nav screen itself.
 */
public final class FragmentHelper {

    private static final String TAG = "FragmentHelper";
    public static final String EVENT_LIST_TAG = "event_list_fragment";
    /** Argument under which the event list gets the parameters of the function that opened it. */
    public static final String EVENT_LIST_PARAMS = "params";

    /** Makes the event list screen; set by the event list code at start-up. */
    public interface FragmentFactory {
        Fragment newFragment();
    }

    private static FragmentFactory eventListFragmentFactory;

    private FragmentHelper() {
    }

    public static void setEventListFragmentFactory(FragmentFactory factory) {
        eventListFragmentFactory = factory;
    }

    /**
     * Adds the fragment over the whole content of the current activity, under tag, optionally on
     * the back stack (so back removes it). Does nothing when no activity is shown.
     */
    public static void addTopFragment(Fragment fragment, String tag, boolean addToBackStack) {
        if (!(PrireRoApplication.getInstance().getCurrentActivity() instanceof FragmentActivity)) {
            PrireRoLog.w(TAG, "No activity to add fragment " + tag + " to");
            return;
        }
        FragmentManager fragmentManager = ((FragmentActivity) PrireRoApplication.getInstance()
                .getCurrentActivity()).getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction()
                .add(android.R.id.content, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the event list instead of the event: the back stack is cleared and the list replaces
     * whatever fills the content, with params (may be null) as its argument "params".
     */
    public static void addEventListFragment(FragmentManager fragmentManager, Map<String, Object> params) {
        if (eventListFragmentFactory == null) {
            PrireRoLog.e(TAG, "No event list fragment factory set; the event list cannot be shown");
            return;
        }
        Fragment fragment = eventListFragmentFactory.newFragment();
        Bundle arguments = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        arguments.putSerializable(EVENT_LIST_PARAMS, params == null ? null :
                (Serializable) new HashMap<>(params));
        fragment.setArguments(arguments);

        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment, EVENT_LIST_TAG)
                .commitAllowingStateLoss();
    }
}
