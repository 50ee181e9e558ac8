/*
 * Drives the font picker's click listener directly, using adapters over two fonts with Roboto
 * selected first. The first test builds a row and its view holder by hand, then checks that one
 * click reaches the caller's listener, moves the adapter's selection and shows the row's
 * checkmark. The second test binds only the Times row and watches change events, checking that
 * picking Times makes the adapter refresh the previously selected row at position 0.
 */
package com.pspdfkit.framework.ui.inspector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.ui.fonts.Font;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A click on a font row tells the listener, moves the selection there and shows its checkmark. */
@RunWith(RobolectricTestRunner.class)
public class FontItemClickListenerTest {

    @Test
    public void clickingAFontSelectsItAndShowsItsCheckmark() {
        Context context = RuntimeEnvironment.getApplication();
        Font roboto = new Font("Roboto", Typeface.SANS_SERIF);
        Font times = new Font("Times", Typeface.SERIF);
        List<Font> chosen = new ArrayList<>();
        // Roboto starts selected, and the listener lambda records each font it is handed.
        FontPickerAdapter adapter = new FontPickerAdapter(context, new RecyclerView(context), Arrays.asList(roboto, times), roboto,
                font -> chosen.add(font));
        View row = LayoutInflater.from(context).inflate(R.layout.pspdf__view_inspector_font_list_item, null);
        FontPickerAdapter.FontViewHolder holder = new FontPickerAdapter.FontViewHolder(row);
        // Hiding the checkmark first ensures that its visible state after the click comes from the
        // click.
        holder.getCheckmark().setVisibility(View.INVISIBLE);

        // The listener is built for Times and this holder, then clicked the way the framework
        // would.
        new FontItemClickListener(adapter, times, holder).onClick(row);

        assertEquals(Arrays.asList(times), chosen);
        assertSame(times, FontPickerAdapter.getSelectedFont(adapter));
        assertEquals(View.VISIBLE, holder.getCheckmark().getVisibility());
    }

    @Test
    public void pickingAFontWhileTheOldOnesRowIsOutOfViewRebindsThatRow() {
        Context context = RuntimeEnvironment.getApplication();
        Font roboto = new Font("Roboto", Typeface.SANS_SERIF);
        Font times = new Font("Times", Typeface.SERIF);
        // Here the listener just returns true, since only change events matter in this test.
        FontPickerAdapter adapter = new FontPickerAdapter(context, new RecyclerView(context), Arrays.asList(roboto, times), roboto,
                font -> true);
        List<Integer> changed = new ArrayList<>();
        // The observer records the start position of each range-change event the adapter sends.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed.add(positionStart);
            }
        });
        // Only the Times row at position 1 is created and bound, so Roboto's row at position 0
        // never gets a view.
        RecyclerView.ViewHolder timesRow = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(timesRow, 1);

        timesRow.itemView.performClick();

        // Exactly one change event is expected, for the old selection at position 0; no event is
        // sent for the clicked row at position 1.
        assertEquals(Arrays.asList(0), changed);
    }
}
