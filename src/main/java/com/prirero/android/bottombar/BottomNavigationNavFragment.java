package com.prirero.android.bottombar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prirero.android.R;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.BottomNavDoc;

import java.util.Stack;

/**
 * The bottom bar of the active event (see BottomNavUtils, which adds it to R.id.flBottomNavigation):
 * its items come from the event's bottom nav document through BottomNavigationFragmentView; tapping
 * one runs its actions. The checked item follows the bottom bar index of the screen on top
 * ({@link #navBackstack}); the bar hides and shows itself on BottomNavUtils' broadcasts.
 */
public class BottomNavigationNavFragment extends NavFragment<BottomNavDoc, BottomNavigationFragmentView> {

    public static final String ACTION_SHOWN = "BottomNavigationNavFragment#shown";
    public static final String ACTION_HIDDEN_OR_REMOVED = "BottomNavigationNavFragment#hiddenOrRemoved";
    public static final String ACTION_NAV_EVENT = "BottomNavigationNavFragment#navEvent";

    /** Bottom bar index of each screen on the activity's back stack, -1 for screens of no item. */
    public static final Stack<Integer> navBackstack = new Stack<>();

    private BottomNavigationView bottomNavigationView;
    private Integer badgeBackgroundColor;
    private Integer badgeTextColor;

    private final BroadcastReceiver barReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (bottomNavigationView == null) {
                return;
            }
            if (ACTION_SHOWN.equals(intent.getAction())) {
                bottomNavigationView.setVisibility(View.VISIBLE);
            } else if (ACTION_HIDDEN_OR_REMOVED.equals(intent.getAction())) {
                bottomNavigationView.setVisibility(View.GONE);
            } else {
                checkCurrentItem();
            }
        }
    };

    public BottomNavigationNavFragment() {
        super();
        setOwnToolbar(false);
    }

    @Override
    public BottomNavDoc getNavDoc() {
        BottomNavDoc doc = super.getNavDoc();
        if (doc == null) {
            final PrireRoEvent event = mApp.getActiveEvent();
            doc = event == null ? null : event.getBottomNavDoc();
            if (doc != null) {
                setNavDoc(doc);
            }
        }
        return doc;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflateFragmentView(inflater, container, R.layout.fragment_bottom_navigation);
        bottomNavigationView = root.findViewById(R.id.bottom_navigation_view);
        bottomNavigationView.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_LABELED);
        bottomNavigationView.setOnNavigationItemSelectedListener(item ->
                getNavView() != null && getNavView().bottomNavigationItemSelected(String.valueOf(item.getTitle())));
        new BottomNavigationFragmentView(this, getNavDoc(), root, false);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        final IntentFilter filter = new IntentFilter(ACTION_SHOWN);
        filter.addAction(ACTION_HIDDEN_OR_REMOVED);
        filter.addAction(ACTION_NAV_EVENT);
        LocalBroadcastManager.getInstance(mApp).registerReceiver(barReceiver, filter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(mApp).unregisterReceiver(barReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (getNavView() != null) {
            getNavView().unregisterItems();
        }
        super.onDestroyView();
        bottomNavigationView = null;
    }

    /** The bar's items come from its own source; the screen's reloads update them. */
    @Override
    protected void onReloadTriggered() {
        if (getNavView() != null) {
            getNavView().updateBottomBar();
        }
    }

    public void addBottomBarItem(int itemId, @Nullable Drawable icon, String title, int order) {
        if (bottomNavigationView == null) {
            return;
        }
        final Menu menu = bottomNavigationView.getMenu();
        if (menu.findItem(itemId) != null || menu.size() >= bottomNavigationView.getMaxItemCount()) {
            return;
        }
        final MenuItem item = menu.add(Menu.NONE, itemId, order, title);
        if (icon != null) {
            item.setIcon(icon);
        }
        checkCurrentItem();
    }

    public void clearBottomBarMenu() {
        if (bottomNavigationView != null) {
            bottomNavigationView.getMenu().clear();
        }
    }

    /** Shows the item's badge: with the count when positive, as a dot otherwise. */
    public void showBadge(int itemId, int value) {
        if (bottomNavigationView == null) {
            return;
        }
        final BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(itemId);
        badge.setVisible(true);
        if (value > 0) {
            badge.setNumber(value);
        } else {
            badge.clearNumber();
        }
        if (badgeBackgroundColor != null) {
            badge.setBackgroundColor(badgeBackgroundColor);
        }
        if (badgeTextColor != null) {
            badge.setBadgeTextColor(badgeTextColor);
        }
    }

    public void removeBadge(int itemId) {
        if (bottomNavigationView != null) {
            bottomNavigationView.removeBadge(itemId);
        }
    }

    public void setBottomBarBackgroundColor(@Nullable Integer color) {
        if (bottomNavigationView != null && color != null) {
            bottomNavigationView.setBackgroundColor(color);
        }
    }

    /** Colour of the badges shown from now on. */
    public void setBadgeBackgroundColor(@Nullable Integer color) {
        badgeBackgroundColor = color;
    }

    /** Colour of the badge numbers shown from now on. */
    public void setBadgeTextColor(@Nullable Integer color) {
        badgeTextColor = color;
    }

    /** Colours of the checked item and of the others (icon and label). */
    public void setBottomBarColor(@Nullable Integer active, @Nullable Integer inactive) {
        if (bottomNavigationView == null || active == null || inactive == null) {
            return;
        }
        final ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{active, inactive});
        bottomNavigationView.setItemIconTintList(colors);
        bottomNavigationView.setItemTextColor(colors);
    }

    /** Checks the item of the screen on top; with no item for it, the check stays where it is. */
    private void checkCurrentItem() {
        if (bottomNavigationView == null || navBackstack.isEmpty()) {
            return;
        }
        final MenuItem item = bottomNavigationView.getMenu().findItem(navBackstack.peek());
        if (item != null) {
            item.setChecked(true);
        }
    }
}
