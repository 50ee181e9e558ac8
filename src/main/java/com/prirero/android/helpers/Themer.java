package com.prirero.android.helpers;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.google.android.material.button.MaterialButton;
import com.prirero.android.models.EventTheme;

/**
 * Applies the directives of the event theme (see EventTheme) to views. A directives node holds
 * one node per element of a screen, named by the key the caller passes ("title", "button",
 * "navigation_bar" ...). Keys read from an element node:
 * <ul>
 * <li>texts: "font_color", "font_color_pressed" (pressed and selected), "font_size" (dp),
 * "font_style" (normal, bold, italic, bold_italic), "alignment" (left, center, right),
 * "shadow_color" with "shadow_offset" ("x,y" in dp);</li>
 * <li>backgrounds: "background_color", "background_color_pressed", "background_image";</li>
 * <li>buttons: the background keys, "border_color", "corner_radius" (dp), and the text keys in
 * their "title" node;</li>
 * <li>images and icons: "tint_color".</li>
 * </ul>
 * Missing nodes and keys leave the view as it is, so a theme states only what it changes. Colours
 * are parsed by ThemeHelper. The colours of the top bar (primary and icon colour) are cached until
 * the theme changes (clearTopSelectors).
 */
public final class Themer {

    public static final String NAVIGATION_BAR = "navigation_bar";
    public static final String TITLE = "title";
    public static final String FONT_COLOR = "font_color";
    public static final String FONT_COLOR_PRESSED = "font_color_pressed";
    public static final String FONT_SIZE = "font_size";
    public static final String FONT_STYLE = "font_style";
    public static final String ALIGNMENT = "alignment";
    public static final String SHADOW_COLOR = "shadow_color";
    public static final String SHADOW_OFFSET = "shadow_offset";
    public static final String BACKGROUND_COLOR = "background_color";
    public static final String BACKGROUND_COLOR_PRESSED = "background_color_pressed";
    public static final String BACKGROUND_IMAGE = "background_image";
    public static final String BORDER_COLOR = "border_color";
    public static final String CORNER_RADIUS = "corner_radius";
    public static final String TINT_COLOR = "tint_color";
    public static final String PRIMARY_COLOR = "primary_color";
    public static final String ARROW = "arrow";
    public static final String OTHERS_PREFIX = "others_";

    /** Used when the theme names no primary colour. */
    @ColorInt
    public static final int DEFAULT_PRIMARY_COLOR = 0xFF3F51B5;

    private static Integer topPrimaryColor;
    private static Integer topIconColor;

    private Themer() {
    }

    /**
     * Forgets the cached top bar colours; called whenever the event theme changes.
     */
    public static synchronized void clearTopSelectors() {
        topPrimaryColor = null;
        topIconColor = null;
    }

    /**
     * The theme's primary colour: "primary_color" of the default directives, else the background
     * of the navigation bar, else DEFAULT_PRIMARY_COLOR.
     */
    @ColorInt
    public static synchronized int getColorPrimary() {
        if (topPrimaryColor == null) {
            JsonNode defaults = getDefaultDirectives();
            Integer color = color(defaults.path(PRIMARY_COLOR));
            if (color == null) {
                color = color(defaults.path(NAVIGATION_BAR).path(BACKGROUND_COLOR));
            }
            topPrimaryColor = color != null ? color : DEFAULT_PRIMARY_COLOR;
        }
        return topPrimaryColor;
    }

    /**
     * The colour of texts and icons on the navigation bar ("font_color" of it), white by default.
     */
    @ColorInt
    public static synchronized int getTopIconColor() {
        if (topIconColor == null) {
            Integer color = color(getDefaultDirectives().path(NAVIGATION_BAR).path(FONT_COLOR));
            topIconColor = color != null ? color : Color.WHITE;
        }
        return topIconColor;
    }

    public static void themeTextView(String key, TextView textView, JsonNode directives) {
        if (textView == null) return;
        applyText(node(directives, key), textView);
    }

    /**
     * Applies the background keys of the directives node itself (a block's or row's own node).
     */
    public static void themeBackgroundView(View view, JsonNode directives) {
        if (view == null) return;
        applyBackground(directives == null ? MissingNode.getInstance() : directives, view);
    }

    public static void themeBackgroundView(String key, View view, JsonNode directives) {
        if (view == null) return;
        applyBackground(node(directives, key), view);
    }

    public static void themeImageView(String key, ImageView imageView, JsonNode directives) {
        if (imageView == null) return;
        JsonNode node = node(directives, key);
        applyTint(node, imageView);
        applyBackground(node, imageView);
    }

