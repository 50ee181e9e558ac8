/*
 * Turns a carousel configuration into calls on its view in a single pass: title, detail label and
 * its action, pager and page size, and finally margins. Each value falls back to a default when it
 * is missing, empty or out of range. The presenter holds no state of its own beyond the view and
 * the theme helper.
 */
package com.prirero.android.cardblock.elements.carousel;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;

/**
 * Passes a carousel configuration to its view, filling in defaults: a bold 18 sp dark title, a
 * 14 sp detail label in the primary colour, cards as high as their content and as wide as the
 * pager, 8 dp margins above and below. Parts without text are disabled; the detail action only
 * when it has a path; the pager only when there are cards.
 */
public class CarouselElementPresenterImpl implements CarouselElementContract.CarouselElementPresenter {

    static final int TITLE_FONT_SIZE_DEFAULT_SP = 18;
    static final int DETAIL_FONT_SIZE_DEFAULT_SP = 14;
    static final String TITLE_COLOR_DEFAULT = "#212121";
    static final double CARD_WEIGHT_DEFAULT = 1.0;
    static final int MARGIN_HORIZONTAL_DEFAULT_DP = 0;
    static final int MARGIN_VERTICAL_DEFAULT_DP = 8;

    private final CarouselElementContract.CarouselElementView view;
    private final ThemeHelper themeHelper = ThemeHelper.getInstance();

    public CarouselElementPresenterImpl(@NonNull CarouselElementContract.CarouselElementView view) {
        this.view = view;
    }

    @Override
    public void setup(@NonNull CarouselElementConfig config) {
        // The @NonNull annotation is not checked at runtime, so a null configuration is stopped
        // here with a message instead of failing later.
        if (config == null) {
            throw new RuntimeException("Block-Card: Carousel configuration is NULL!");
        }
        if (TextUtils.isEmpty(config.getTitle())) {
            view.disableTitle();
        } else {
            view.enableTitle();
            view.setTitle(config.getTitle());
            // An empty colour takes the #212121 default directly; a non-empty one goes to
            // themeHelper.parseColor with that same default as its second argument.
            view.setTitleColor(TextUtils.isEmpty(config.getTitleColor()) ? Color.parseColor(TITLE_COLOR_DEFAULT)
                    : themeHelper.parseColor(config.getTitleColor(), Color.parseColor(TITLE_COLOR_DEFAULT)));
            // Null, zero or negative sizes take the default: title_size -3 gives 18, while 20
            // stays 20.
            view.setTitleFontSize(positiveOr(config.getTitleSize(), TITLE_FONT_SIZE_DEFAULT_SP));
            // A missing title style means bold; the detail style at the next group goes straight
            // to fromString, so its default is whatever fromString returns for null.
            view.setTitleFontStyle(TextUtils.isEmpty(config.getTitleStyle())
                    ? TextElementStyleType.BOLD : TextElementStyleType.fromString(config.getTitleStyle()));
        }

        if (TextUtils.isEmpty(config.getDetailLabel())) {
            view.disableDetail();
            // The action is disabled together with the label, so no action stays enabled without a
            // visible label.
            view.disableDetailAction();
        } else {
            view.enableDetail();
            view.setDetailLabel(config.getDetailLabel());
            view.setDetailLabelColor(TextUtils.isEmpty(config.getDetailColor()) ? Themer.getColorPrimary()
                    : themeHelper.parseColor(config.getDetailColor(), Themer.getColorPrimary()));
            view.setDetailLabelFontSize(positiveOr(config.getDetailSize(), DETAIL_FONT_SIZE_DEFAULT_SP));
            view.setDetailLabelFontStyle(TextElementStyleType.fromString(config.getDetailStyle()));
            // Only the path decides: params are not checked, because getActionParams answers "{}"
            // when there are none.
            if (config.getDetailAction() != null && !TextUtils.isEmpty(config.getDetailAction().getActionPath())) {
                view.enableDetailAction();
                view.setDetailAction(config.getDetailAction());
            } else {
                view.disableDetailAction();
            }
        }

        if (config.getCards() == null || config.getCards().isEmpty()) {
            view.disablePagerContainer();
        } else {
            view.enablePagerContainer();
            view.setChildren(config.getCards());
        }
        // Child height and weight are set even when the pager is disabled; 0 stands for "as high
        // as the content", so card_height -5 becomes 0.
        view.setChildHeight(positiveOr(config.getCardHeight(), 0));
        final Double weight = config.getCardWeight();
        // Keeps the weight in (0, 1], the same range the pager adapter accepts: 1.5 or 0 gives
        // 1.0, and 0.8 stays 0.8.
        view.setChildWeight(weight == null || weight <= 0 || weight > 1 ? CARD_WEIGHT_DEFAULT : weight);

        // The configuration's own margin object is filled in place. A later setup with the same
        // configuration therefore sees the first run's defaults as given values.
        final CardElementMargin margin = config.getCardElementMargin() != null ? config.getCardElementMargin() : new CardElementMargin();
        if (margin.getLeftMargin() == null) margin.setLeftMargin(MARGIN_HORIZONTAL_DEFAULT_DP);
        if (margin.getTopMargin() == null) margin.setTopMargin(MARGIN_VERTICAL_DEFAULT_DP);
        if (margin.getRightMargin() == null) margin.setRightMargin(MARGIN_HORIZONTAL_DEFAULT_DP);
        if (margin.getBottomMargin() == null) margin.setBottomMargin(MARGIN_VERTICAL_DEFAULT_DP);
        view.setMargin(margin);
    }

    /**
     * Shared fallback for boxed sizes: both null and values of 0 or less give the default.
     */
    private static int positiveOr(Integer value, int defaultValue) {
        return value == null || value <= 0 ? defaultValue : value;
    }
}
