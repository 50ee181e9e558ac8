/*
 * Kotlin extensions on View. doOnApplyWindowInsets captures the view's padding once, installs an
 * insets listener that passes that snapshot to the callback on every dispatch, and then calls
 * requestApplyInsetsWhenAttached so that insets arrive even if the view is not yet attached. The
 * get*ValueAnimator functions return unstarted ValueAnimators that write each animated value into
 * a single view property, such as alpha, scale, position or layout width or height. The caller
 * sets the duration and calls start.
 */
@file:JvmName("ViewHelperKt")

package com.prirero.android.helpers

import android.animation.ValueAnimator
import android.view.View
import android.view.WindowInsets

/**
 * initialPadding is captured once, so the callback can add insets to the original padding instead
 * of stacking them. Example: top padding 16 plus a 24 inset gives 40 on every dispatch, not 40 and
 * then 64.
 */
typealias DoOnApplyWindowsInsets = (view: View, windowInsets: WindowInsets, initialPadding: InitialPadding) -> Unit

/**
 * A view holds only one OnApplyWindowInsetsListener, so this call replaces any listener set
 * earlier.
 */
fun View.doOnApplyWindowInsets(f: DoOnApplyWindowsInsets) {
    // Create a snapshot of the view's padding state
    val initialPadding = recordInitialPaddingForView(this)
    // Set an actual OnApplyWindowInsetsListener which proxies to the given
    // lambda, also passing in the original padding state
    setOnApplyWindowInsetsListener { v, insets ->
        f(v, insets, initialPadding)
        // Always return the insets, so that children can also use them
        insets
    }
    // request some insets
    requestApplyInsetsWhenAttached()
}

fun View.getAlphaValueAnimator(vararg values: Float): ValueAnimator {
    // The values are keyframes: (0f, 1f) animates from 0 to 1. The Float cast in the listener
    // relies on ofFloat.
    return ValueAnimator.ofFloat(*values).also {
        it.addUpdateListener { animator ->
            alpha = animator.animatedValue as Float
            requestLayout()
        }
    }
}

fun View.getHeightValueAnimator(vararg values: Int): ValueAnimator {
    return ValueAnimator.ofInt(*values).also {
        it.addUpdateListener { animator ->
            layoutParams.run {
                height = animator.animatedValue as Int
            }
            requestLayout()
        }
    }
}

fun View.getScaleXValueAnimator(vararg values: Float): ValueAnimator {
    return ValueAnimator.ofFloat(*values).also {
        it.addUpdateListener { animator ->
            scaleX = animator.animatedValue as Float
            requestLayout()
        }
    }
}

fun View.getScaleYValueAnimator(vararg values: Float): ValueAnimator {
    return ValueAnimator.ofFloat(*values).also {
        it.addUpdateListener { animator ->
            scaleY = animator.animatedValue as Float
            requestLayout()
        }
    }
}

fun View.getWidthValueAnimator(vararg values: Int): ValueAnimator {
    return ValueAnimator.ofInt(*values).also {
        it.addUpdateListener { animator ->
            layoutParams.run {
                width = animator.animatedValue as Int
            }
            requestLayout()
        }
    }
}

fun View.getXValueAnimator(vararg values: Float): ValueAnimator {
    return ValueAnimator.ofFloat(*values).also {
        it.addUpdateListener { animator ->
            x = animator.animatedValue as Float
            requestLayout()
        }
    }
}

fun View.getYValueAnimator(vararg values: Float): ValueAnimator {
    return ValueAnimator.ofFloat(*values).also {
        it.addUpdateListener { animator ->
            y = animator.animatedValue as Float
            requestLayout()
        }
    }
}

/**
 * This runs once, when doOnApplyWindowInsets is called, so later padding changes are not reflected
 * in the snapshot.
 */
private fun recordInitialPaddingForView(view: View) = InitialPadding(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)

fun View.requestApplyInsetsWhenAttached() {
    if (isAttachedToWindow) {
        // We're already attached, just request as normal
        requestApplyInsets()
    } else {
        // We're not attached to the hierarchy, add a listener to
        // request when we are
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // The listener removes itself first, so insets are requested only on the first
                // attach, not on later re-attaches.
                v.removeOnAttachStateChangeListener(this)
                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) { }
        })
    }
}
