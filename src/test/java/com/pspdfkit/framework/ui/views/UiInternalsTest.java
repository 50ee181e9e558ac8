/*
 * Drives several small viewer widgets under Robolectric and checks what they draw, report or
 * measure. RecordingCanvas stands in for a real canvas: it keeps line endpoints, path bounds and
 * rectangles, plus one colour list that lines and paths share. Each drawing test lays its view
 * out, draws it into a fresh RecordingCanvas and inspects those lists. The remaining tests check a
 * page binding item's parcel round trip, the text and colour of a selected binding view, the
 * eraser outline colour, and the height a wrap-content pager measures to.
 */
package com.pspdfkit.framework.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.pspdfkit.R;
import com.pspdfkit.document.PageBinding;
import com.pspdfkit.framework.ui.audio.AudioVisualizerView;
import com.pspdfkit.framework.ui.documentinfo.PageBindingInfoItem;
import com.pspdfkit.framework.ui.documentinfo.PageBindingView;
import com.pspdfkit.framework.ui.inspector.EraserToolConfig;
import com.pspdfkit.framework.ui.inspector.PreviewDividerDecoration;
import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** The viewer's small widgets: waveform, page binding, eraser colour, preview divider, underlines, wrap-content pager. */
@RunWith(RobolectricTestRunner.class)
public class UiInternalsTest {

    /** Records the lines, paths and rectangles drawn on it. */
    private static class RecordingCanvas extends Canvas {
        /**
         * Start and stop coordinates of each drawLine call, in call order; index 1 of an entry is
         * the start y.
         */
        final List<float[]> lines = new ArrayList<>();
        /**
         * Only the bounds of each path are kept, computed exactly, so tests compare rectangles
         * rather than path shapes.
         */
        final List<RectF> paths = new ArrayList<>();
        /**
         * Shared by drawLine and drawPath, so an index here counts lines and paths together in
         * draw order; drawRect adds nothing to it.
         */
        final List<Integer> colors = new ArrayList<>();
        /**
         * Only the RectF overload of drawRect is recorded; rectangles drawn through other
         * overloads, like other draw calls, pass through unrecorded.
         */
        final List<RectF> rects = new ArrayList<>();

        RecordingCanvas() {
            // A 400 by 400 bitmap backs the canvas so the inherited Canvas methods still have a
            // real target.
            super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines.add(new float[] {startX, startY, stopX, stopY});
            colors.add(paint.getColor());
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            paths.add(bounds);
            colors.add(paint.getColor());
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            // Copied, so a RectF the view reuses or changes after the call cannot alter what was
            // recorded.
            rects.add(new RectF(rect));
        }
    }

    @Test
    public void theWaveformFollowsTheSamplesOnceLaidOut() {
        AudioVisualizerView view = new AudioVisualizerView(RuntimeEnvironment.getApplication());
        // 1000 16-bit samples, 2000 bytes, in the platform's native byte order.
        ByteBuffer samples = ByteBuffer.allocate(2 * 1000).order(ByteOrder.nativeOrder());
        // Absolute puts at byte offset i * 2 leave the buffer position at 0, so all 2000 bytes
        // remain readable; the first 500 samples are at the 16-bit maximum and the rest are 0.
        for (int i = 0; i < 1000; i++) samples.putShort(i * 2, (short) (i < 500 ? 32767 : 0));

        // Samples are set before the view has a size, and the first draw is expected to show only
        // the flat centre line.
        view.setSamples(samples);
        RecordingCanvas flat = new RecordingCanvas();
        view.layout(0, 0, 100, 50);
        view.draw(flat);
        view.setWaveformColor(Color.RED);
        // The same samples are set again after layout and the colour change, and only this second
        // draw is expected to produce the waveform path.
        view.setSamples(samples);
        RecordingCanvas wave = new RecordingCanvas();
        view.draw(wave);

        // 25 is half of the 50-pixel height the view was laid out with.
        assertEquals(25f, flat.lines.get(0)[1], 0f);
        // Full-scale samples reach the top edge at y 0, zero samples stay on the centre at y 25,
        // and x runs from 0 to 99 across the 100-pixel width.
        assertEquals(new RectF(0, 0, 99, 25), wave.paths.get(0));
        // Index 0 of the shared colour list belongs to the first line or path drawn on this
        // canvas, here expected to be the waveform in the new colour.
        assertEquals(Color.RED, (int) wave.colors.get(0));
    }

    @Test
    public void anEmptySampleBufferDrawsTheCentreLine() {
        AudioVisualizerView view = new AudioVisualizerView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 50);

