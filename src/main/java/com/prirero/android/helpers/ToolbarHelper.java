/*
 * Builds a toolbar row from a nav document's toolbar items: the target view group is cleared and
 * refilled, in item order, with inflated text or image buttons, spaces and segmented controls.
 * Titles, image references and event targets are rendered through MustacheHelper with the given
 * render values before use. Tap targets are parsed into PrireRoUri functions only when a view is
 * clicked, and each one runs against the supplied fragment. Button and segment styling comes from
 * the event theme's nav section for this document.
 */
package com.prirero.android.helpers;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.ToolbarItem;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.elements.FlexibleLayout;
import com.prirero.android.ui.elements.SegmentedControl;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public final class ToolbarHelper {
    /**
     * Tag for the warnings logged when a tap target cannot be parsed or executed.
     */
    protected static final String TAG = ToolbarHelper.class.getSimpleName();

    private ToolbarHelper() {}

    /**
     * Keeps only events whose type is Tap and renders each target through MustacheHelper with
     * values, preserving event order; an empty events list gives an empty list.
     */
    public static List<String> getEventTargets(List<NavEvent> events, NavEvent.NavEventType type, RenderValues values) {
        List<String> targets = new ArrayList<>();
        for (NavEvent event : events) {
            // only handle tap-events
            if (event.getType() != NavEvent.NavEventType.Tap) continue;
            targets.add(MustacheHelper.execute(event.getTarget(), values));
        }
        return targets;
    }

    /**
     * Returns without touching viewGroup, not even clearing it, when the document has no toolbar;
     * otherwise existing children are removed first so repeated calls don't stack items. Items of
     * any type other than the four handled below are skipped silently.
     */
    public static void setupToolbar(final NavDoc navDoc, RenderValues values, ViewGroup viewGroup, final Fragment fragment) {
        if (navDoc.getToolbar() == null) return;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        viewGroup.removeAllViews();
        for (ToolbarItem toolbarItem : navDoc.getToolbar()) {
            ToolbarItem.ToolbarItemType type = toolbarItem.getItemType();
            if (type == ToolbarItem.ToolbarItemType.Button || type == ToolbarItem.ToolbarItemType.ImageButton) {
                // Title and image are both rendered for either button type; only the one matching
                // the item type is used later.
                final String title = MustacheHelper.execute(toolbarItem.getTitle(), values);
                final String image = MustacheHelper.execute(toolbarItem.getImage(), values);
                final List<String> tapEvents = getEventTargets(toolbarItem.getEvents(), NavEvent.NavEventType.Tap, values);
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Targets run in list order; a target that fails to parse or execute is
                        // logged with its exception and the remaining targets still run.
                        for (final String eventString : tapEvents) {
                            try {
                                final PrireRoFunction function = PrireRoUri.parse(eventString).getFunction();
                                if (function != null) function.execute(fragment);
                            } catch (Exception e) {
                                PrireRoLog.w(TAG, "Unable to execute event string: " + eventString, e);
                            }
                        }
                    }
                };

                // Inflated with attachToRoot false so the view gets layout params for viewGroup
                // but is only added at the end, after its button has been configured.
                ViewGroup containerView = (ViewGroup) inflater.inflate(R.layout.button_toolbar, viewGroup, false);
                LayoutHelper.matchParentHeight(containerView);
                if (type == ToolbarItem.ToolbarItemType.Button) {
                    Button button = containerView.findViewById(R.id.button);
                    button.setText(title);
                    button.setOnClickListener(onClickListener);
                    button.setVisibility(View.VISIBLE);
                    // Applies the "bar_button" style from the nav theme for this document.
                    themeButton(navDoc, button);
                } else {
                    final ImageButton imageButton = containerView.findViewById(R.id.image_button);
                    imageButton.setOnClickListener(onClickListener);

                    // make image button visible before loading
                    imageButton.setVisibility(View.VISIBLE);
                    // The image arrives asynchronously, so the listener requests layout again to
                    // have the already visible button measured with the loaded drawable.
                    ImageLoader.displayImage(image, imageButton, new ImageLoader.ImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(@Nullable Drawable loadedImage) {
                            // force measure
                            imageButton.requestLayout();
                        }
                    });
                }
                viewGroup.addView(containerView);
            } else if (type == ToolbarItem.ToolbarItemType.Space) {
                // Spaces only apply to a FlexibleLayout and are dropped in any other container. A
                // positive width gives a fixed space of that width, while 0 or a negative width
                // gives a flexible space.
                if (viewGroup instanceof FlexibleLayout) {
                    int width = toolbarItem.getWidth();
                    if (width > 0) {
                        ((FlexibleLayout) viewGroup).addFixedSpace(width);
                    } else {
                        ((FlexibleLayout) viewGroup).addFlexibleSpace();
                    }
                }
            } else if (type == ToolbarItem.ToolbarItemType.SegmentedControl) {
                SegmentedControl segmentedControl = (SegmentedControl) inflater.inflate(R.layout.segmentedcontrol_toolbar, viewGroup, false);
                // The nav theme is looked up once and shared by every segment of this control.
                JsonNode navTheme = ThemeHelper.getInstance().getEventTheme().getNav(navDoc);
                for (final ToolbarItem.SegmentedControlElement element : toolbarItem.getElements()) {
                    final SegmentedControl.SegmentedButton button = segmentedControl.addButton(MustacheHelper.execute(element.getTitle(), values), navTheme);
                    final List<String> tapEvents = getEventTargets(element.getEvents(), NavEvent.NavEventType.Tap, values);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tapped segment is selected before its targets run; a failing
                            // target is logged without the exception and the rest still run.
                            button.select();
                            for (final String eventString : tapEvents) {
                                try {
                                    PrireRoFunction function = PrireRoUri.parse(eventString).getFunction();
                                    if (function != null) function.execute(fragment);
                                } catch (Exception e) {
                                    PrireRoLog.w(TAG, "Unable to execute event: " + eventString);
                                }
                            }
                        }
                    });
                }
                // Buttons are displayed only after all segments have been added to the control.
                segmentedControl.displayButtons();
                viewGroup.addView(segmentedControl);
            }
        }
    }

    /**
     * Uses the same theme lookup as the segmented control, with the "bar_button" style key.
     */
    private static void themeButton(NavDoc navDoc, Button button) {
        Themer.themeButton("bar_button", button, ThemeHelper.getInstance().getEventTheme().getNav(navDoc));
    }

}
