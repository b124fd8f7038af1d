package com.bradevan.phonesecurityalarmsystem.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat

import com.bradevan.phonesecurityalarmsystem.R
import com.bradevan.phonesecurityalarmsystem.services.ForegroundService
import com.bradevan.phonesecurityalarmsystem.services.ServiceConstants
import com.google.android.gms.auth.api.phone.SmsRetriever

import java.io.File

object Utils {
    private const val NOTIFICATION_CHANNEL_ID_SERVICE = "notificationChannelIdService"
    private const val PHONE_LOCK_NOTIFICATION_ID = 102

    @JvmStatic
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        @Suppress("DEPRECATION")
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }

    /**
     * Play services' SMS Retriever listens for one message holding the app's hash for five minutes.
     */
    @JvmStatic
    fun startRetrieverApi(context: Context, tag: String) {
        SmsRetriever.getClient(context).startSmsRetriever()
            .addOnSuccessListener { LogUtil.d(tag, "SMS Retriever started") }
            .addOnFailureListener { LogUtil.e(tag, "SMS Retriever failed to start", it) }
    }

    /**
     * With flag true the dialog also gets a cancel button, for yes/no questions.
     */
    fun createAlertDialog(
        context: Context?,
        message: String,
        flag: Boolean = false,
        positiveText: Int = android.R.string.ok,
        onPositive: () -> Unit
    ): AlertDialog? {
        if (context == null) {
            return null
        }
        val builder = AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(positiveText) { _, _ -> onPositive() }
        if (flag) {
            builder.setNegativeButton(android.R.string.cancel, null)
        }
        return builder.create()
    }

    /**
     * The foreground service's ongoing notification, with a Stop action that stops the service.
     */
    @JvmStatic
    fun buildServiceNotification(context: Context): Notification {
        val stopIntent = Intent(context, ForegroundService::class.java)
        stopIntent.action = ServiceConstants.ACTION.STOPFOREGROUND_ACTION
        val stopPendingIntent = PendingIntent.getService(context, 0, stopIntent, 0)
        return notificationBuilder(context, NOTIFICATION_CHANNEL_ID_SERVICE)
            .setContentText(context.getString(R.string.notification_service_text))
            .addAction(R.drawable.ic_notifications_off_black_24dp, context.getString(R.string.stop), stopPendingIntent)
            .build()
    }

    /**
     * The recordings folder in the app's external files dir; the system creates it if missing.
     */
    @JvmStatic
    fun getOutputDirectory(context: Context, name: String): File? = context.getExternalFilesDir(name)

    @JvmStatic
    fun showWhenLockedAndTurnScreenOn(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true)
            activity.setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            activity.window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
    }

    /**
     * Tells the owner that a remote action locked the phone; it stays until cleared from the app.
     */
    @JvmStatic
    fun notificationSticky(context: Context) {
        val notification = notificationBuilder(context, Constants.NOTIFICATION_CHANNEL_ID_PHONE_LOCK)
            .setContentText(context.getString(R.string.notification_phone_locked))
            .build()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(PHONE_LOCK_NOTIFICATION_ID, notification)
    }

    private fun notificationBuilder(context: Context, channelId: String): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notifications_active_black_24dp)
            .setContentTitle(context.getString(R.string.app_name))
            .setOngoing(true)
    }
}