        // A zero-capacity buffer holds no samples at all.
        view.setSamples(ByteBuffer.allocate(0));
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);

        assertTrue(canvas.paths.isEmpty());
        assertEquals(25f, canvas.lines.get(0)[1], 0f);
    }

    @Test
    public void aPageBindingItemKeepsItsBindingThroughAParcel() {
        Context context = RuntimeEnvironment.getApplication();
        Parcel parcel = Parcel.obtain();
        new PageBindingInfoItem(context, PageBinding.RIGHT_EDGE).writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or createFromParcel would start at the end of
        // the written data.
        parcel.setDataPosition(0);

        PageBindingInfoItem item = PageBindingInfoItem.CREATOR.createFromParcel(parcel);

        assertEquals("Page binding", item.getTitle());
        // The label comes from the context's resources, so these expected strings hold for the
        // default English locale.
        assertEquals("Right edge", item.getLabel(context));
        assertFalse(item.isUnknownBinding());
        assertTrue(new PageBindingInfoItem(context, PageBinding.UNKNOWN).isUnknownBinding());
    }

    @Test
    public void aSelectedPageBindingViewTakesTheSelectedColour() {
        PageBindingView view = new PageBindingView(RuntimeEnvironment.getApplication());
        // Of the three colours passed, the test expects the third on the title once the view is
        // selected.
        view.setColors(Color.GRAY, Color.DKGRAY, Color.BLUE);
        view.setPageBinding(PageBinding.RIGHT_EDGE);
        view.setSelected(true);

        TextView title = view.findViewById(R.id.pspdf__document_info_binding_title);
        assertEquals("Right", title.getText().toString());
        assertEquals(Color.BLUE, title.getCurrentTextColor());
    }

    @Test
    public void theEraserOutlineComesFromTheEraserStyle() {
        // Pins the exact colour value the config reports when built from the plain application
        // context.
        assertEquals(0xFF424242, new EraserToolConfig(RuntimeEnvironment.getApplication()).getOutlineColor());
    }

    @Test
    public void aDividerGoesUnderAPreviewFollowedByMoreViews() {
        // A set-up activity supplies a themed context, which the listDivider lookup further down
        // relies on.
        Activity activity = Robolectric.setupActivity(Activity.class);
        PreviewDividerDecoration decoration = new PreviewDividerDecoration(activity, null);
        PropertyInspector inspector = new PropertyInspector(activity);
        ShapeAnnotationPreviewInspectorView preview = new ShapeAnnotationPreviewInspectorView(activity);
        View plain = new View(activity);
        // PropertyInspectorView is used as a lambda here, returning the plain View; the decoration
        // is later asked about this wrapper, not about plain itself.
        PropertyInspectorView other = () -> plain;
        inspector.addInspectorView(preview);
        inspector.addInspectorView(other);
        inspector.layout(0, 0, 200, 100);
        // The preview is laid out 30 pixels tall, so its bottom edge, where the divider is
        // expected, sits at y 30.
        preview.layout(0, 0, 200, 30);
        RecordingCanvas canvas = new RecordingCanvas();
        // The expected divider height is read from the theme's own listDivider drawable instead of
        // being written into the test.
        int dividerHeight = activity.obtainStyledAttributes(new int[] {android.R.attr.listDivider}).getDrawable(0).getIntrinsicHeight();

        Rect previewOffsets = new Rect();
        Rect otherOffsets = new Rect();
        decoration.getItemOffsets(previewOffsets, preview, inspector);
        decoration.getItemOffsets(otherOffsets, other, inspector);
        decoration.onDrawOver(canvas, inspector);

        // A zero height would make both offset checks pass trivially, so the divider must have a
        // real height.
        assertTrue(dividerHeight > 0);
        assertEquals(dividerHeight, previewOffsets.bottom);
        // The second view is the last one in the inspector and must get no bottom offset.
        assertEquals(0, otherOffsets.bottom);
        // The divider spans the full 200-pixel width just below the preview; with a 2-pixel
        // divider this would be (0, 30, 200, 32).
        assertEquals(List.of(new RectF(0, 30, 200, 30 + dividerHeight)), canvas.rects);
    }

    @Test
    public void everyTextLineGetsADashedUnderline() {
        UnderlinedTextView view = new UnderlinedTextView(RuntimeEnvironment.getApplication());
        // The newline gives the text two lines, and each must get its own underline.
        view.setText("first\nsecond");
        view.setUnderLineColor(Color.RED);
        // An exact width of 300 with an unspecified height lets the view take the height its two
        // text lines need; layout then uses that measured height.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 300, view.getMeasuredHeight());
        RecordingCanvas canvas = new RecordingCanvas();

        view.draw(canvas);

        assertEquals(2, canvas.lines.size());
        assertEquals(view.getLineBounds(1, null) + 2f, canvas.lines.get(1)[1], 0f);
        // Index 1 of the shared colour list is the second underline, since drawRect adds nothing
        // to that list.
        assertEquals(Color.RED, (int) canvas.colors.get(1));
    }

    @Test
    public void thePagerTakesTheHeightOfTheCurrentPage() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        WrapContentViewPager pager = new WrapContentViewPager(activity);
        int[] heights = {40, 90};
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 2; }
            // instantiateItem returns the page view itself as its key object, so identity is the
            // right test here.
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                // The two pages measure at least 40 and 90 pixels tall.
                page.setMinimumHeight(heights[position]);
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The current item is set before the pager is attached, so the measured height must follow
        // page 1 and not the first page.
        pager.setCurrentItem(1);
        activity.setContentView(pager, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        // AT_MOST 500 lets the pager pick any height up to 500; it is expected to take 90, the
        // current page's height, rather than 40 or the 500 limit.
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));

        assertEquals(90, pager.getMeasuredHeight());
    }
}
