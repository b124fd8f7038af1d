/*
 * Sends debug, info, warning and error messages to Logcat only in debug builds, all under one
 * shared tag, with the caller's tag placed in front of the message text. In release builds every
 * call does nothing.
 */
package com.bradevan.phonesecurityalarmsystem.utils

import android.util.Log

import com.bradevan.phonesecurityalarmsystem.BuildConfig

/**
 * One filterable tag for all app logs; the caller's TAG becomes the message prefix, e.g.
 * "PopupActivity Mediaplayer started".
 */
private const val UNIQUE_TAG_IDENTIFIER = "app_log"
internal object LogUtil {

    @JvmStatic
    fun d(TAG: String, message: String) {
        if (BuildConfig.DEBUG) {
            Log.d(UNIQUE_TAG_IDENTIFIER , "$TAG $message")
        }
    }

    @JvmStatic
    fun e(TAG: String, message: String, throwable: Throwable) {
        if (BuildConfig.DEBUG) {
            Log.e(UNIQUE_TAG_IDENTIFIER , "$TAG $message", throwable)
        }
    }

    @JvmStatic
    fun e(TAG: String, message: String) {
        if (BuildConfig.DEBUG) {
            Log.e(UNIQUE_TAG_IDENTIFIER , "$TAG $message")
        }
    }

    @JvmStatic
    fun i(TAG: String, message: String) {
        if (BuildConfig.DEBUG) {
            Log.i(UNIQUE_TAG_IDENTIFIER , "$TAG $message")
        }
    }

    @JvmStatic
    fun w(TAG: String, message: String) {
        if (BuildConfig.DEBUG) {
            Log.w(UNIQUE_TAG_IDENTIFIER , "$TAG $message")
        }
    }
}
