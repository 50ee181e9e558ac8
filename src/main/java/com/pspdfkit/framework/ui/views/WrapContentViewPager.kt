package com.pspdfkit.framework.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager which is able to resize itself based on the height of the currently displayed view.
 */
class WrapContentViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    /** Scrolling using SWIPE-gesture can be enabled or disabled.  */
    var pagingEnabled = true

    private val pagePosition = LayoutParams::class.java.getDeclaredField("position").apply { isAccessible = true }

    init {
        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // The height depends on the current item, so a new page needs a new measure pass.
                requestLayout()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // An UNSPECIFIED height lets each child report its natural height, whatever the
            // pager's own height limit is.
            child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            height = Math.max(height, child.measuredHeight)
            if (pagePosition.getInt(child.layoutParams) == currentItem) {
                // When the loop reaches the current item, its height replaces the running maximum.
                // Child order is not page order (the pager adds the current page first), so the
                // page is told by the position the pager keeps in the child's layout params.
                // The loop stops there, so later pages do not count.
                height = child.measuredHeight
                break
            }
        }

        // If no child reports a height, the parent's original height spec is kept.
        val secondMeasure = if (height != 0) {
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        } else {
            heightMeasureSpec
        }

        super.onMeasure(widthMeasureSpec, secondMeasure)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning false when paging is disabled drops the event, so a swipe cannot change the
        // page.
        return if (pagingEnabled) {
            super.onTouchEvent(ev)
        } else false
        // We do not pass events further if paging is disabled.
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return pagingEnabled && super.onInterceptTouchEvent(ev)
    }
}
