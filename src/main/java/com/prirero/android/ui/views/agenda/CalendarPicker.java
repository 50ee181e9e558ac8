package com.prirero.android.ui.views.agenda;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.prirero.android.helpers.Themer;
import com.prirero.android.models.agenda.DayInfo;

import java.util.List;

/**
 * The row of agenda days above the day pages. Each day shows its title over its subtitle; the
 * selected day is drawn in the primary colour and scrolled into the middle. Tapping an enabled day
 * reports its calendar position; disabled days are dimmed and do nothing.
 */
public class CalendarPicker extends HorizontalScrollView {

    public interface Callbacks {
        /** The calendar position of the tapped day. */
        void onDayPicked(int dayPickedIndex);
    }

    private static final float DISABLED_ALPHA = 0.38f;
    private static final int UNSELECTED_COLOR = 0xFF757575;

    private final LinearLayout daysLayout;
    @Nullable
    private Callbacks listener;
    private int selectedPosition = -1;

    public CalendarPicker(Context context) {
        this(context, null);
    }

    public CalendarPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        daysLayout = new LinearLayout(context);
        daysLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(daysLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(@Nullable Callbacks listener) {
        this.listener = listener;
    }

    /** Replaces the shown days. */
    public void setDays(List<DayInfo> days) {
        daysLayout.removeAllViews();
        final int padding = dp(12);
        for (int i = 0; i < days.size(); i++) {
            final DayInfo day = days.get(i);
            final int position = i;
            final LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(padding, padding / 2, padding, padding / 2);

            final TextView title = new TextView(getContext());
            title.setText(day.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setGravity(Gravity.CENTER);
            final TextView subtitle = new TextView(getContext());
            subtitle.setText(day.getSubtitle());
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            subtitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            subtitle.setGravity(Gravity.CENTER);
            cell.addView(title);
            cell.addView(subtitle);

            cell.setEnabled(day.isEnabled());
            cell.setAlpha(day.isEnabled() ? 1f : DISABLED_ALPHA);
            if (day.isEnabled()) {
                cell.setOnClickListener(v -> {
                    updateSelectedPosition(position);
                    if (listener != null) {
                        listener.onDayPicked(position);
                    }
                });
            }
            daysLayout.addView(cell);
        }
        if (selectedPosition >= 0) {
            updateSelectedPosition(selectedPosition);
        }
    }

    /** Marks the day at that calendar position as selected and scrolls to it. */
    public void updateSelectedPosition(int position) {
        selectedPosition = position;
        for (int i = 0; i < daysLayout.getChildCount(); i++) {
            final View cell = daysLayout.getChildAt(i);
            cell.setSelected(i == position);
            final LinearLayout labels = (LinearLayout) cell;
            for (int j = 0; j < labels.getChildCount(); j++) {
                final TextView label = (TextView) labels.getChildAt(j);
                label.setTextColor(i == position ? Themer.getColorPrimary() : UNSELECTED_COLOR);
            }
        }
        scrollToSelectedPosition();
    }

    /** Scrolls so that the selected day is in the middle, as far as the row allows. */
    public void scrollToSelectedPosition() {
        if (selectedPosition < 0 || selectedPosition >= daysLayout.getChildCount()) {
            return;
        }
        final View cell = daysLayout.getChildAt(selectedPosition);
        smoothScrollTo(Math.max(0, cell.getLeft() + cell.getWidth() / 2 - getWidth() / 2), 0);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
