/*
 * Turns a Rhino object passed from script into notification content, style, an optional action and
 * a duration, then shows a notification on the current activity. Parsing happens on the calling
 * thread, and view work is posted to the activity's UI thread. There a notification view is added
 * first and the icon is loaded asynchronously. The notification is built and shown only once the
 * icon load completes, and a failed load just logs a warning. Null params or no current activity
 * show nothing.
 */
package com.prirero.android.notification.inapp

import android.graphics.drawable.Drawable

import androidx.annotation.VisibleForTesting

import com.prirero.android.PrireRoActivity
import com.prirero.android.PrireRoApplication
import com.prirero.android.helpers.CouchTyper
import com.prirero.android.helpers.ImageHelper
import com.prirero.android.models.AppScriptInfo
import com.prirero.android.notification.inapp.data.InAppNotificationContent
import com.prirero.android.notification.inapp.data.InAppNotificationStyle
import com.prirero.android.notification.inapp.data.InAppNotificationView
import com.prirero.android.utils.ObjectMapperFactory
import com.prirero.android.utils.image.ImageLoader

import org.mozilla.javascript.NativeObject

import timber.log.Timber

object InAppNotificationDispatcherImpl : InAppNotificationContract.InAppNotificationDispatcher {

    /**
     * These are the keys the script object must use; note that the text color is read from
     * content_color.
     */
    const val TITLE_KEY = "title"
    const val SUBTITLE_KEY = "subtitle"
    const val ICON_URL_KEY = "icon_url"
    const val ICON_COLOR_KEY = "icon_color"
    const val BACKGROUND_COLOR_KEY = "background_color"
    const val TEXT_COLOR_KEY = "content_color"
    const val DURATION_KEY = "duration"

    override fun dispatch(params: NativeObject?) {
        params?.let {
            createAndShowInAppNotification(
                initNotificationContent(it),
                initNotificationStyle(it),
                initNotificationAction(it),
                initDuration(it)
            )
        } ?: logWarning("Non intrusive notification parameters are NULL!")
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun createAndShowInAppNotification(
        content: InAppNotificationContent,
        style: InAppNotificationStyle,
        action: AppScriptInfo?,
        durationInSec: Int
    ) {
        // Does nothing when there is no current activity.
        getPrireRoActivity()?.run {
            runOnUiThread {
                val inAppNotificationView = addInAppNotificationView(this)
                // The notification is built inside this callback, so a slow icon download delays
                // its appearance.
                ImageLoader.loadImageAsync(style.iconUrl, this, object : ImageLoader.ImageLoadingListener() {
                    override fun onLoadingComplete(resource: Drawable?) {
                        // Seconds become milliseconds, e.g. duration 5 gives 5000; a missing
                        // duration gives 0, which the notification treats as no auto-dismiss. The
                        // action is attached only when one was supplied.
                        InAppNotificationImpl(inAppNotificationView)
                            .withContent(content)
                            .withStyle(ImageHelper.createBitmapFromDrawable(resource), style)
                            .apply { action?.let { withAction(it) } }
                            .dismissAfter(durationInSec * 1000L)
                            .show()
                    }

                    override fun onLoadingFailed(e: Exception?) {
                        logWarning(e?.message)
                    }
                })
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun addInAppNotificationView(prireRoActivity: PrireRoActivity): InAppNotificationView =
        prireRoActivity.addInAppNotificationViewToMainLayout()

    @VisibleForTesting
    fun getPrireRoActivity(): PrireRoActivity? {
        // Null when no activity is current; the cast expects that activity to be a
        // PrireRoActivity.
        return PrireRoApplication.getInstance().currentActivity as PrireRoActivity?
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun initNotificationContent(params: NativeObject) =
        InAppNotificationContent(
            title = getStringValueForKey(TITLE_KEY, params),
            subtitle = getStringValueForKey(SUBTITLE_KEY, params)
        )

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun initNotificationStyle(params: NativeObject) =
        InAppNotificationStyle(
            iconUrl = getStringValueForKey(ICON_URL_KEY, params),
            iconColor = getStringValueForKey(ICON_COLOR_KEY, params),
            backgroundColor = getStringValueForKey(BACKGROUND_COLOR_KEY, params),
            textColor = getStringValueForKey(TEXT_COLOR_KEY, params)
        )

    /**
     * Reads the nested action value and converts it into AppScriptInfo with the shared object
     * mapper.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun initNotificationAction(params: NativeObject): AppScriptInfo? =
        ObjectMapperFactory.getObjectMapper().convertValue(
            params["action"],
            AppScriptInfo::class.java
        )

    @VisibleForTesting
    fun initDuration(params: NativeObject) = getIntValueForKey(DURATION_KEY, params)

    /**
     * An absent key yields 0 rather than going through CouchTyper.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun getIntValueForKey(key: String, params: NativeObject): Int {
        return if (params.containsKey(key)) {
            CouchTyper.toInt(params[key])
        } else {
            0
        }
    }

    /**
     * There is no presence check here, so the lookup result for an absent key is handed straight
     * to CouchTyper.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun getStringValueForKey(key: String, params: NativeObject): String =
        CouchTyper.toString(params[key])

    @VisibleForTesting
    fun logWarning(message: String?) {
        Timber.w(message)
    }
}