    /**
     * The disclosure arrow of a row: "tint_color" of the row element's "arrow" node.
     */
    public static void themeArrow(String key, ImageView arrow, JsonNode directives) {
        if (arrow == null) return;
        applyTint(node(directives, key).path(ARROW), arrow);
    }

    /**
     * The directives node is the checkmark's own node.
     */
    public static void themeCheckmarkRight(ImageView checkmark, JsonNode directives) {
        if (checkmark == null) return;
        applyTint(directives == null ? MissingNode.getInstance() : directives, checkmark);
    }

    public static void themeButton(String key, Button button, JsonNode directives) {
        if (button == null) return;
        JsonNode node = node(directives, key);
        applyButtonBackground(node, button);
        applyText(node.path(TITLE), button);
    }

    public static void themeMaterialButton(String key, MaterialButton button, JsonNode directives) {
        if (button == null) return;
        JsonNode node = node(directives, key);
        Integer background = color(node.path(BACKGROUND_COLOR));
        if (background != null) {
            button.setBackgroundTintList(ColorStateList.valueOf(background));
        }
        Integer border = color(node.path(BORDER_COLOR));
        if (border != null) {
            button.setStrokeColor(ColorStateList.valueOf(border));
        }
        if (node.has(CORNER_RADIUS)) {
            button.setCornerRadius(Math.round(DeviceHelper.toDensity(node.path(CORNER_RADIUS).asInt())));
        }
        Integer tint = color(node.path(TINT_COLOR));
        if (tint != null) {
            button.setIconTint(ColorStateList.valueOf(tint));
        }
        applyText(node.path(TITLE), button);
    }

    /**
     * A message of the user: the text keys of the element, and its "background_color" tints the
     * bubble the view already has as background (a view without one stays without).
     */
    public static void themeChatBubble(String key, TextView textView, JsonNode directives) {
        if (textView == null) return;
        applyBubble(node(directives, key), textView);
    }

    /**
     * A message of someone else: like themeChatBubble, with the element "others_" + key.
     */
    public static void themeOthersChatBubble(String key, TextView textView, JsonNode directives) {
        if (textView == null) return;
        applyBubble(node(directives, OTHERS_PREFIX + key), textView);
    }

