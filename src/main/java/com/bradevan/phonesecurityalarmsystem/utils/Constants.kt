/*
 * Collects shared string and integer constants used elsewhere in the app for billing,
 * notifications, foreground service control and the privacy policy page.
 */
package com.bradevan.phonesecurityalarmsystem.utils

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Suppress("MemberVisibilityCanBePrivate")
object Constants {
    /**
     * Source retention means the annotation leaves nothing at runtime; it serves as a namespace
     * for the SKU id in its companion.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class SKU_STRING_ID {

        companion object {
            const val PURCHASE_PREMIUM = "phonesecurityalarmsystem_get_premium_sku"
        }
    }

    const val NOTIFICATION_CHANNEL_ID_PHONE_LOCK = "notificationChannelIdPhoneLock"

    /**
     * Senders and receivers must use these exact action strings for intents to match.
     */
    const val ACTION_START_FOREGROUND_ACTION = "com.example.phonesecurityalarmsystem.action.startforeground"
    const val ACTION_STOP_FOREGROUND_ACTION = "com.example.phonesecurityalarmsystem.action.stopforeground"
    const val SERVICE_NOTIFICATION_ID = 101

    const val PRIVACY_POLICY_LINK = "https://app-site.example/privacy-policy/"
}
