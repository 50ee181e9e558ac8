/*
 * Draws a horizontal divider under each row of a RecyclerView whose adapter is an
 * AgendaDayRecyclerAdapter, using a separate drawable for the row whose id matches
 * findCurrentOrNextSessionId. getItemOffsets reserves space below each row, and onDrawOver paints
 * into the bottom of each row's decorated bounds. Both methods choose the drawable by the same id
 * comparison, so the space reserved matches what is drawn. With any other adapter both return
 * early and add nothing.
 */
package com.prirero.android.adapters.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.prirero.android.R
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter

import kotlin.math.roundToInt

class AgendaDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val bounds: Rect = Rect()

    /**
     * Both drawables are loaded once at construction, and the !! makes construction throw if a
     * resource cannot be resolved.
     */
    private val divider: Drawable = ContextCompat.getDrawable(context, R.drawable.divider_line_agenda)!!

    private val dividerCurrentSession: Drawable = ContextCompat.getDrawable(context, R.drawable.divider_line_agenda_current)!!

    private val leftMargin: Int = context.resources.getDimension(R.dimen.agenda_title_marginStart).roundToInt()
    /**
     * The current-session divider's intrinsic height is reused as the distance it extends left
     * past the normal divider.
     */
    private val bulletSize: Int = dividerCurrentSession.intrinsicHeight

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val adapter = parent.adapter as? AgendaDayRecyclerAdapter ?: return

        val position = parent.getChildAdapterPosition(view)
        // The current id is recomputed for every item that is measured.
        val currentSessionId = adapter.findCurrentOrNextSessionId()

        if (position != RecyclerView.NO_POSITION) {
            if (currentSessionId == adapter.list[position]?.id) {
                // Only half the height is reserved, so the drawable, drawn upward from the bounds'
                // bottom, covers the row's own bottom by the other half. For example, a height of
                // 20 reserves 10 and overlaps 10.
                outRect.set(0, 0, 0, dividerCurrentSession.intrinsicHeight / 2)
            } else {
                outRect.set(0, 0, 0, divider.intrinsicHeight)
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        val adapter = parent.adapter as? AgendaDayRecyclerAdapter ?: return

        // The save and restore pair keeps the clip below from affecting later drawing on the same
        // canvas.
        c.save()

        val left: Int
        val right: Int

        // With clipToPadding, drawing is clipped to the padded area and starts leftMargin before
        // paddingLeft. Otherwise it starts leftMargin from the view's own edge.
        if (parent.clipToPadding) {
            left = parent.paddingLeft - leftMargin
            right = parent.width - parent.paddingRight
            c.clipRect(left, parent.paddingTop, right, parent.height - parent.paddingBottom)
        } else {
            left = leftMargin
            right = parent.width
        }

        val childCount = parent.childCount
        val currentSessionId = adapter.findCurrentOrNextSessionId()

        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            parent.getDecoratedBoundsWithMargins(child, bounds)

            val position = parent.getChildAdapterPosition(child)
            // Views without an adapter position, such as those pending removal, get no divider.
            if (position == RecyclerView.NO_POSITION) continue

            // Adding translationY keeps dividers attached to rows that are moving during
            // animations.
            val bottom = bounds.bottom + child.translationY.roundToInt()

            if (currentSessionId == adapter.list[position]?.id) {
                // The current divider starts bulletSize further left than normal dividers.
                dividerCurrentSession.setBounds(left - bulletSize, bottom - dividerCurrentSession.intrinsicHeight, right, bottom)
                dividerCurrentSession.draw(c)
            } else {
                divider.setBounds(left, bottom - divider.intrinsicHeight, right, bottom)
                divider.draw(c)
            }
        }

        c.restore()
    }
}
