/*
 * Reads video and ad settings from this function's parameters and asks the hosting PrireRoActivity
 * to start picture in picture. A blank URL is recorded to Crashlytics as an
 * IllegalArgumentException. Any exception while reading the parameters or starting playback is
 * also recorded there instead of being thrown.
 */
package com.prirero.android.functions

import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.prirero.android.PrireRoActivity

class PictureInPictureFunction : PrireRoFunction() {

    override fun execute(fragmentReference: Fragment?) {
        try {
            val parameters = parameters
            // A missing url makes this cast throw, which the catch below records.
            val videoUrl = parameters["url"] as String
            val adId = parameters["id"] as? String
            // Width may arrive as text or as a number: "320" and 320 both give 320. Any other
            // type, or text that isn't an integer, throws and is recorded.
            val adWidth: Int = if (parameters["width"] is String) (parameters["width"] as String).toInt() else parameters["width"] as Int
            val adHeight: Int = if (parameters["height"] is String) (parameters["height"] as String).toInt() else parameters["height"] as Int
            val analyticsParams = parameters["analytic_params"] as? Map<*, *>
            // An absent clapping flag means false.
            val clapping = (parameters["clapping"] as Boolean?) ?: false
            if (videoUrl.isNotBlank()) {
                fragmentReference?.let { fragment ->
                    val activity = fragment.activity
                    // Only a PrireRoActivity can start picture in picture; any other host is
                    // ignored without a record.
                    if (activity is PrireRoActivity) {
                        activity.startPip(videoUrl, adId, adWidth, adHeight, clapping, analyticsParams)
                    }
                }
            } else {
                FirebaseCrashlytics.getInstance().recordException(IllegalArgumentException("Impossible to launch picture in picture with these params: $parameters"))
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }

}