    /**
     * The spinner takes the element's "tint_color", else its "font_color", else the primary
     * colour: on the navigation bar it must stand out like the bar's texts.
     */
    public static void themeEndlessProgressWheel(String key, ProgressBar progressBar, JsonNode directives) {
        if (progressBar == null) return;
        JsonNode node = node(directives, key);
        Integer color = color(node.path(TINT_COLOR));
        if (color == null) color = color(node.path(FONT_COLOR));
        if (color == null) color = getColorPrimary();
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    /**
     * The list's background keys; with themeEdges also the overscroll glow in the primary colour.
     */
    public static void themeRecyclerView(String key, RecyclerView recyclerView, JsonNode directives, boolean themeEdges) {
        if (recyclerView == null) return;
        applyBackground(node(directives, key), recyclerView);
        if (themeEdges) {
            final int edgeColor = getColorPrimary();
            recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
                @NonNull
                @Override
                protected EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                    EdgeEffect edgeEffect = new EdgeEffect(view.getContext());
                    edgeEffect.setColor(edgeColor);
                    return edgeEffect;
                }
            });
        }
    }

    /**
     * A search view on the navigation bar: its text, hint and icons in the bar's icon colour.
     */
    public static void themeSearchView(SearchView searchView) {
        if (searchView == null) return;
        int color = getTopIconColor();
        EditText text = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (text != null) {
            text.setTextColor(color);
            text.setHintTextColor(Color.argb(0x99, Color.red(color), Color.green(color), Color.blue(color)));
        }
        int[] icons = {androidx.appcompat.R.id.search_button, androidx.appcompat.R.id.search_close_btn,
                androidx.appcompat.R.id.search_mag_icon, androidx.appcompat.R.id.search_go_btn};
        for (int id : icons) {
            View icon = searchView.findViewById(id);
            if (icon instanceof ImageView) {
                ((ImageView) icon).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * The icons of all items of a menu on the navigation bar, in the bar's icon colour.
     */
    public static void themeMenuIcons(Menu menu) {
        if (menu == null) return;
        for (int i = 0; i < menu.size(); i++) {
            themeMenuItemIcon(menu.getItem(i));
        }
    }

    public static void themeMenuItemIcon(MenuItem menuItem) {
        if (menuItem == null || menuItem.getIcon() == null) return;
        Drawable icon = menuItem.getIcon().mutate();
        icon.setColorFilter(getTopIconColor(), PorterDuff.Mode.SRC_ATOP);
        menuItem.setIcon(icon);
    }

    // --- directives -----------------------------------------------------------------------------

    private static JsonNode node(JsonNode directives, String key) {
        return directives == null || key == null ? MissingNode.getInstance() : directives.path(key);
    }

    private static JsonNode getDefaultDirectives() {
        EventTheme theme = ThemeHelper.getInstance().getEventTheme();
        return theme != null ? theme.getDefault() : MissingNode.getInstance();
    }

    private static String text(JsonNode node) {
        return node.isValueNode() ? node.asText() : null;
    }

    private static Integer color(JsonNode node) {
        String value = text(node);
        return value == null ? null : ThemeHelper.getInstance().parseColor(value);
    }

    private static void applyText(JsonNode node, TextView textView) {
        if (node.isMissingNode() || node.isNull()) return;
        ThemeHelper themeHelper = ThemeHelper.getInstance();
        themeHelper.setTextColor(text(node.path(FONT_COLOR)), text(node.path(FONT_COLOR_PRESSED)), textView);
        if (node.path(FONT_SIZE).isNumber() || node.path(FONT_SIZE).isTextual()) {
            try {
                themeHelper.setTextSize(Float.parseFloat(node.path(FONT_SIZE).asText()), textView);
            } catch (NumberFormatException e) {
                // an unreadable size leaves the size as it is
            }
        }
        String style = text(node.path(FONT_STYLE));
        if (style != null) {
            textView.setTypeface(textView.getTypeface(), typefaceStyle(style));
        }
        String alignment = text(node.path(ALIGNMENT));
        if (alignment != null) {
            Integer gravity = horizontalGravity(alignment);
            if (gravity != null) {
                textView.setGravity((textView.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | gravity);
            }
        }
        themeHelper.setTextShadow(text(node.path(SHADOW_COLOR)), text(node.path(SHADOW_OFFSET)), textView);
        applyBackground(node, textView);
    }

    private static void applyBackground(JsonNode node, View view) {
        if (node.isMissingNode() || node.isNull()) return;
        ThemeHelper themeHelper = ThemeHelper.getInstance();
        String color = text(node.path(BACKGROUND_COLOR));
        if (color != null) {
            themeHelper.setBackgroundColor(color, text(node.path(BACKGROUND_COLOR_PRESSED)), view);
        }
        String image = text(node.path(BACKGROUND_IMAGE));
        if (image != null && !image.isEmpty()) {
            themeHelper.setBackgroundImage(image, view);
        }
    }

    private static void applyButtonBackground(JsonNode node, View view) {
        String normal = text(node.path(BACKGROUND_COLOR));
        if (normal == null) {
            applyBackground(node, view);
            return;
        }
        int radius = Math.round(DeviceHelper.toDensity(node.path(CORNER_RADIUS).asInt(0)));
        Drawable drawable = ThemeHelper.getInstance().createColoredDrawable(normal,
                text(node.path(BACKGROUND_COLOR_PRESSED)), text(node.path(BORDER_COLOR)), radius);
        if (drawable != null) {
            view.setBackground(drawable);
        }
    }

    private static void applyTint(JsonNode node, ImageView imageView) {
        Integer tint = color(node.path(TINT_COLOR));
        if (tint != null) {
            imageView.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private static void applyBubble(JsonNode node, TextView textView) {
        if (node.isMissingNode() || node.isNull()) return;
        ThemeHelper themeHelper = ThemeHelper.getInstance();
        themeHelper.setTextColor(text(node.path(FONT_COLOR)), text(node.path(FONT_COLOR_PRESSED)), textView);
        if (node.path(FONT_SIZE).isNumber()) {
            themeHelper.setTextSize(node.path(FONT_SIZE).floatValue(), textView);
        }
        Integer bubble = color(node.path(BACKGROUND_COLOR));
        Drawable background = textView.getBackground();
        if (bubble != null && background != null) {
            Drawable tinted = background.mutate();
            tinted.setColorFilter(bubble, PorterDuff.Mode.SRC_ATOP);
            textView.setBackground(tinted);
        }
    }

    static int typefaceStyle(String style) {
        switch (style.toLowerCase()) {
            case "bold":
                return Typeface.BOLD;
            case "italic":
                return Typeface.ITALIC;
            case "bold_italic":
                return Typeface.BOLD_ITALIC;
            default:
                return Typeface.NORMAL;
        }
    }

    static Integer horizontalGravity(String alignment) {
        switch (alignment.toLowerCase()) {
            case "left":
                return Gravity.START;
            case "center":
                return Gravity.CENTER_HORIZONTAL;
            case "right":
                return Gravity.END;
            default:
                return null;
        }
    }
}
