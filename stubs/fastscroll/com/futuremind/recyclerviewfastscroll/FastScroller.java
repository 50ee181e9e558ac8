// Stand-in for futuremind recycler-fast-scroll's FastScroller (com.futuremind.recyclerviewfastscroll), called members only.
package com.futuremind.recyclerviewfastscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical scroll bar beside a RecyclerView: its handle follows the list, and dragging it
 * scrolls the list to the same fraction. While dragging, the adapter's section title (when it is a
 * SectionTitleProvider) is the view's content description.
 */
public class FastScroller extends View {

    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private float fraction;

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        handlePaint.setColor(0xff808080);
    }

    public void setRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                final int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                fraction = range <= 0 ? 0 : rv.computeVerticalScrollOffset() / (float) range;
                invalidate();
            }
        });
    }

    public void setHandleColor(int color) {
        handlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float handleHeight = Math.max(getHeight() / 10f, 1f);
        final float top = fraction * (getHeight() - handleHeight);
        canvas.drawRect(0, top, getWidth(), top + handleHeight, handlePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            final int count = recyclerView.getAdapter().getItemCount();
            if (count > 0) {
                final float f = Math.min(1f, Math.max(0f, event.getY() / getHeight()));
                final int position = Math.min(count - 1, (int) (f * count));
                recyclerView.scrollToPosition(position);
                if (recyclerView.getAdapter() instanceof SectionTitleProvider) {
                    // The library shows this title in a bubble beside the handle while dragging;
                    // this stub only sets it as the view's content description.
                    setContentDescription(((SectionTitleProvider) recyclerView.getAdapter()).getSectionTitle(position));
                }
                fraction = f;
                invalidate();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
