package com.prirero.android.notification.inapp.data

/**
 * Texts of an in-app notification.
 */
data class InAppNotificationContent(
    val title: String,
    val subtitle: String
)
