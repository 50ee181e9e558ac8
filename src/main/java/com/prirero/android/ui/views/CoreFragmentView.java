package com.prirero.android.ui.views;

import android.view.View;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.RenderValues;

import java.util.List;

/**
 * Base of the views of fragments: holds the fragment, its root view, translations and theme, and
 * the view holder of the root view's children. Subclasses fill the views in setupViews() and style
 * them in themeViews().
 */
public abstract class CoreFragmentView {

    /** Not final: tests put their own application here. */
    public static PrireRoApplication mApp = PrireRoApplication.getInstance();

    protected TrHelper trHelper;
    protected ThemeHelper themeHelper;

    private final CoreFragment fragment;
    private final View view;

    protected CoreFragmentView(CoreFragment fragment, View view) {
        if (mApp == null) {
            mApp = PrireRoApplication.getInstance();
        }
        this.fragment = fragment;
        this.view = view;
        this.trHelper = TrHelper.getInstance();
        this.themeHelper = ThemeHelper.getInstance();
    }

    public TrHelper getTrHelper() {
        return trHelper;
    }

    protected CoreFragment getFragment() {
        return fragment;
    }

    /** The root view of the fragment. */
    public View getView() {
        return view;
    }

    /** Styles the views; subclasses style theirs after calling this. */
    protected void themeViews() {
    }

    /** Styles the views again after the theme changed. */
    public void reThemeViews() {
        themeViews();
    }

    /** Fills the views with the screen's content. */
    public abstract void setupViews();

    public void showProgressBar() {
    }

    public void hideProgressBar() {
    }

    /**
     * Runs the tap events (rendered with the values) for this view's fragment; the fragment may add
     * its own parameters to them (see CoreFragment#executeEvents).
     */
    public void executeNavEvents(List<NavEvent> events, RenderValues values) {
        fragment.executeEvents(events, NavEvent.NavEventType.Tap, values);
    }

    public abstract FragmentViewHolder getViewHolder();

    public static class FragmentViewHolder {

        private final View view;

        public FragmentViewHolder(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }
    }
}
