/*
 * Builds a bottom sheet for in-app notifications and holds on to it. addTo creates an overlay on a
 * parent view and fills it with a tagged icon, a title and a subtitle. It then attaches a
 * BottomSheetBehavior and wraps the sheet and its behaviour in this object. Only the icon gets an
 * id, so the tag constants are the way to reach the child views, and the returned behaviour is
 * what moves the sheet.
 */
package com.prirero.android.notification.inapp.data;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The bottom sheet that shows an in-app notification, and its behaviour. The sheet holds the
 * views InAppNotificationImpl finds by tag: the container (a RelativeLayout), the icon, the title
 * and the subtitle. It starts collapsed with no peek height, i.e. hidden.
 */
public class InAppNotificationView {

    /**
     * Each tag is set on exactly one view built in addTo, so the sheet can be searched by tag for
     * each of its four parts.
     */
    public static final String CONTAINER_TAG = "inAppNotificationContainerTag";
    public static final String IMAGE_TAG = "inAppNotificationImageTag";
    public static final String TITLE_TAG = "inAppNotificationTitleTag";
    public static final String SUBTITLE_TAG = "inAppNotificationSubtitleTag";

    /**
     * Sizes are in density-independent pixels and dp turns them into pixels. The icon is a 40 dp
     * square, and 16 dp pads the sheet on every side and also separates the texts from the icon.
     */
    private static final int ICON_SIZE_DP = 40;
    private static final int PADDING_DP = 16;

    /**
     * The sheet (the container RelativeLayout when addTo made it) and the behaviour that moves it;
     * both are fixed for the life of this object.
     */
    private final ViewGroup bottomSheetLayout;
    private final BottomSheetBehavior<View> bottomSheetBehavior;

    public InAppNotificationView(@NonNull ViewGroup bottomSheetLayout, @NonNull BottomSheetBehavior<View> bottomSheetBehavior) {
        this.bottomSheetLayout = bottomSheetLayout;
        this.bottomSheetBehavior = bottomSheetBehavior;
    }

    public ViewGroup getBottomSheetLayout() {
        return bottomSheetLayout;
    }

    public BottomSheetBehavior<View> getBottomSheetBehavior() {
        return bottomSheetBehavior;
    }

    /**
     * Builds the sheet in an overlay (a CoordinatorLayout filling the parent) added on top of the
     * parent's children.
     */
    @NonNull
    public static InAppNotificationView addTo(@NonNull ViewGroup parent) {
        final Context context = parent.getContext();

        // The overlay is added after the parent's existing children, so it is drawn over them. It
        // fills the parent so the behaviour can place the sheet along its bottom edge.
        final CoordinatorLayout overlay = new CoordinatorLayout(context);
        parent.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final RelativeLayout sheet = new RelativeLayout(context);
        sheet.setTag(CONTAINER_TAG);
        sheet.setBackgroundColor(Color.WHITE);
        final int padding = dp(context, PADDING_DP);
        sheet.setPadding(padding, padding, padding, padding);

        final ImageView icon = new ImageView(context);
        icon.setTag(IMAGE_TAG);
        // RelativeLayout rules refer to views by id, so the icon needs a generated id for the
        // END_OF rule that puts the texts after it.
        icon.setId(View.generateViewId());
        final RelativeLayout.LayoutParams iconParams =
                new RelativeLayout.LayoutParams(dp(context, ICON_SIZE_DP), dp(context, ICON_SIZE_DP));
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        sheet.addView(icon, iconParams);

        final LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        final TextView title = new TextView(context);
        title.setTag(TITLE_TAG);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        final TextView subtitle = new TextView(context);
        subtitle.setTag(SUBTITLE_TAG);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        texts.addView(title);
        texts.addView(subtitle);
        final RelativeLayout.LayoutParams textsParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textsParams.addRule(RelativeLayout.END_OF, icon.getId());
        textsParams.addRule(RelativeLayout.CENTER_VERTICAL);
        sheet.addView(texts, textsParams);

        // Hideable is false, so the sheet never enters the hidden state. Being collapsed with a
        // peek height of zero is what keeps it out of sight until the behaviour changes its state.
        final BottomSheetBehavior<View> behavior = new BottomSheetBehavior<>();
        behavior.setPeekHeight(0);
        behavior.setHideable(false);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        final CoordinatorLayout.LayoutParams sheetParams = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sheetParams.setBehavior(behavior);
        overlay.addView(sheet, sheetParams);

        return new InAppNotificationView(sheet, behavior);
    }

    /**
     * Rounds the converted size to whole pixels. At density 2.0, 16 dp gives 32 px and 40 dp gives
     * 80 px; at density 2.625, 40 dp gives 105 px.
     */
    private static int dp(Context context, int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }
}
