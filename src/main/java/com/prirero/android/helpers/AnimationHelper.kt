package com.prirero.android.helpers

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

/**
 * View animations shared by screens.
 */
object AnimationHelper {

    /**
     * Grows the view's height from its current height to [targetHeight] pixels in [duration] ms.
     * The height is left at [targetHeight] when done.
     */
    fun expand(view: View, duration: Int, targetHeight: Int) {
        val animator = ValueAnimator.ofInt(view.height, targetHeight)
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = duration.toLong()
        animator.addUpdateListener { animation ->
            view.layoutParams.height = animation.animatedValue as Int
            view.requestLayout()
        }
        animator.start()
    }
}
