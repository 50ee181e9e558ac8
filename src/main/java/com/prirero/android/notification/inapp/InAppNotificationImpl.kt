/*
 * Drives a bottom sheet taken from an InAppNotificationView. The builder calls find children of
 * the sheet layout by tag and set the icon, texts, colors and a click action; show expands the
 * sheet and hide collapses it. Clicking the container runs the stored app script through JsEngine
 * and collapses the sheet once it succeeds. Timers are posted on the sheet layout, and
 * dismissAfter starts its timer when called, not when show runs, so the 500 ms show delay counts
 * against the duration.
 */
package com.prirero.android.notification.inapp

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.VisibleForTesting

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.prirero.android.PrireRoActivity
import com.prirero.android.PrireRoApplication
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack
import com.prirero.android.helpers.ThemeHelper
import com.prirero.android.models.AppScriptInfo
import com.prirero.android.notification.inapp.data.InAppNotificationContent
import com.prirero.android.notification.inapp.data.InAppNotificationStyle
import com.prirero.android.notification.inapp.data.InAppNotificationView

import java.io.IOException

import timber.log.Timber

class InAppNotificationImpl(inAppNotificationView: InAppNotificationView) : InAppNotificationContract.InAppNotification {

    private val bottomSheetLayout: ViewGroup = inAppNotificationView.bottomSheetLayout
    private val bottomSheetBehavior: BottomSheetBehavior<View> = inAppNotificationView.bottomSheetBehavior
    /**
     * Stays null until withAction is called; executeAction does nothing while it is null.
     */
    private var actionAppScript: AppScriptInfo? = null

    override fun withStyle(iconBitmap: Bitmap?, style: InAppNotificationStyle): InAppNotificationContract.InAppNotification {
        updateIcon(iconBitmap)
        updateIconColor(style.iconColor)
        updateTextColor(style.textColor)
        updateBackgroundColor(style.backgroundColor)
        return this
    }

    override fun withContent(content: InAppNotificationContent): InAppNotificationContract.InAppNotification {
        updateTitle(content.title)
        updateSubtitle(content.subtitle)
        return this
    }

    override fun withAction(action: AppScriptInfo): InAppNotificationContract.InAppNotification {
        actionAppScript = action
        // Clicks anywhere on the container trigger the action; calling withAction again replaces
        // both the script and the listener.
        getBottomSheetView("inAppNotificationContainerTag").apply {
            setOnClickListener { executeAction() }
        }
        return this
    }

    override fun dismissAfter(timeInMillis: Long): InAppNotificationContract.InAppNotification {
        // Zero skips the timer, so the sheet stays up until hide is called. E.g. 3000 followed by
        // show expands the sheet at about 500 ms and collapses it at about 3000 ms.
        if (timeInMillis != 0L) {
            bottomSheetLayout.postDelayed({ hide() }, timeInMillis)
        }
        return this
    }

    override fun show() {
        // Expansion waits 500 ms and is skipped if the sheet is already expanded.
        bottomSheetLayout.postDelayed({
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }, 500)
    }

    override fun hide() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun updateIcon(iconBitmap: Bitmap?) {
        getBottomSheetView("inAppNotificationImageTag").apply {
            (this as ImageView).setImageBitmap(iconBitmap)
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun updateTitle(title: String) {
        getBottomSheetView("inAppNotificationTitleTag").apply {
            (this as TextView).text = title
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun updateSubtitle(subtitle: String) {
        getBottomSheetView("inAppNotificationSubtitleTag").apply {
            (this as TextView).text = subtitle
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun updateIconColor(iconColor: String) {
        // An empty color leaves the icon untinted, unlike text and background colors, which are
        // always parsed.
        if (iconColor.isEmpty()) return
        getBottomSheetView("inAppNotificationImageTag").apply {
            (this as ImageView).setColorFilter(parseColor(iconColor), PorterDuff.Mode.SRC_IN)
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun updateTextColor(textColor: String) {
        getBottomSheetView("inAppNotificationTitleTag").apply {
            (this as TextView).setTextColor(parseColor(textColor))
        }
        getBottomSheetView("inAppNotificationSubtitleTag").apply {
            (this as TextView).setTextColor(parseColor(textColor))
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun updateBackgroundColor(backgroundColor: String) {
        getBottomSheetView("inAppNotificationContainerTag").apply {
            // Tints the container background rather than replacing it.
            backgroundTintList = getColorStateList(backgroundColor)
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun getColorStateList(color: String): ColorStateList = ColorStateList.valueOf(parseColor(color))

    /**
     * Each tag used must exist in the sheet layout; a missing tag makes this non-null return fail.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun getBottomSheetView(viewTag: String): View = bottomSheetLayout.findViewWithTag<View>(viewTag)

    /**
     * White is passed to ThemeHelper as the fallback color.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun parseColor(colorString: String): Int =
        ThemeHelper.getInstance().parseColor(colorString, android.graphics.Color.WHITE)

    @VisibleForTesting
    fun executeAction() {
        actionAppScript?.let { script: AppScriptInfo ->
            try {
                minimizePlayerIfNeeded()
                // The sheet collapses only on success; a reported error is just logged and leaves
                // the sheet visible.
                JsEngine.getInstance().asExecutor.runScript(script,
                    object : OnScriptExecutedCallBack {
                        override fun onSuccessResult(resultObj: Any?) {
                            hide()
                        }

                        override fun onErrorResult(error: Throwable?) {
                            logError(error)
                        }
                    }
                )
            } catch (e: Throwable) {
                // Anything thrown while minimizing or starting the script is rethrown wrapped in
                // IOException.
                throw IOException("Unable to delete note: js is failed.", e)
            }
        }
    }

    @VisibleForTesting
    fun logError(error: Throwable?) {
        Timber.e(error)
    }

    private fun minimizePlayerIfNeeded() {
        val activity = PrireRoApplication.getInstance().getCurrentActivity()
        // Other activity types are left as they are.
        if (activity is PrireRoActivity) {
            activity.displayPlayerMinimized()
        }
    }
}
