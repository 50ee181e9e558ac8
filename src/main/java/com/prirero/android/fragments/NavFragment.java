package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.NavType;
import com.prirero.android.ui.views.CoreFragmentView;
import com.prirero.android.utils.ReloadTriggers;
import com.prirero.android.utils.analytics.AnalyticManager;

/**
 * Base of the screens described by a nav document. The document travels in the arguments
 * ({@link #ARG_NAV_DOC}); {@link #newInstance(NavDoc)} makes the screen of a document from its
 * nav type. While its view exists the screen listens to the reload broadcasts of its data source
 * (see {@link #onReloadTriggered()}); while it is resumed its visit is timed for analytics.
 */
public abstract class NavFragment<ND extends NavDoc, V extends CoreFragmentView> extends CoreFragment {

    public static final String ARG_NAV_DOC = "nav_doc";
    /** Tag of the event's first screen, which is not on the back stack. */
    public static final String HOME_TAG = "home";

    public enum DecorationType {
        PlainDecoration,
        GroupedDecoration,
        IndexedDecoration
    }

    protected ND navDoc;
    protected com.prirero.android.utils.analytics.events.NavEvent analyticsNavEvent;
    private V navView;
    private BaseAppReloadReceiver reloadReceiver;
    private boolean menuInflated;

