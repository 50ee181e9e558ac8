/*
 * Builds a vertical layout of two rows, circular colour swatches and note icon buttons, each
 * reporting clicks to the StyleBoxListener set through setAdapterCallbacks. setSelectedIconItem
 * then highlights a button by the icon name kept in its tag.
 */
package com.pspdfkit.framework.annotations.note.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.framework.DimensionUtils;
import com.pspdfkit.framework.StyleBoxListener;

import java.util.List;

/** The open part of the note editor's style box: a row of colours and a row of icons to pick. */
public class NoteEditorStyleBoxDetailsView extends LinearLayout {
    /**
     * Side of each swatch and icon button in dp, turned into pixels in setStyleOptions.
     */
    private static final int SWATCH_DP = 32;

    @Nullable private StyleBoxListener callbacks;
    @Nullable private LinearLayout iconRow;

    public NoteEditorStyleBoxDetailsView(Context context) {
        this(context, null);
    }

    public NoteEditorStyleBoxDetailsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Builds the choices: one swatch per colour, one button per icon. */
    public void setStyleOptions(@NonNull List<Integer> colors, @NonNull List<String> icons) {
        int size = (int) DimensionUtils.dpToPx(getContext(), SWATCH_DP);
        // Each call appends a new colour row and icon row without removing earlier ones, and
        // iconRow then points at the newest icon row.
        LinearLayout colorRow = new LinearLayout(getContext());
        for (final Integer color : colors) {
            View swatch = new View(getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            swatch.setBackground(circle);
            // The listener is read at click time, so callbacks set after the rows are built still
            // get clicks; with none set, a click does nothing.
            swatch.setOnClickListener(v -> {
                if (callbacks != null) callbacks.onStyleBoxColorSelected(color);
            });
            colorRow.addView(swatch, new LayoutParams(size, size));
        }
        addView(colorRow);
        iconRow = new LinearLayout(getContext());
        for (final String icon : icons) {
            ImageView button = new ImageView(getContext());
            button.setImageResource(AnnotationUtils.getNoteIconResource(icon));
            button.setContentDescription(icon);
            // The tag holds the icon name that setSelectedIconItem compares with.
            button.setTag(icon);
            button.setOnClickListener(v -> {
                if (callbacks != null) callbacks.onStyleBoxIconSelected(icon);
            });
            iconRow.addView(button, new LayoutParams(size, size));
        }
        addView(iconRow);
    }

    public void setAdapterCallbacks(@Nullable StyleBoxListener callbacks) {
        this.callbacks = callbacks;
    }

    /** Marks the icon of that name as chosen (none for null). */
    public void setSelectedIconItem(@Nullable String iconName) {
        // Before setStyleOptions there is no icon row, so nothing is marked.
        if (iconRow == null) return;
        for (int i = 0; i < iconRow.getChildCount(); i++) {
            View button = iconRow.getChildAt(i);
            // Every other button is cleared, so only one stays selected unless two icons share a
            // name.
            button.setSelected(iconName != null && iconName.equals(button.getTag()));
        }
    }
}
