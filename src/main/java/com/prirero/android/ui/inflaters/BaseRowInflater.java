/*
 * Renders a nav document's rows as Android views, either pre-rendered into a vertical LinearLayout
 * or inflated one at a time for an adapter. init must run first: it stores the nav doc and has the
 * render type pick its cell or row layout, which then supplies the layout resource and the theme
 * lookup. fetchView and fetchCachedView ask the nav doc's source loader for rows and pass them to
 * a RowsDataCalculator. On the main thread the container is then adjusted so it holds one child
 * per computed row info, each filled by setupViews and styled by themeView. Subclasses supply
 * their own holder and extend both hooks for extra fields.
 */
package com.prirero.android.ui.inflaters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.tasks.precalculaterows.RowsDataCalculator;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.image.ImageLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Objects;

public abstract class BaseRowInflater<H extends BaseRowInflater.BaseRowViewHolder, I extends BaseRowInfo> {
    /**
     * Character cap per allowed text line; setupTextView multiplies it by the view's max lines, so
     * a two-line title is cut at 300 characters.
     */
    private static final int MAX_CHARS_SINGLELINE = 150;

    /**
     * Shared singletons, read once when the class loads and used by every inflater instance.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final ThemeHelper mThemeHelper = ThemeHelper.getInstance();
    protected static final String TAG = BaseRowInflater.class.getSimpleName();

    /**
     * Holds the application instance from the constructor, not an activity; row inflation uses the
     * container's own context instead.
     */
    protected Context context;
    protected RenderableNavDoc navDoc;
    /** theme information for the nav that hosts this row */
    private JsonNode navThemeDirectives;

    /**
     * Set only by fetchView and fetchCachedView, and never cleared, so rows from
     * fetchViewForAdapter get click listeners only if this instance has already run one of those.
     */
    private boolean clickListenersActive = false;
    /**
     * Null until init runs; inflateView(ViewGroup) and getRowDirectives both read it.
     */
    private RowRenderType rowRenderType;

    /**
     * Looks up the standard row ids; any id missing from the inflated layout leaves its field
     * null, which setupTextView, setupBadgeTextView and themeView check before use.
     */
    public static class BaseRowViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView subtitleView;
        public TextView badgeView;
        public ImageView arrow;
        public ImageView imageView;
        public ImageView backgroundImage;
        /**
         * Hides RecyclerView.ViewHolder's own itemView field; the constructor points both at the
         * same view.
         */
        public View itemView;
        public View backgroundOverlay;

