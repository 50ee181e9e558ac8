/*
 * Keeps one bottom navigation fragment in step with the fragment on screen, using static state
 * shared by every caller. The fragment-added hook pushes one bottom bar index per fragment onto
 * the shared nav backstack. When the feature is enabled, that hook and the navigation-updated hook
 * show or hide the bar from the current NavFragment's fullscreen flag. Showing, hiding, removal
 * and nav changes are reported as local broadcasts. Hiding only clears a flag, so the fragment
 * stays attached until remove is called.
 */
package com.prirero.android.bottombar;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.BottomNavDoc;
import com.prirero.android.models.navdoc.NavDoc;

import org.apache.commons.lang3.BooleanUtils;

public class BottomNavUtils {
    private static final PrireRoApplication app = PrireRoApplication.getInstance();

    public static final int SHOW_HIDE_ANIMATION_DURATION = 250;
    public static final int SHOW_HIDE_ANIMATION_START_DELAY = 50;
    /**
     * Only meaningful while bottomNav is non-null, since isCurrentlyVisible requires both.
     */
    private static boolean shown = false;

    private static BottomNavigationNavFragment bottomNav = null;

    /**
     * Adds the fragment on first use, or just marks an existing hidden one as shown, and returns
     * true only when it became shown. If the bar is already visible, the transaction is begun but
     * never committed.
     */
    private static boolean addOrShow(@Nullable FragmentManager fragmentManager) {
        if (fragmentManager == null) return false;

        boolean added = false;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (bottomNav == null) {
            bottomNav = new BottomNavigationNavFragment();
            ft.add(R.id.flBottomNavigation, bottomNav, "bottom_navigation");
            added = true;
        } else {
            if (!isCurrentlyVisible()) {
                added = true;
            }
        }

        if (added) {
            shown = true;
            LocalBroadcastManager.getInstance(app)
                    .sendBroadcast(new Intent("BottomNavigationNavFragment#shown"));

            // commitAllowingStateLoss lets this run even after the host has saved its state.
            ft.commitAllowingStateLoss();
        }
        return added;
    }

    public static void clearBackstack() {
        BottomNavigationNavFragment.navBackstack.clear();
    }

    /**
     * A fullscreen doc hides a visible bar and a non-fullscreen doc shows a hidden one, and the
     * other two cases change nothing. A null fragment (top entry is not a NavFragment) leaves the
     * state as it is.
     */
    private static void handleVisibility(@Nullable FragmentManager fragmentManager, NavFragment navFragment) {
        if (navFragment == null) {
            return;
        }

        final boolean showing = isCurrentlyVisible();
        final NavDoc navDoc = navFragment.getNavDoc();

        if (navDoc.isFullscreen() && showing) {
            hide();
        } else if (!navDoc.isFullscreen() && !showing) {
            addOrShow(fragmentManager);
        }
    }

    /**
     * Only flips the flag and broadcasts; the fragment stays added, so a later addOrShow reuses it
     * instead of adding a new one.
     */
    private static boolean hide() {
        if (!isCurrentlyVisible()) {
            return false;
        } else {
            shown = false;
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BottomNavigationNavFragment#hiddenOrRemoved"));
        }
        return true;
    }

    public static boolean isCurrentlyVisible() {
        return bottomNav != null && shown;
    }

    public static boolean isEnabled() {
        return isNavAvailable() && !app.isDualPanes();
    }

    public static boolean isNavAvailable() {
        PrireRoEvent event = app.getActiveEvent();
        if (event == null) {
            return false;
        }

        // This local shadows the static fragment field, and BooleanUtils.isTrue treats a null
        // enabled value as false.
        BottomNavDoc bottomNav = event.getBottomNavDoc();
        return bottomNav != null && BooleanUtils.isTrue(bottomNav.isEnabled());
    }

    public static void onFragmentAdded(@Nullable FragmentManager fragmentManager, @NonNull Fragment fragment) {
        boolean isNavFragment;
        NavFragment navFragment = null;
        if (fragment instanceof NavFragment) {
            isNavFragment = true;
            navFragment = ((NavFragment) fragment);
        } else {
            isNavFragment = false;
        }

        if (isNavFragment) {
            BottomNavigationNavFragment.navBackstack.push(navFragment.getNavDoc().getBottomNavIndex());
        } else {
            // Non-NavFragments push -1, so every added fragment adds exactly one backstack entry.
            BottomNavigationNavFragment.navBackstack.push(-1);
        }

        if (isEnabled()) {
            handleVisibility(fragmentManager, navFragment);
        }

        // Sent whether or not the feature is enabled.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BottomNavigationNavFragment#navEvent"));
    }

    private static void onHomeShown(FragmentManager fragmentManager) {
        if (isEnabled()) {
            // With an empty back stack, the fragment tagged "home" decides visibility, and a
            // missing one ends at handleVisibility's null check.
            handleVisibility(fragmentManager, (NavFragment) fragmentManager.findFragmentByTag("home"));
        }
    }

    public static void onNavigationUpdated(@Nullable FragmentManager fragmentManager) {
        if (fragmentManager == null) return;

        if (fragmentManager.getBackStackEntryCount() == 0) {
            onHomeShown(fragmentManager);
        } else {
            if (isEnabled()) {
                // The name of the top back stack entry is used as the fragment tag.
                String key = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                Fragment fragment = fragmentManager.findFragmentByTag(key);
                handleVisibility(fragmentManager, (fragment instanceof NavFragment) ? ((NavFragment) fragment) : null);
            } else {
                // With the feature disabled, a visible bar is hidden but not removed.
                if (isCurrentlyVisible()) {
                    hide();
                }
            }
        }
    }

    public static void popBackstack(int nestingLevels) {
        if (nestingLevels <= 0) return;
        if (!isNavAvailable()) return;

        // Clamps to the stack size, so pop never runs on an empty stack: asking for 5 levels with
        // 3 entries pops 3.
        int actualLevels = (nestingLevels <= BottomNavigationNavFragment.navBackstack.size())?
                nestingLevels : BottomNavigationNavFragment.navBackstack.size();

        for (int i = 0; i < actualLevels; i++) {
            BottomNavigationNavFragment.navBackstack.pop();
        }
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BottomNavigationNavFragment#navEvent"));
    }

    public static void pushToBackstack(int bottomBarIndex) {
        BottomNavigationNavFragment.navBackstack.push(bottomBarIndex);
    }

    public static boolean remove(FragmentManager fragmentManager) {
        // Broadcast even when there is no fragment to remove.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BottomNavigationNavFragment#hiddenOrRemoved"));
        if (bottomNav == null) {
            return false;
        }
        // commitNow removes the fragment synchronously, and the resets below make the next
        // addOrShow create a fresh fragment.
        fragmentManager.beginTransaction().remove(bottomNav).commitNowAllowingStateLoss();
        bottomNav = null;
        shown = false;
        return true;
    }
}
