/*
 * Holds the icon URL and text, icon and background colours that style an in-app notification.
 */
package com.prirero.android.notification.inapp.data

data class InAppNotificationStyle(
    val iconUrl: String?,
    val iconColor: String,
    val textColor: String,
    val backgroundColor: String
)