        public BaseRowViewHolder(View view) {
            super(view);

            itemView = view;

            this.titleView = view.findViewById(R.id.title);
            this.imageView = view.findViewById(R.id.image);
            this.subtitleView = view.findViewById(R.id.subtitle);
            this.badgeView = view.findViewById(R.id.badge);
            this.arrow = view.findViewById(R.id.image_arrow);
            this.backgroundImage = view.findViewById(R.id.backgroundImage);
            this.backgroundOverlay = view.findViewById(R.id.backgroundOverlay);
        }
    }

    public BaseRowInflater() {
        context = PrireRoApplication.getInstance();
    }

    @Nullable
    public static BaseRowInflater getInflater(RowNavDoc navDoc) {
        return navDoc.getInflater();
    }

    /**
     * Builds a full-width, wrap-content vertical LinearLayout that setupDataViews later fills with
     * one child per row.
     */
    private ViewGroup inflateContainerView(Context context) {
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(containerLayout);
        return container;
    }

    /**
     * Pre-renders data into pooled views.
     *
     * @param viewGroup the view group
     */
    private void setupDataViews(ViewGroup viewGroup, List<I> rowInfos) {
        // An empty row list hides the whole container, and the removal loop below then clears all
        // its children.
        viewGroup.setVisibility(rowInfos.isEmpty() ? View.GONE : View.VISIBLE);

        // Children are matched to rows by index: with 3 existing children and 5 rows, children 0
        // to 2 are reused and two new views are inflated and appended.
        for (int i = 0; i < rowInfos.size(); i++) {
            I rowInfo = rowInfos.get(i);

            View view = viewGroup.getChildAt(i);
            H viewHolder;
            if (view == null) {
                view = inflateView(viewGroup);
                viewGroup.addView(view);
                viewHolder = createViewHolder(view);
            } else {
                // For a reused view themeView runs here as well as after setupViews; a freshly
                // inflated view is themed only after setupViews.
                viewHolder = createViewHolder(view);
                themeView(viewHolder, rowInfo);
            }
            setupViews(viewHolder, rowInfo);
            themeView(viewHolder, rowInfo);
        }

        // remove possible excess view
        for (int i = viewGroup.getChildCount() - 1; i > rowInfos.size() - 1; i--) {
            viewGroup.removeViewAt(i);
        }
    }

    private void setupRowRender(RowRenderType rowRenderType) {
        // The grid flag chooses which layout the render type switches to before it is stored for
        // later inflation and theming.
        boolean gridLayout = navDoc.useGridLayout();
        if (gridLayout) {
            rowRenderType.renderCellLayout();
        } else {
            rowRenderType.renderRowLayout();
        }

        this.rowRenderType = rowRenderType;
    }

    private void setupTextView(String text, TextView textView) {
        // A null view is skipped. Text shows only when it is non-empty and the view's
        // getMaxLines() is positive; otherwise the view turns INVISIBLE and keeps its space.
        if (textView != null) {
            if (!TextUtils.isEmpty(text) && textView.getMaxLines() > 0) {

                // With maxLines 2 the cap is 300, so a 450-character string is cut to its first
                // 300 characters and ellipsized at the end.
                int maxChars = MAX_CHARS_SINGLELINE * textView.getMaxLines();
                if (maxChars > 0 && text.length() > maxChars) {
                    text = text.substring(0, maxChars);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                }

                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.INVISIBLE);
            }

            // The content description is set even when the view is hidden, and gets the possibly
            // shortened text.
            textView.setContentDescription(text);
        }
    }

    /**
     * Calculates the row data and pre-renders it into the pooled views.
     */
    public void renderRows(ViewGroup container, List rows) {

        // The calculator turns the raw rows into typed row infos; results are observed on the main
        // thread because setupDataViews changes views.
        RowsDataCalculator<I> calculator = new RowsDataCalculator<>(getNavDoc(), rows);
        calculator.getRowInfos()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(rowInfos -> setupDataViews(container, rowInfos));
    }

    public void renderRowList(ViewGroup container, List rows) {
        // Same pipeline as renderRows; fetchView uses this method while fetchCachedView uses
        // renderRows.
        RowsDataCalculator<I> calculator = new RowsDataCalculator<>(getNavDoc(), rows);
        calculator.getRowInfos()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(rowInfos -> setupDataViews(container, rowInfos));
    }

    public H createViewHolder(View view) {
        // The default holder is cast to H unchecked, so subclasses with their own holder type
        // override this method.
        return (H) new BaseRowViewHolder(view);
    }

    public View fetchCachedView(ViewGroup viewGroup, JsonNode navThemeDirectives) {
        // Stores the theme and enables click listeners before loading, so rows rendered by the
        // callback get both. The group is returned at once and filled when the loader responds; a
        // null response leaves it untouched.
        this.navThemeDirectives = navThemeDirectives;
        clickListenersActive = true;

        navDoc.getSourceLoader().loadSource(response -> {
            if (response == null) {
                return;
            }
            renderRows(viewGroup, response);
        });

        return viewGroup;
    }

    public ViewGroup fetchView(JsonNode navThemeDirectives) {
        // A new empty container is returned right away and only gains rows once the source
        // loader's callback delivers a non-null response.
        ViewGroup mContainer = inflateContainerView(context);
        this.navThemeDirectives = navThemeDirectives;
        clickListenersActive = true;

        navDoc.getSourceLoader().loadSource (response -> {
            if (response == null) {
                return;
            }
            renderRowList(mContainer, response);
        });

        return mContainer;
    }

    public View fetchViewForAdapter(ViewGroup container, JsonNode navThemeDirectives) {
        // Inflates one empty row of the render type set by init and does not enable click
        // listeners; filling it is left to the caller.
        this.navThemeDirectives = navThemeDirectives;
        return inflateView(container);
    }

    public Context getContext() {
        return context;
    }

    public RenderableNavDoc getNavDoc() {
        return navDoc;
    }

    protected JsonNode getNavThemeDirectives() {
        // Falls back to MissingNode rather than null so theme lookups can query the result without
        // null checks.
        return navThemeDirectives == null ? MissingNode.getInstance() : navThemeDirectives;
    }

    /**
     * Get theme directives for current rows.
     *
     * @return themeDirectives for a row
     */
    protected JsonNode getRowDirectives() {
        // Row styling is resolved by the event theme from three inputs: the current render type,
        // the host nav's directives and the nav doc's own row override.
        return mThemeHelper.getEventTheme().getRow(
            getRowRenderType(),
            getNavThemeDirectives(),
            navDoc.getRowThemeOverride()
        );
    }

    protected RowRenderType getRowRenderType() {
        return rowRenderType;
    }

    public ThemeHelper getThemeHelper() {
        return mThemeHelper;
    }

    /**
     * Builds the basic view from row template.
     *
     * @return view
     */
    public View inflateView(ViewGroup viewGroup) {
        // Requires init to have run, since the layout resource comes from the stored render type.
        return inflateView(viewGroup, getRowRenderType().getResourceId());
    }

    public void init(RenderableNavDoc navigationDoc, RowRenderType rowRenderType) {
        // The nav doc must be set before setupRowRender, which reads its grid flag.
        this.navDoc = navigationDoc;
        setupRowRender(rowRenderType);
    }

    protected void loadAndScaleImage(String imageUrl, ImageView imageView, View mainView, I rowInfo, String placeHolder) {

        // With neither an image URL nor a placeholder the image is cleared, but its visibility is
        // left as it was.
        if (TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(placeHolder)) {
            if (imageView != null) {
                imageView.setImageBitmap(null);
            }
            return;
        }

        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);

            // views tagged with no_placeholder get no image at all
            if (imageView.getTag(R.id.no_placeholder) != null) {
                imageView.setImageBitmap(null);
            }
            else {
                // Loads the URL, or the placeholder, without caching.
                ImageLoader.displayImageNoCache(imageUrl, placeHolder, imageView);
            }
        }
    }

    protected void setViewClickListeners(final RenderValues rawData, View view) {
        final Context context = view.getContext();

        // The handler runs the nav doc's event specs with this row's raw data and the clicked
        // view's context, not the inflater's application context.
        view.setOnClickListener(v -> NavEventsUtils.runEvents(navDoc.getNavEventSpecs(), rawData, context));
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void setupBadgeTextView(@Nullable String textValue, @Nullable TextView badgeView) {
        // A badge of exactly one space is shown with whatever text the view already has. Any other
        // value goes through validateStringNumberRepresentation: " 3.7 " trims to "3.7" and
        // displays "3", while "0", "" or a non-numeric value hides the badge as INVISIBLE.
        if (badgeView == null) {
            return;
        }

        if (shouldShowEmptyBadge(textValue)) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            String requiredSymbols = validateStringNumberRepresentation(textValue == null ? "" : textValue.trim());
            badgeView.setVisibility(requiredSymbols.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            if (!requiredSymbols.isEmpty()) {
                badgeView.setText(requiredSymbols);
            }
        }
    }

    public void setThemeDirectives(JsonNode themeDirectives) {
        this.navThemeDirectives = themeDirectives;
    }

    /**
     * Pre-renders view.
     *
     * @param viewHolder the view holder
     * @param rowInfo the row info
     */
    public void setupViews(H viewHolder, I rowInfo) {
        // The base holder fills only title, subtitle, badge, image and click handling; subclasses
        // call this first and then fill their extra fields.
        setupTextView(rowInfo.title, viewHolder.titleView);
        setupTextView(rowInfo.subtitle, viewHolder.subtitleView);

        setupBadgeTextView(rowInfo.badge, viewHolder.badgeView);

        // Null image and placeholder become empty strings so the endsWith check below cannot fail
        // on null.
        String img = rowInfo.img != null ? rowInfo.img : "";
        String placeHolder = rowInfo.placeHolder != null ? rowInfo.placeHolder : "";

        // a path ending at the event database root points at no image
        if (mApp.getActiveEvent() != null && img.endsWith(PrireRoApi.getEventLocalDatabaseName(mApp.getActiveEvent()) + "/")) {
            img = null;
        }

        // If the image was nulled above and the placeholder is empty, loadAndScaleImage treats
        // both as empty and clears the image.
        loadAndScaleImage(img, viewHolder.imageView, viewHolder.imageView, rowInfo, placeHolder);

        if (clickListenersActive) {
            setViewClickListeners(rowInfo.rawData, viewHolder.itemView);
        }
        // Forces the row visible in case a reused view was hidden earlier.
        viewHolder.itemView.setVisibility(View.VISIBLE);
    }

    @VisibleForTesting
    public boolean shouldShowEmptyBadge(@Nullable String textValue) {
        // Only the exact one-space string counts; two spaces fall through to the numeric path,
        // trim to empty and hide the badge.
        if (textValue == null) {
            return false;
        }

        return Objects.equals(textValue, " ");
    }

    public void themeView(H viewHolder, I rowInfo) {
        // Directives are resolved again on every call, so each row sees the current nav theme and
        // render type.
        JsonNode rowDirectives = getRowDirectives();

        Themer.themeBackgroundView(viewHolder.itemView, rowDirectives);
        if (viewHolder.titleView != null) {
            Themer.themeTextView("title", viewHolder.titleView, rowDirectives);
        }
        if (viewHolder.subtitleView != null) {
            Themer.themeTextView("subtitle", viewHolder.subtitleView, rowDirectives);
        }
        if (viewHolder.badgeView != null) {
            Themer.themeTextView("badge", viewHolder.badgeView, rowDirectives);
        }
        if (viewHolder.arrow != null) {
            Themer.themeArrow("list_row", viewHolder.arrow, rowDirectives);
        }
        if( viewHolder.imageView != null ){
            Themer.themeImageView("image_view", viewHolder.imageView, rowDirectives);
        }
    }

    @VisibleForTesting
    public String validateStringNumberRepresentation(String textValue) {
        // Returns the float truncated to an int: "12.9" gives "12" and "-2.5" gives "-2". Only a
        // value of exactly zero or a null from CouchTyper.toFloat gives "", so "0.4" gives "0".
        if (textValue.isEmpty()) {
            return "";
        }

        Float floatNumber = CouchTyper.toFloat(textValue);
        return floatNumber == null || floatNumber == 0 ? "" : String.valueOf(floatNumber.intValue());
    }

    private View inflateView(ViewGroup container, int resourceId) {
        // Swaps the argument order to reach the overridable inflateView(int, ViewGroup).
        return inflateView(resourceId, container);
    }

    public View fetchViewForAdapter(ViewGroup container, JsonNode navThemeDirectives, RowRenderType rowRenderType) {
        // Inflates the layout of the given render type instead of the one stored by init.
        return inflateView(container, rowRenderType.getResourceId());
    }

    protected View inflateView(int resourceId, ViewGroup container) {
        // attachToRoot is false so the container supplies layout params only; setupDataViews adds
        // the view itself, and adapter callers attach it themselves.
        return LayoutInflater.from(container.getContext()).inflate(resourceId, container, false);
    }

    /**
     * Some rows really need to get more data than what can be easily rendered into a list view holder.
     * This is a hook for such customizations
     */
    public void initConvertedViewForAdapter(I rowInfo, View view) {}
}
