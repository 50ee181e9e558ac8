/*
 * Declares the two sides of in-app notifications. A dispatcher is fed a script-built Rhino object,
 * and a notification is configured by chained calls that each return the notification before show
 * or hide displays it.
 */
package com.prirero.android.notification.inapp

import android.graphics.Bitmap

import com.prirero.android.models.AppScriptInfo
import com.prirero.android.notification.inapp.data.InAppNotificationContent
import com.prirero.android.notification.inapp.data.InAppNotificationStyle

import org.mozilla.javascript.NativeObject

interface InAppNotificationContract {

    interface InAppNotificationDispatcher {

        fun dispatch(params: NativeObject?)

    }

    interface InAppNotification {

        fun withStyle(iconBitmap: Bitmap?, style: InAppNotificationStyle): InAppNotification

        fun withContent(content: InAppNotificationContent): InAppNotification

        fun withAction(action: AppScriptInfo): InAppNotification

        /**
         * A value of zero means no automatic dismissal.
         */
        fun dismissAfter(timeInMillis: Long): InAppNotification

        fun show()

        fun hide()
    }
}
