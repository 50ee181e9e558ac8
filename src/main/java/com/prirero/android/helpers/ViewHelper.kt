/*
 * Builds and adjusts individual Android views. It can append a one-pixel colored divider to a
 * LinearLayout, apply the theme's selectable-item background, measure what fraction of a view is
 * visible on screen, inflate a navigation icon, and put a view's transform properties back to
 * their defaults. The methods share no state. setBackgroundSelector and getNavigationIcon both
 * resolve a theme attribute into a resource id before setting it as the background.
 */
package com.prirero.android.helpers

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.FloatRange
import androidx.annotation.NonNull

import com.prirero.android.R

object ViewHelper {

    @JvmStatic
    fun addSeparatorLine(linearLayout: LinearLayout, colorString: String?) {
        val separatorLine = View(linearLayout.context)
        // The height of 1 is in raw pixels, not dp, so the line is one physical pixel thick on
        // every screen density.
        separatorLine.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            1
        )
        // colorString must be a format that Color.parseColor accepts, such as "#RRGGBB"; otherwise
        // the call throws.
        val gradientDrawable = ColorDrawable(Color.parseColor(colorString))
        separatorLine.background = gradientDrawable
        linearLayout.addView(separatorLine)
    }

    @JvmStatic
    fun setBackgroundSelector(view: View, borderless: Boolean): Boolean {
        val outValue = TypedValue()
        // resolveAttribute returns false when the theme lacks the attribute; the background is
        // then left untouched and the caller receives false.
        val res = view.context.theme.resolveAttribute(
            if (!borderless) android.R.attr.selectableItemBackground else android.R.attr.selectableItemBackgroundBorderless, outValue,
            true
        )

        if (res) {
            view.setBackgroundResource(outValue.resourceId)
        }

        return res
    }

    @JvmStatic
    @FloatRange(from = 0.0, to = 1.0)
    fun visibleAreaOffset(@NonNull view: View, container: ViewParent?): Float {
        if (container == null) return 0.0f

        val viewRect = Rect()
        // getDrawingRect gives the view's full bounds in its own coordinates, so viewArea is the
        // whole view, including any part that is clipped.
        view.getDrawingRect(viewRect)

        val viewArea = viewRect.width() * viewRect.height()

        val visibleRect = Rect()
        // This returns false when no part of the view is on screen; otherwise visibleRect holds
        // only the clipped, visible portion.
        val intersectsContainer = view.getGlobalVisibleRect(visibleRect, Point())

        // The viewArea check keeps an unmeasured, zero-sized view from causing a division by zero.
        if (!intersectsContainer || viewArea <= 0) return 0.0f

        val visibleArea = visibleRect.height() * visibleRect.width()

        // Example: a 100x200 view with 100x50 visible gives 5000 / 20000 = 0.25.
        return visibleArea.toFloat() / viewArea.toFloat()
    }

    fun getNavigationIcon(activity: Activity, iconRes: Int, contentDescription: String?): View {
        val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Because the root is null, the layout params declared on the XML root are not applied to
        // the returned view.
        val navigationIcon = layoutInflater.inflate(R.layout.navigation_menu_item, null)

        val outValue = TypedValue()
        // The result is not checked, so if the attribute is missing, resourceId stays 0 and
        // setBackgroundResource(0) removes the background.
        activity.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)
        navigationIcon.setBackgroundResource(outValue.resourceId)

        // The layout must contain R.id.navIcon, or the next line throws on a null view.
        val iconView = navigationIcon.findViewById<ImageView>(R.id.navIcon)
        iconView.setImageResource(iconRes)
        iconView.contentDescription = contentDescription
        return navigationIcon
    }

    fun resetViewState(v: View) {
        v.alpha = 1.0f
        v.scaleY = 1.0f
        v.scaleX = 1.0f
        v.translationY = 0.0f
        v.translationX = 0.0f
        v.rotation = 0.0f
        v.rotationY = 0.0f
        v.rotationX = 0.0f
        // The pivot is centered on the measured size, so a view that has not been measured gets a
        // pivot of 0,0.
        v.pivotY = v.measuredHeight / 2.0f
        v.pivotX = v.measuredWidth / 2.0f
        v.clearAnimation()
    }
}
