package com.prirero.android.ui.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.helpers.Themer;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of buttons of which one is selected, e.g. to switch the content of a screen from the
 * toolbar. Buttons are added first, then shown together with displayButtons().
 */
public class SegmentedControl extends LinearLayout {

    private static final String THEME_KEY = "segmented_control";

    private final List<SegmentedButton> buttons = new ArrayList<>();

    public SegmentedControl(Context context) {
        this(context, null);
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * A new segment, themed with the nav theme; the first one starts selected.
     */
    public SegmentedButton addButton(String title, JsonNode navTheme) {
        SegmentedButton button = new SegmentedButton(getContext());
        button.setText(title);
        Themer.themeButton(THEME_KEY, button, navTheme);
        button.setSelected(buttons.isEmpty());
        buttons.add(button);
        return button;
    }

    /**
     * Lays the segments out side by side, with equal widths.
     */
    public void displayButtons() {
        removeAllViews();
        for (SegmentedButton button : buttons) {
            addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /**
     * One segment of the control.
     */
    public class SegmentedButton extends AppCompatButton {

        SegmentedButton(Context context) {
            super(context);
        }

        /**
         * Selects this segment and unselects the others.
         */
        public void select() {
            for (SegmentedButton button : buttons) {
                button.setSelected(button == this);
            }
        }
    }
}
