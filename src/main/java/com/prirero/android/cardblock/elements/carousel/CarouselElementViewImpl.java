/*
 * Builds the Android view for a carousel card element: a header row with an optional title and an
 * optional tappable detail label, above an optional horizontal pager of child card blocks.
 * setupView hands the element's config to a presenter constructed with this view, and the contract
 * methods here only store flags, texts, colours and sizes in fields. The first getView call reads
 * those fields once and assembles the view tree in a fixed order. Later calls return the same tree
 * after detaching it from any old parent.
 */
package com.prirero.android.cardblock.elements.carousel;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.viewpager.widget.ViewPager;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.CardBlockCreator;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.ui.elements.PagerContainer;
import com.prirero.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * State is filled in before getView and read only while the tree is first built, so every setter
 * and flag call must come before the first getView to have any effect.
 */
public class CarouselElementViewImpl extends CardElementImpl<CarouselElementConfig>
        implements CarouselElementContract.CarouselElementView {

    /**
     * Values are in dp and are turned into pixels through ScreenUtils.pxFromDp each time a view is
     * built; the 8 dp right margin keeps the title apart from the detail label.
     */
    private final static int TITLE_TOP_MARGIN_DP = 0;
    private final static int TITLE_BOTTOM_MARGIN_DP = 0;
    private final static int TITLE_LEFT_MARGIN_DP = 0;
    private final static int TITLE_RIGHT_MARGIN_DP = 8;

    private final static int DETAIL_LABEL_TOP_MARGIN_DP = 0;
    private final static int DETAIL_LABEL_BOTTOM_MARGIN_DP = 0;
    private final static int DETAIL_LABEL_LEFT_MARGIN_DP = 8;
    private final static int DETAIL_LABEL_RIGHT_MARGIN_DP = 0;

    private final static int PAGER_TOP_MARGIN_DP = 0;
    private final static int PAGER_BOTTOM_MARGIN_DP = 0;
    private final static int PAGER_LEFT_MARGIN_DP = 0;
    private final static int PAGER_RIGHT_MARGIN_DP = 0;

    /**
     * This horizontal padding sits on the PagerContainer, and clipToPadding is turned off, so
     * neighbouring pages can be drawn inside the 8 dp strips on each side.
     */
    private final static int PAGER_LEFT_PADDING_DP = 8;
    private final static int PAGER_RIGHT_PADDING_DP = 8;
    private final static int PAGER_TOP_PADDING_DP = 0;
    private final static int PAGER_BOTTOM_PADDING_DP = 0;

    /**
     * These margins apply to the ViewPager inside its container, giving 8 dp above and below the
     * pages.
     */
    private static final int CARD_PAGE_MARGIN_TOP_DP = 8;
    private static final int CARD_PAGE_MARGIN_BOTTOM_DP = 8;
    private static final int CARD_PAGE_MARGIN_LEFT_DP = 0;
    private static final int CARD_PAGE_MARGIN_RIGHT_DP = 0;
    /**
     * Gap between adjacent pages, passed to ViewPager.setPageMargin once the adapter is set.
     */
    private static final int PAGE_MARGIN_DP = 8;


    /**
     * Margins around the header row that holds the title and detail label; the 8 dp bottom margin
     * separates it from the pager below.
     */
    private static final int TITLE_DETAIL_CONTAINER_TOP_MARGIN_DP = 0;
    private static final int TITLE_DETAIL_CONTAINER_BOTTOM_MARGIN_DP = 8;
    private static final int TITLE_DETAIL_CONTAINER_LEFT_MARGIN_DP = 8;
    private static final int TITLE_DETAIL_CONTAINER_RIGHT_MARGIN_DP = 8;


    private CarouselElementPagerAdapter carouselElementPagerAdapter;
    private CarouselElementContract.CarouselElementPresenter carouselPresenter;


    private PrireRoApplication prireRoApplication;
    private ThemeHelper themeHelper;

    /**
     * Starts as an empty list, so if setChildren is never called initBlockCreators makes no
     * creators and the pager has no pages.
     */
    private List<CardBlockInfo> cardBlockInfos = new ArrayList<>();
    /**
     * Rebuilt by initBlockCreators and handed as the list to the pager adapter.
     */
    private ArrayList<CardBlockCreator> blockCreators = new ArrayList<>();

    private String title;
    private int titleFontColor;
    private int titleFontSize;
    private CardElementMargin cardElementMargin;
    private int backgroundColor;

    /**
     * Height in dp for the pager; any value above zero gives a fixed height, and zero or less lets
     * the pager wrap its content.
     */
    private int childHeight;
    private double childWeight;

    private TextElementStyleType titleFontStyle;
    private TextElementStyleType detailLabelFontStyle;

    private String detailLabel;
    private CarouselElementContract.CarouselDetailAction detailAction;

    private int detailLabelFontColor;
    private int detailLabelFontSize;

    /**
     * All four flags default to false, so each part stays hidden unless its enable method is
     * called.
     */
    private boolean isTitleEnabled;

    private boolean isDetailEnabled;

    private boolean isDetailActionEnabled;
   private boolean isPagerContainerEnabled;

    /**
     * Stays null until the first getView; its being non-null is what marks the tree as already
     * built.
     */
    private RelativeLayout mainContainer;
    private RelativeLayout titleAndDetailContainer;



    /**
     * Uses the application singleton as the Context for every view created here and wires a
     * presenter to this view.
     */
    public CarouselElementViewImpl() {
        prireRoApplication = PrireRoApplication.getInstance();
        themeHelper = ThemeHelper.getInstance();
        carouselPresenter = new CarouselElementPresenterImpl(this);

    }


    //----------------- Contract Implementation---------------------------

    @Override
    public void disableDetail() {
        // Flags are read only while getView builds the tree the first time; changing one
        // afterwards does not alter the returned view.
        isDetailEnabled = false;
    }

    @Override
    public void disableDetailAction() {
        isDetailActionEnabled = false;
    }

    @Override
    public void disablePagerContainer() {
       isPagerContainerEnabled = false;
    }

    @Override
    public void disableTitle() {
        isTitleEnabled = false;
    }

    @Override
    public void enableDetail() {
        isDetailEnabled = true;
    }

    @Override
    public void enableDetailAction() {
        isDetailActionEnabled = true;
    }

    @Override
    public void enablePagerContainer() {
       isPagerContainerEnabled = true;
    }

    @Override
    public void enableTitle() {
        isTitleEnabled = true;
    }


    @Override
    public View getView() {
        // Reuse branch: the cached tree is returned as is, only detached, so nothing set since the
        // first build is applied.
        if (mainContainer != null) {
            removeViewFromParentEventually();
        } else {
            // Order matters: the main container must exist before anything is added to it, the
            // header container before the title and detail, and the pager before
            // setAdapterEventually looks it up by id.
            initContainer();
            setContainerMarginEventually();
            addTitleAndDetailContainerEventually();
            addTitleEventually();
            addDetailEventually();
            addPagerContainerEventually();
            setAdapterEventually();
        }
        return mainContainer;
    }


    /**
     * Setters only store the value; it is applied when getView builds the tree.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void setChildHeight(int childHeight) {
        this.childHeight = childHeight;
    }

    @Override
    public void setChildWeight(double childWeight) {
        this.childWeight = childWeight;
    }

    @Override
    public void setChildren(@NonNull List<CardBlockInfo> cardBlockInfos) {
        // Keeps the caller's list itself, so changes the caller makes to it before the tree is
        // built are seen by initBlockCreators.
        this.cardBlockInfos = cardBlockInfos;
    }

    @Override
    public void setDetailAction(@NonNull CarouselElementContract.CarouselDetailAction detailAction) {
        this.detailAction = detailAction;
    }

    @Override
    public void setDetailLabel(@NonNull String detailLabel) {
        this.detailLabel = detailLabel;
    }

    @Override
    public void setDetailLabelColor(int detailLabelFontColor) {
        this.detailLabelFontColor = detailLabelFontColor;
    }

    @Override
    public void setDetailLabelFontSize(int detailLabelFontSize) {
        this.detailLabelFontSize = detailLabelFontSize;
    }

    @Override
    public void setDetailLabelFontStyle(@NonNull TextElementStyleType detailLabelFontStyle) {
        this.detailLabelFontStyle = detailLabelFontStyle;
    }

    @Override
    public void setMargin(@NonNull CardElementMargin cardElementMargin) {
        this.cardElementMargin = cardElementMargin;
    }

    @Override
    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    @Override
    public void setTitleColor(int titleFontColor) {
        this.titleFontColor = titleFontColor;
    }

    @Override
    public void setTitleFontSize(int titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    @Override
    public void setTitleFontStyle(@NonNull TextElementStyleType titleFontStyle) {
        this.titleFontStyle = titleFontStyle;
    }


    //------------ View Setup ------------------------------------------

    @Override
    public void setupView() {
        // The config comes from the base class; whatever the presenter does with it must happen
        // before getView for it to show.
        CarouselElementConfig carouselElementConfig = getCardElementConfig();
        carouselPresenter.setup(carouselElementConfig);
    }

    //--------------------- Remove

    private void removeViewFromParentEventually() {
        // A View can have only one parent, and adding one that still has a parent throws
        // IllegalStateException, so the cached tree is detached before being handed out again.
        if (mainContainer.getParent() != null) {
            ((ViewGroup) mainContainer.getParent()).removeView(mainContainer);
        }
    }

    //-------------------- Additions ---------------------------

    @VisibleForTesting
    public void addTitleAndDetailContainerEventually() {
        // The header row is created only when a title or detail is wanted; otherwise
        // titleAndDetailContainer stays null, and the title and detail methods skip too, since
        // they check the same flags.
        if (isTitleEnabled || isDetailEnabled) {
            titleAndDetailContainer = new RelativeLayout(prireRoApplication);
            titleAndDetailContainer.setId(R.id.cb_carousel_title_detail_container);

            RelativeLayout.LayoutParams titleDetailContainerParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            titleDetailContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleDetailContainerParams.setMargins(
                    ScreenUtils.pxFromDp(prireRoApplication, TITLE_DETAIL_CONTAINER_LEFT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, TITLE_DETAIL_CONTAINER_TOP_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, TITLE_DETAIL_CONTAINER_RIGHT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, TITLE_DETAIL_CONTAINER_BOTTOM_MARGIN_DP));
            titleAndDetailContainer.setLayoutParams(titleDetailContainerParams);

            mainContainer.addView(titleAndDetailContainer);
        }
    }

    @VisibleForTesting
    public void addTitleEventually() {
        if (isTitleEnabled) {

            TextView titleTextView = new TextView(prireRoApplication);
            titleTextView.setId(R.id.cb_carousel_title);
            titleTextView.setTextColor(titleFontColor);
            titleTextView.setTextSize(titleFontSize);
            titleTextView.setSingleLine(true);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            // titleFontStyle must be set when the title is enabled, because switching on a null
            // enum throws NullPointerException.
            switch (titleFontStyle) {
                case NORMAL:
                    titleTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    break;
                case BOLD:
                    titleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    break;
                case ITALIC:
                    titleTextView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                    break;
                case BOLD_ITALIC:
                    titleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                    break;
                // Any other style falls back to bold for the title, whereas the detail label falls
                // back to normal.
                default:
                    titleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    break;
            }

            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleParams.setMargins(
                    ScreenUtils.pxFromDp(prireRoApplication, TITLE_LEFT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, TITLE_TOP_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, TITLE_RIGHT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, TITLE_BOTTOM_MARGIN_DP));
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // With a detail label, the title is bounded on its right by the label, so a long title
            // ends in an ellipsis instead of running under it; RelativeLayout resolves this id
            // rule even though the label is added later.
            if (isDetailEnabled)
                titleParams.addRule(RelativeLayout.LEFT_OF, R.id.cb_carousel_detail_lable);
            titleTextView.setLayoutParams(titleParams);

            titleTextView.setText(title);
            titleAndDetailContainer.addView(titleTextView);
        }
    }

    @VisibleForTesting
    public void addDetailEventually() {
        if (isDetailEnabled) {

            TextView detailTextView = new TextView(prireRoApplication);
            detailTextView.setId(R.id.cb_carousel_detail_lable);
            detailTextView.setTextSize(detailLabelFontSize);
            detailTextView.setSingleLine(true);
            // detailLabelFontStyle must likewise be set when the detail is enabled, or the switch
            // throws NullPointerException.
            switch (detailLabelFontStyle) {
                case NORMAL:
                    detailTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    break;
                case BOLD:
                    detailTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    break;
                case ITALIC:
                    detailTextView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                    break;
                case BOLD_ITALIC:
                    detailTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                    break;
                default:
                    detailTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    break;
            }

            RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            detailParams.setMargins(
                    ScreenUtils.pxFromDp(prireRoApplication, DETAIL_LABEL_LEFT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, DETAIL_LABEL_TOP_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, DETAIL_LABEL_RIGHT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, DETAIL_LABEL_BOTTOM_MARGIN_DP));
            // The label is pinned to the right edge and centred vertically, matching the title's
            // vertical centring on the left.
            detailParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            detailParams.addRule(RelativeLayout.CENTER_VERTICAL);
            detailTextView.setLayoutParams(detailParams);

            detailTextView.setText(detailLabel);
            detailTextView.setTextColor(detailLabelFontColor);
            // The label becomes tappable only when both the detail and its action are enabled;
            // detailAction is read only when it is tapped.
            if (isDetailActionEnabled) {
                setActionClickListener(detailTextView, detailAction);
            }
            titleAndDetailContainer.addView(detailTextView);
        }
    }

    @VisibleForTesting
    public void addPagerContainerEventually() {
        if (isPagerContainerEnabled) {
            PagerContainer pagerContainer = new PagerContainer(prireRoApplication);
            pagerContainer.setId(R.id.cb_carousel_pager_container);
            RelativeLayout.LayoutParams pagerContainerParams;
            // A positive childHeight fixes the container height after conversion with pxFromDp;
            // otherwise the container wraps its content.
            if (childHeight > 0) {
                pagerContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.pxFromDp(prireRoApplication, childHeight));
            } else {
                pagerContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            // Places the pager under the header row; when the header was not added, no sibling has
            // that id, so the pager sits at the top of the main container.
            pagerContainerParams.addRule(RelativeLayout.BELOW, R.id.cb_carousel_title_detail_container);
            pagerContainerParams.setMargins(
                    ScreenUtils.pxFromDp(prireRoApplication, PAGER_LEFT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, PAGER_TOP_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, PAGER_RIGHT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, PAGER_BOTTOM_MARGIN_DP));
            pagerContainer.setLayoutParams(pagerContainerParams);

            // Lets pages draw into the padding, which is what makes the side pages peek into view.
            pagerContainer.setClipToPadding(false);
            pagerContainer.setPadding(
                    ScreenUtils.pxFromDp(prireRoApplication, PAGER_LEFT_PADDING_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, PAGER_TOP_PADDING_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, PAGER_RIGHT_PADDING_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, PAGER_BOTTOM_PADDING_DP));

            WrapContentHeightViewPager viewPager = new WrapContentHeightViewPager(prireRoApplication);
            FrameLayout.LayoutParams carouselPagerParams;
            // The pager's height mode follows the container's: with a fixed height it fills the
            // container and turns off its own height wrapping, otherwise it wraps its content.
            if (childHeight > 0) {
                viewPager.disableHeightWrapContent();
                carouselPagerParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            } else {
                viewPager.enableHeightWrapContent();
                carouselPagerParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }

            viewPager.setId(R.id.cb_carousel_view_pager);
            carouselPagerParams.setMargins(
                    ScreenUtils.pxFromDp(prireRoApplication, CARD_PAGE_MARGIN_LEFT_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, CARD_PAGE_MARGIN_TOP_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, CARD_PAGE_MARGIN_RIGHT_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, CARD_PAGE_MARGIN_BOTTOM_DP));
            viewPager.setLayoutParams(carouselPagerParams);
            // The pager is both registered with the container and added as its child view.
            pagerContainer.setViewPager(viewPager);

            pagerContainer.addView(viewPager);
            mainContainer.addView(pagerContainer);
        }
    }


    @VisibleForTesting
    public void initContainer() {
        // Called only when mainContainer is null, so it runs once per instance through getView.
        mainContainer = new RelativeLayout(prireRoApplication);
        mainContainer.setId(R.id.cb_carousel_container);
    }

    @VisibleForTesting
    public void setContainerMarginEventually() {
        // setting Margin
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // cardElementMargin must be set before the first getView; a null margin throws
        // NullPointerException here. The params are LinearLayout ones, so the margins take effect
        // under a LinearLayout parent.
        containerParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin())
        );
        mainContainer.setLayoutParams(containerParams);
    }

    @VisibleForTesting
    public void initBlockCreators() {
        // Cleared first so a second call does not add duplicate creators for the same children.
        blockCreators.clear();
        for (CardBlockInfo cardBlockInfo : cardBlockInfos) {
            // Each child gets its own block_card view inflated with the current activity as
            // context and no root, and the creator builds into it under a freshly generated id.
            ViewGroup v = (ViewGroup) LayoutInflater.from(prireRoApplication.getCurrentActivity()).inflate(R.layout.block_card, null);
            // The chained result is cast to CardBlockCreator; each creator comes from its own info
            // and is then given that same info.
            CardBlockCreator cardBlockCreator = (CardBlockCreator) cardBlockInfo.getNewBlockCreator()
                    .createNewBlockView(v, View.generateViewId())
                    .withUpdatedBlockInfo(cardBlockInfo);
            blockCreators.add(cardBlockCreator);
        }
    }

    @VisibleForTesting
    public void setAdapterEventually() {
        // The lookup returns null when the pager was not added, so both checks are needed before
        // building creators.
        ViewPager viewPager = mainContainer.findViewById(R.id.cb_carousel_view_pager);
        if (isPagerContainerEnabled && viewPager != null) {
            initBlockCreators();
            carouselElementPagerAdapter = new CarouselElementPagerAdapter(blockCreators);
            carouselElementPagerAdapter.setCardWeight(childWeight);
            carouselElementPagerAdapter.setCardHeight(childHeight);
            viewPager.setAdapter(carouselElementPagerAdapter);
            // Keeps every page alive by setting the offscreen limit to the adapter's count, for
            // example 5 with five children; with zero children ViewPager treats a limit below 1 as
            // 1.
            viewPager.setOffscreenPageLimit(carouselElementPagerAdapter.getCount());
            viewPager.setPageMargin(ScreenUtils.pxFromDp(prireRoApplication, PAGE_MARGIN_DP));
            // Turning off child clipping lets neighbouring pages show beside the current one
            // instead of being cut at the pager's bounds.
            viewPager.setClipChildren(false);

        }
    }

    private void setActionClickListener(View v, CarouselElementContract.CarouselDetailAction action) {
        // The action string is built on each tap, so it reflects the action's path and params at
        // that moment.
        v.setOnClickListener(v1 -> {
            ArrayList<String> actions = new ArrayList<>();
            actions.add("prirero://runscript?" + "{\"path\":\"" + action.getActionPath() + "\",\"params\":" + action.getActionParams() + "}");
            NavEventsUtils.runActions(actions);
        });
    }
}
