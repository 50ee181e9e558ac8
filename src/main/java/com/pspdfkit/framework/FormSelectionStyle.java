/*
 * Resolves six form-selection colors once from the context's theme into public final fields,
 * reading each styled attribute and falling back to a color resource when the theme leaves it
 * unset.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

public class FormSelectionStyle {

    private static final int[] styleable = R.styleable.pspdf__FormSelection;
    private static final int defaultStyleAttr = R.attr.pspdf__formSelectionStyle;
    private static final int defaultStyleRes = R.style.PSPDFKit_FormSelection;
    @ColorInt public final int highlightColor;
    @ColorInt public final int itemHighlightColor;
    @ColorInt public final int selectedTextBackgroundColor;
    @ColorInt public final int touchedHighlightColor;
    @ColorInt public final int selectedTextBorderColor;
    @ColorInt public final int requiredTextBorderColor;

    public FormSelectionStyle(@NonNull Context context) {
        TypedArray attributes;
        Resources.Theme theme = context.getTheme();
        // With a null attribute set, values come from the theme's default style attribute or, when
        // that is not set, from the default style resource.
        attributes = theme.obtainStyledAttributes(null, styleable, defaultStyleAttr, defaultStyleRes);
        // getColor returns the ContextCompat color only when the attribute has no value, yet each
        // fallback resource is still resolved eagerly because it is passed as an argument.
        highlightColor = attributes.getColor(R.styleable.pspdf__FormSelection_pspdf__highlightColor, ContextCompat.getColor(context, R.color.pspdf__form_highlight_color));
        itemHighlightColor = attributes.getColor(R.styleable.pspdf__FormSelection_pspdf__itemHighlightColor, ContextCompat.getColor(context, R.color.pspdf__selected_choice_form_item_highlight_color));
        selectedTextBackgroundColor = attributes.getColor(R.styleable.pspdf__FormSelection_pspdf__selectedTextElementBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__selected_text_form_element_background_color));
        touchedHighlightColor = attributes.getColor(R.styleable.pspdf__FormSelection_pspdf__touchedFormElementHighlightColor, ContextCompat.getColor(context, R.color.pspdf__touched_form_element_highlight_color));
        selectedTextBorderColor = attributes.getColor(R.styleable.pspdf__FormSelection_pspdf__selectedTextElementBorderColor, ContextCompat.getColor(context, R.color.pspdf__selected_text_form_element_border_color));
        requiredTextBorderColor = attributes.getColor(R.styleable.pspdf__FormSelection_pspdf__requiredTextElementBorderColor, ContextCompat.getColor(context, R.color.pspdf__required_text_form_element_border_color));
        // Recycling hands the array back for reuse, so it must come after the last read; the
        // fields are final, so a theme change needs a new instance.
        attributes.recycle();
    }
}