    /**
     * The screen of a nav document, per its nav type (see {@link NavType}), holding the document in
     * its arguments. The caller adds it to the activity.
     *
     * @throws IllegalArgumentException when the document's type has no NavFragment in the build
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static NavFragment newInstance(@NonNull NavDoc navDoc) {
        final NavType navType = navDoc.getNavType();
        final Class<?> fragmentClass = navType.getFragmentClass();
        if (fragmentClass == null || !NavFragment.class.isAssignableFrom(fragmentClass)) {
            throw new IllegalArgumentException("No screen for nav type '" + navType.getNavString() + "' of " + navDoc);
        }
        final NavFragment fragment;
        try {
            fragment = (NavFragment) fragmentClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make the screen of " + navDoc, e);
        }
        fragment.setNavDoc(navDoc);
        return fragment;
    }

    /**
     * Shows the screen of a nav document in the activity's container {@code R.id.activity_container}.
     * The home screen replaces everything (the back stack is emptied) under the tag "home"; any
     * other screen goes on top, on the back stack, with the document id as both the fragment tag
     * and the back stack entry name.
     *
     * @throws IllegalArgumentException when the document's type has no NavFragment in the build
     */
    @NonNull
    public static NavFragment show(@NonNull FragmentManager fragmentManager, @NonNull NavDoc navDoc, boolean home) {
        final NavFragment fragment = newInstance(navDoc);
        if (home) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction()
                    .replace(R.id.activity_container, fragment, HOME_TAG)
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .replace(R.id.activity_container, fragment, navDoc.getId())
                    .addToBackStack(navDoc.getId())
                    .commit();
        }
        return fragment;
    }

    /** Sets the document and keeps it in the arguments, so a recreated fragment has it too. */
    public void setNavDoc(ND navDoc) {
        this.navDoc = navDoc;
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putSerializable(ARG_NAV_DOC, navDoc);
        if (!isStateSaved()) {
            setArguments(arguments);
        }
    }

    /** The document of this screen, from the arguments when not set yet; null without one. */
    @SuppressWarnings("unchecked")
    public ND getNavDoc() {
        if (navDoc == null && getArguments() != null) {
            navDoc = (ND) getArguments().getSerializable(ARG_NAV_DOC);
        }
        return navDoc;
    }

    protected V getNavView() {
        return navView;
    }

    /** Called by the view (a NavFragmentView) when it is made for this screen. */
    @SuppressWarnings("unchecked")
    public void setNavView(CoreFragmentView navView) {
        this.navView = (V) navView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean isRecreating) {
        super.onCreate(savedInstanceState, isRecreating);
        getNavDoc();
        initAnalyticsTracking();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerForChanges();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (analyticsNavEvent != null) {
            analyticsNavEvent.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (analyticsNavEvent != null && analyticsNavEvent.isStarted()) {
            analyticsNavEvent.stop();
            AnalyticManager.getInstance().add(analyticsNavEvent);
        }
    }

    @Override
    public void onDestroyView() {
        unregisterFromChanges();
        super.onDestroyView();
    }

    @Override
    public JsonNode getNavThemeDirectives() {
        return ThemeHelper.getInstance().getEventTheme().getNav(getNavDoc());
    }

    /** The nav document's title, as it is. */
    @Override
    public void setTitle() {
        if (getNavDoc() != null) {
            setTitle(getNavDoc().getTitle());
        }
    }

    // Options menu: a screen inflates its menu in setNavMenu(), called whenever the menu is made.

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;
        menuInflated = false;
        setNavMenu();
    }

    /** Fills the options menu; nothing by default. */
    public void setNavMenu() {
    }

    /** Adds a menu resource to the options menu being made and returns that menu. */
    public Menu inflateMenu(@MenuRes int menuRes) {
        if (optionsMenu == null || getActivity() == null) {
            throw new IllegalStateException("inflateMenu is only valid while the options menu is made");
        }
        getActivity().getMenuInflater().inflate(menuRes, optionsMenu);
        menuInflated = true;
        return optionsMenu;
    }

    /**
     * True when this screen put its own items in the options menu, in which case the nav
     * document's toolbar buttons are not added.
     */
    public boolean providesOptionsMenu() {
        return isOwnToolbar() && menuInflated;
    }

    // Reloads.

    /** Called when a reload broadcast of this screen's triggers arrives; nothing by default. */
    protected void onReloadTriggered() {
    }

    /** The receiver of this screen's reload broadcasts; by default each one reloads the screen. */
    @NonNull
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        return new AppReloadReceiver() {
            @Override
            protected void onNotify() {
                onReloadTriggered();
            }
        };
    }

    /** The reload triggers of the document's data source; none without a source. */
    protected ReloadTriggers getReloadTriggers() {
        final NavDoc doc = getNavDoc();
        return doc != null && doc.getDataSource() != null ? doc.getDataSource().getReloadTriggers() : new ReloadTriggers();
    }

    private void registerForChanges() {
        if (reloadReceiver != null) {
            return;
        }
        reloadReceiver = getAppReloadReceiver();
        LocalBroadcastManager.getInstance(mApp).registerReceiver(reloadReceiver, new AppReloadFilter(getReloadTriggers()));
    }

    protected void unregisterFromChanges() {
        if (reloadReceiver != null) {
            LocalBroadcastManager.getInstance(mApp).unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }
    }

    // Analytics.

    /** Starts the visit event of this screen (its id and nav type). */
    protected void initAnalyticsTracking() {
        final NavDoc doc = getNavDoc();
        analyticsNavEvent = new com.prirero.android.utils.analytics.events.NavEvent(
                doc == null ? null : doc.getId(), null, doc == null ? null : doc.getNavType().getNavString());
    }

    protected void trackDsLoadStart() {
        if (analyticsNavEvent != null) {
            analyticsNavEvent.dsLoadStarted();
        }
    }

    protected void trackDsLoadFinished() {
        if (analyticsNavEvent != null) {
            analyticsNavEvent.dsLoadFinished();
        }
    }

    // Host.

    /** Whether the screen is still in its activity and not being removed. */
    public boolean isActive() {
        return isAdded() && !isRemoving() && !isDetached() && getActivity() != null;
    }

    @Nullable
    public FragmentManager getActivityFragmentManager() {
        return getActivity() == null ? null : getActivity().getSupportFragmentManager();
    }

    @Nullable
    public ActionBar getActionBar() {
        return getActivity() instanceof AppCompatActivity ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
    }
}
