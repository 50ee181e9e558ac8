package com.prirero.android.cardblock.elements.divider;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.utils.ScreenUtils;

/**
 * Builds a single divider View lazily. Color, thickness and margin arrive from the presenter
 * through the setters. They are applied to the widget only on the first getView call, so later
 * setter calls do not update a divider that is already built.
 */
public class DividerElementViewImpl extends CardElementImpl<DividerElementConfig>
        implements DividerElementContract.DividerElementView {

    // Holds the divider color
    private int backgroundColor;
    // Holds the divider thickness
    private int thickness;

    private LinearLayout.LayoutParams dividerLayoutParams;
    private CardElementMargin cardElementMargin;

    private DividerElementContract.DividerPresenter dividerPresenter;
    private View dividerView;
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();

    public DividerElementViewImpl() {
        dividerPresenter = new DividerElementPresenterImpl(this);
    }

    /**
     * This method is used to return the divider element view container
     * If there is a need, it initiates the view and modify its attributes
     *
     * @return - The divider element view container
     */
    @Override
    public View getView() {

        // A reused divider may still be attached to an earlier parent. Android refuses to add a
        // child that already has a parent, so it is detached before being returned.
        if (dividerView != null) {
            // Make sure divider doesn't have any unwanted references
            removeViewFromParentEventually();
        } else {
            // If there is no dividerView exists, initiate and modify dividerView
            initContainer();
            // Order matters. The margin step mutates the layout params created in the step before
            // it, and both steps need dividerView to exist. setupView must have run first,
            // otherwise the margin is null and the thickness is 0.
            initDividerLayoutAndSetThickness();
            useDefaultMarginEventually();
            setDividerColor();
        }

        return dividerView;
    }

    /**
     * This method is used to initiate the divider view container
     */
    @VisibleForTesting
    public void initContainer() {
        // The widget is created with the application context, not an activity context.
        dividerView = new View(prireRoApplication);
        dividerView.setId(R.id.cb_divider_view);
    }

    /**
     * This method is used to set divider layout parameters and divider thickness
     */
    @VisibleForTesting
    public void initDividerLayoutAndSetThickness() {
        // Init divider layout with the configured thickness
        dividerLayoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenUtils.pxFromDp(prireRoApplication, thickness));

        dividerView.setLayoutParams(dividerLayoutParams);
    }

    /**
     * Set the divider background color
     *
     * @param backgroundCardColor the divider color
     */
    @Override
    public void setBackgroundColor(int backgroundCardColor) {
        this.backgroundColor = backgroundCardColor;
    }

    @VisibleForTesting
    public void setDividerColor() {
        dividerView.setBackgroundColor(backgroundColor);
    }

    @VisibleForTesting
    public void setDividerPresenter(DividerElementContract.DividerPresenter dividerPresenter) {
        this.dividerPresenter = dividerPresenter;
    }

    /**
     * Store the divider element margin to apply to the view.
     *
     * @param cardElementMargin the divider margin
     */
    @Override
    public void setMargin(@NonNull CardElementMargin cardElementMargin) {
        this.cardElementMargin = cardElementMargin;

    }

    @JsonIgnore
    @VisibleForTesting
    public void setPrireRoApplication(PrireRoApplication prireRoTestApplication) {
        this.prireRoApplication = prireRoTestApplication;
    }

    /**
     * This method is used to set the thickness of the divider
     *
     * @param thickness the divider thickness in dp
     */
    @Override
    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    /**
     * This method is used to start up the presenter's setup method when setting up the view
     * The presenter controls the way the view is set up
     */
    @Override
    public void setupView() {
        dividerPresenter.setup(getCardElementConfig());
    }

    /**
     * Apply the stored divider element margin to the divider layout parameters.
     */
    @VisibleForTesting
    public void useDefaultMarginEventually() {
        // Margins are stored in dp and converted to pixels here. All four sides must be non-null,
        // which the presenter guarantees by filling in defaults.
        dividerLayoutParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin()));
        // The params are assigned again so the view lays itself out with the changed margins.
        dividerView.setLayoutParams(dividerLayoutParams);
    }

    /**
     * Detach the divider view from its current parent, if any
     */
    private void removeViewFromParentEventually() {
        // getParent returns a ViewParent, and this cast assumes that parent is a ViewGroup.
        if (dividerView.getParent() != null)
            ((ViewGroup) dividerView.getParent()).removeView(dividerView);
    }

}
