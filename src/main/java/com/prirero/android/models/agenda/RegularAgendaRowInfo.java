/*
 * Binds one agenda row, deserialized from JSON with times, title, optional subtitle, tags, inline
 * images and a registered flag, onto a RegularAgendaViewHolder. Each call to bindToViewholder
 * empties the tag and image flex layouts and rebuilds them: one tinted TextView per tag, and one
 * circular ImageView per inline image built by getInlineImage. Images with a URL load
 * asynchronously through ImageLoader. When there is no URL, the load fails or it yields nothing,
 * buildInlineRoundImageDrawable supplies a letter circle or a plain coloured circle. The
 * registration check mark is shown or hidden first, then themed from the event theme's
 * sessionslist_nav list_row node.
 */
package com.prirero.android.models.agenda;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.flexbox.FlexboxLayout;
import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.EventTheme;
import com.prirero.android.ui.drawable.CheckMarkRight;
import com.prirero.android.utils.image.CircleBorderStyle;
import com.prirero.android.utils.image.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class RegularAgendaRowInfo extends BaseAgendaRowInfo {

  /**
   * A null or empty list hides the tags layout entirely.
   */
  @JsonProperty("tags")
  protected List<Tag> tags;

  @JsonProperty("inline_images")
  protected List<InlineImage> inlineImages;

  /**
   * Controls both whether the check mark is visible and whether it is themed.
   */
  @JsonProperty("registered")
  protected boolean isRegistered;

  /**
   * A single static drawable instance, so every registered row of every instance shows the same
   * CheckMarkRight object.
   */
  private static CheckMarkRight registeredImage = new CheckMarkRight();

  /**
   * Builds a square ImageView of size pixels with only right and bottom margins, so items in the
   * wrapping flex layout are spaced from each other and have no leading gap. The drawable may
   * arrive later, after the view has been added to the layout.
   */
  private ImageView getInlineImage(final Context context, final InlineImage imageData,
                                   int size, final int margin) {

    final ImageView imageView = new ImageView(context);
    final ViewGroup.MarginLayoutParams layoutParams = new FlexboxLayout.LayoutParams(size, size);
    layoutParams.setMargins(0, 0, margin, margin);
    imageView.setLayoutParams(layoutParams);

    // Only a null URL skips loading; an empty string is still handed to ImageLoader and falls back
    // only if that load fails or yields null.
    if (imageData.getUrl() != null) {
      // The circle gets a border of width 2 in the divider colour.
      ImageLoader.displayCircledImage(imageData.getUrl(), imageView, new ImageLoader.ImageLoadingListener() {
        @Override
        public void onLoadingComplete(@Nullable Drawable resource) {
            // The loader can report completion with a null drawable, which is treated the same as
            // a failure.
            if (resource != null) {
                imageView.setImageDrawable(resource);
            } else {
                imageView.setImageDrawable(
                        buildInlineRoundImageDrawable(imageData));
            }
        }

        @Override
        public void onLoadingFailed(@Nullable Exception e) {
          imageView.setImageDrawable(buildInlineRoundImageDrawable(imageData));
        }
      }, new CircleBorderStyle(
          2,
          context.getResources().getColor(R.color.divider)));
    } else {
      imageView.setImageDrawable(buildInlineRoundImageDrawable(imageData));
    }

    return imageView;
  }

  @Override
  public void bindToViewholder(AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder holder, int position) {

    // Holders of any other type are left untouched.
    if (holder instanceof AgendaDayRecyclerAdapter.RegularAgendaViewHolder) {
      final AgendaDayRecyclerAdapter.RegularAgendaViewHolder viewHolder =
          (AgendaDayRecyclerAdapter.RegularAgendaViewHolder) holder;

      viewHolder.startTime.setText(start);
      viewHolder.endTime.setText(end);
      viewHolder.title.setText(title);

      // Visibility is set in both branches because holders are recycled, and a subtitle left
      // visible by an earlier row would otherwise persist.
      if (TextUtils.isEmpty(subtitle)) {
        viewHolder.subtitle.setVisibility(View.GONE);
      } else {
        viewHolder.subtitle.setText(subtitle);
        viewHolder.subtitle.setVisibility(View.VISIBLE);
      }

      // Recycled holders still hold the previous row's tag and image views, so without clearing
      // them the children would pile up across binds.
      viewHolder.tagsLayout.removeAllViews();
      viewHolder.imagesLayout.removeAllViews();

      final Context context = viewHolder.tagsLayout.getContext();
      final Resources resources = viewHolder.itemView.getResources();

      viewHolder.title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

      if (tags != null && !tags.isEmpty()) {

        // 4dp converted to pixels and truncated by the cast. For example, at density 2.0 this is
        // 8px, and at density 1.5 it is 6px.
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
            resources.getDisplayMetrics());

        for (Tag tagData : this.tags) {
          final TextView tagLabel = new TextView(context);

          final ViewGroup.MarginLayoutParams layoutParams = new FlexboxLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          layoutParams.setMargins(0, 0, margin, margin);
          tagLabel.setLayoutParams(layoutParams);
          // A drawable is fetched for each tag and tinted with SRC_ATOP. The primary theme colour
          // is passed to parseColor as the default for the tag's background colour string.
          final Drawable drawable = context.getResources().getDrawable(R.drawable.shape_tag);
          drawable.setColorFilter(ThemeHelper.getInstance().parseColor(tagData.getBackgroundColor(),
              Themer.getColorPrimary()), PorterDuff.Mode.SRC_ATOP);
          tagLabel.setBackground(drawable);
          tagLabel.setText(tagData.getLabel());
          tagLabel.setTextColor(ThemeHelper.getInstance().parseColor(tagData.getFontColor(), Color.WHITE));
          tagLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
          // Tag labels are hidden from accessibility services and carry no description.
          tagLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
          tagLabel.setContentDescription(null);
          viewHolder.tagsLayout.addView(tagLabel);
        }

        viewHolder.tagsLayout.setVisibility(View.VISIBLE);
      } else {
        viewHolder.tagsLayout.setVisibility(View.GONE);
      }

      if (inlineImages != null && !inlineImages.isEmpty()) {
        // Images are 42dp square with 6dp spacing. At density 3.0 that is 126px and 18px.
        final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42,
            resources.getDisplayMetrics());
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
            resources.getDisplayMetrics());

        for (InlineImage inlineImage : this.inlineImages) {

          viewHolder.imagesLayout.addView(getInlineImage(context, inlineImage, size, margin));
        }

        viewHolder.imagesLayout.setVisibility(View.VISIBLE);
      } else {
        viewHolder.imagesLayout.setVisibility(View.GONE);
      }

      // The bottom padding is 4dp when tags or images are shown and 8dp when both are hidden. It
      // is computed after both visibility decisions, so it reflects the current bind rather than
      // the recycled state.
      final int additionalPadding =
        viewHolder.tagsLayout.getVisibility() == View.VISIBLE ||
        viewHolder.imagesLayout.getVisibility() == View.VISIBLE?
          (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
              resources.getDisplayMetrics()) :
          (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
              resources.getDisplayMetrics());

      // Visibility is decided first. Theming only runs for registered rows, so unregistered rows
      // keep whatever tint the view already had.
      showOrHideRegistrationCheckMark(viewHolder, isRegistered, registeredImage);
      themeRegistrationCheckMarkIconEventually(viewHolder, isRegistered);
      viewHolder.itemView.setPadding(0, 0, 0, additionalPadding);

    }
  }

  /**
   * The colour comes from the material generator keyed by the title, so the same title gets the
   * same colour. A first-letter circle is used only when the URL is null or empty and the title is
   * non-empty. For example, title "Keynote" with no URL gives a "K" circle. In every other case,
   * including a failed load of a real URL, the result is a plain oval tinted with that colour.
   */
  @VisibleForTesting
  public @NonNull Drawable buildInlineRoundImageDrawable(@NonNull final RegularAgendaRowInfo.InlineImage
      inlineImage) {

    final String imageUrl = inlineImage.getUrl();
    final String title = inlineImage.getTitle();
    final int color = getMaterialColor(title);

    if (TextUtils.isEmpty(imageUrl) && title.length() >= 1) {

      return getRoundTextDrawable(title.substring(0,1), color);
    }

    final ShapeDrawable drawable = getOvalShapeDrawable();
    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    return drawable;
  }

  /**
   * This method and the three after it wrap static library and singleton calls so tests can
   * override them.
   */
  @VisibleForTesting
  public int getMaterialColor(Object key) {
    return ColorGenerator.MATERIAL.getColor(key);
  }

  @VisibleForTesting
  public Drawable getRoundTextDrawable(String key, int color) {
    return TextDrawable.builder().buildRound(key, color);
  }

  @VisibleForTesting
  public ShapeDrawable getOvalShapeDrawable() {

    return new ShapeDrawable(new OvalShape());
  }

  @VisibleForTesting
  public EventTheme getEventTheme(){
    return ThemeHelper.getInstance().getEventTheme();
  }

  @VisibleForTesting
  public void themeCheckMarkRight(ImageView imageMark, JsonNode checkMarkRightTheme){
    Themer.themeCheckmarkRight(imageMark,checkMarkRightTheme);
  }

  /**
   * A registered row gets the given drawable and is made visible; otherwise the view is set to
   * GONE.
   */
  @VisibleForTesting
  public void showOrHideRegistrationCheckMark(AgendaDayRecyclerAdapter.RegularAgendaViewHolder viewHolder,
      boolean isRegistered, CheckMarkRight markImage){
    if (isRegistered){
        viewHolder.registeredCheck.setImageDrawable(markImage);
        viewHolder.registeredCheck.setVisibility(View.VISIBLE);
      }else{
        viewHolder.registeredCheck.setVisibility(View.GONE);
      }
  }

  /**
   * Does nothing unless the row is registered and the event theme has a sessionslist_nav node
   * containing list_row. That node is then applied to the check mark view.
   */
  @VisibleForTesting
  public void themeRegistrationCheckMarkIconEventually(AgendaDayRecyclerAdapter.RegularAgendaViewHolder viewHolder,
      boolean isRegistered){
    if (isRegistered) {
      EventTheme eventTheme = getEventTheme();
      JsonNode sessionsListNav = eventTheme.getNav("sessionslist_nav");
      if (sessionsListNav!=null &&  sessionsListNav.get("list_row")!= null) {

        final JsonNode checkMarkTheme = eventTheme.getNav("sessionslist_nav").get("list_row");
        themeCheckMarkRight(viewHolder.registeredCheck, checkMarkTheme);
      }
    }
  }

  /**
   * Tag colours stay as raw strings here and are parsed only at bind time.
   */
  public static class Tag implements Serializable {

    private static final long serialVersionUID = 962804084259878542L;

    @JsonProperty("label")
    private String label;

    @JsonProperty("font_color")
    private String fontColor;

    @JsonProperty("background_color")
    private String backgroundColor;

    public String getBackgroundColor() {
      return backgroundColor;
    }

    public String getFontColor() {
      return fontColor;
    }

    public String getLabel() {
      return label;
    }

    public String toString() {
      return "Tag{"
          + "label='"
          + label
          + '\''
          + ", font_color='"
          + fontColor
          + '\''
          + ", backgroundColor='"
          + backgroundColor
          + '\''
          + '}';
    }
  }

  /**
   * The title seeds the fallback colour and letter; the URL drives image loading.
   */
  public static class InlineImage implements Serializable {

    private static final long serialVersionUID = 7130477987343384108L;

    @JsonProperty("title")
    private String title;

    @JsonProperty("url")
    private String url;

    public String getTitle() {
      return title;
    }

    public String getUrl() {
      return url;
    }

    public String toString() {
      return "InlineImage{"
          + "title='"
          + title
          + '\''
          + ", url='"
          + url
          + '\''
          + '}';
    }
  }

  /**
   * Serialization version for the row itself; the nested Tag and InlineImage classes carry their
   * own.
   */
  private static final long serialVersionUID = -3845899632905316365L;
}
