/*
 * Base for views tied to a nav fragment and its document. On construction it registers itself with
 * the fragment, and it exposes the document's theme directives, shows and hides the loading
 * spinner, fades views in and out, and fills the toolbar from the document. Subclasses supply the
 * view holder; the toolbar and spinner helpers reach it through getViewHolder and skip views that
 * the layout lacks. Translations are looked up through the document's nav type, with or without
 * the document's own i18n overrides.
 */
package com.prirero.android.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.VisibleForTesting;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.ToolbarHelper;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.RenderValues;

public abstract class NavFragmentView<ND extends NavDoc, F extends NavFragment> extends CoreFragmentView {

    protected final int shortAnimationDuration;
    protected final F navFragment;
    protected ND navDoc;

    protected NavFragmentView(F navFragment, ND navDoc, View containingView) {
        super(navFragment, containingView);

        this.navDoc = navDoc;
        this.navFragment = navFragment;
        // The fragment receives this view before any subclass constructor has set its own fields.
        this.navFragment.setNavView(this);

        // System short animation time in milliseconds, used by both fade helpers.
        shortAnimationDuration = mApp.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public ND getNavDoc() {
        return navDoc;
    }

    protected F getNavFragment() {
        return navFragment;
    }

    public JsonNode getNavThemeDirectives() {
        return ThemeHelper.getInstance().getEventTheme().getNav(navDoc);
    }

    @Override
    @CallSuper
    public void hideProgressBar() {
        if (getViewHolder().loadingProgressBar != null) {
            getViewHolder().loadingProgressBar.setVisibility(View.GONE);
        }
    }

    protected void hideViewWithAnimation(final View viewToHideAndAnimate) {
        // Fades to alpha 0 and sets GONE at the end; the listener stays on the view's animator,
        // which is why showViewWithAnimation clears it first.
        viewToHideAndAnimate.animate()
                .alpha(0f)
                .setDuration(shortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        viewToHideAndAnimate.setVisibility(View.GONE);
                    }
                });
    }

    public void setNavDoc(ND navDoc) {
        this.navDoc = navDoc;
    }

    protected void setupToolBar() {
        // Buttons are filled only when the fragment has no options menu of its own, the document
        // defines a toolbar, the layout has one, and the container is still empty, so repeated
        // calls never add the buttons twice.
        if (!navFragment.providesOptionsMenu()
                && navDoc.getToolbar() != null
                && ((NavFragmentViewHolder) getViewHolder()).toolbar != null
                && ((NavFragmentViewHolder) getViewHolder()).buttonContainer.getChildCount() == 0) {
            ToolbarHelper.setupToolbar(getNavDoc(), new RenderValues(), ((NavFragmentViewHolder) getViewHolder()).buttonContainer, getFragment());
            ((NavFragmentViewHolder) getViewHolder()).toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @CallSuper
    public void showProgressBar() {
        if (getViewHolder().loadingProgressBar != null) {
            getViewHolder().loadingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void showViewWithAnimation(final View viewToShowAndAnimate) {
        // A null view is left alone.
        if (viewToShowAndAnimate != null) {
            // Drops any hide listener so a fade-out that is still running cannot set GONE after
            // this show starts.
            viewToShowAndAnimate.animate().setListener(null);
            // Only a hidden view restarts from alpha 0; an already visible view fades from its
            // current alpha up to 1.
            if (viewToShowAndAnimate.getVisibility() != View.VISIBLE) {
                viewToShowAndAnimate.setAlpha(0f);
                viewToShowAndAnimate.setVisibility(View.VISIBLE);
            }
            viewToShowAndAnimate.animate().alpha(1f).setDuration(shortAnimationDuration);
        }
    }

    protected void themeToolBar() {
        if (((NavFragmentViewHolder) getViewHolder()).toolbar != null) {
            Themer.themeBackgroundView("tool_bar", ((NavFragmentViewHolder) getViewHolder()).toolbar, getNavThemeDirectives());
        }
    }

    @Override
    protected void themeViews() {
        super.themeViews();

        if (getViewHolder() != null && getViewHolder().loadingProgressBar != null) {
            // The spinner takes its style from the default event theme, not from this document's
            // directives.
            final JsonNode navThemeDirectives = ThemeHelper.getInstance().getEventTheme().getDefault();
            Themer.themeEndlessProgressWheel("navigation_bar", getViewHolder().loadingProgressBar, navThemeDirectives);
        }
    }

    public String translate(String key) {
        // translate passes the document's i18n overrides, and translateWithoutOverride leaves them
        // out, so only the nav type's strings are used.
        return trHelper.findNative(key, navDoc.getNavType().getNavString(), navDoc.getI18n());
    }

    public String translateWithoutOverride(String key) {
        return trHelper.findNative(key, navDoc.getNavType().getNavString());
    }

    @Override
    public abstract NavFragmentViewHolder getViewHolder();

    public static class NavFragmentViewHolder extends FragmentViewHolder {

        protected final ViewGroup buttonContainer;
        /**
         * Public and not final, so callers may replace it; the show and hide methods check it for
         * null first.
         */
        public ProgressBar loadingProgressBar;
        protected final ViewGroup toolbar;

        protected NavFragmentViewHolder(View containingView) {
            super(containingView);

            loadingProgressBar = getView().findViewById(R.id.loading_progressBar);
            buttonContainer = containingView.findViewById(R.id.button_container);
            toolbar = containingView.findViewById(R.id.toolbar);
        }
    }

    /**
     * An inner class, so its long-click hint can reach the enclosing view's fragment and activity.
     */
    public abstract class HintingFragmentViewHolder extends NavFragmentViewHolder {

        /**
         * Shows the view's content description as a short toast placed from the top-left at x =
         * screen x minus width and y = height; a 48-wide, 56-high view at x = 300 gives (252, 56).
         * Returning true consumes the long click.
         */
        protected final View.OnLongClickListener hinter = view -> {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            final Toast toast = Toast.makeText(NavFragmentView.this.getFragment().getActivity(),
                    view.getContentDescription(), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.LEFT, location[0] - view.getWidth(),
                    view.getHeight());
            toast.show();
            return true;
        };

        protected HintingFragmentViewHolder(View containingView) {
            super(containingView);
        }

        /**
         * Wires the long-press hint onto a toolbar button.
         */
        protected void addActionBarButtonHit(View view) {
            view.setOnLongClickListener(hinter);
        }
    }
}
