/*
 * Runs as a foreground service that, once started by the start action, watches for movement and,
 * if the preference allows it, screen on and off events. Movement or screen-on opens
 * PopupActivity, and screen-off sends the destroy broadcast. The stop action tears this down. The
 * shared static flag is updated before each widget refresh so the widget reads the new state.
 */
package com.bradevan.phonesecurityalarmsystem.services

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.util.Log
import android.widget.Toast

import com.bradevan.phonesecurityalarmsystem.R
import com.bradevan.phonesecurityalarmsystem.ui.PopupActivity
import com.bradevan.phonesecurityalarmsystem.utils.LogUtil
import com.bradevan.phonesecurityalarmsystem.utils.SharedPrefUtil
import com.bradevan.phonesecurityalarmsystem.utils.Utils

class ForegroundService : Service() {
    // Implementing a Broadcast receiver that will be used for lockingScreen detection ///////////////////////////////////////
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Registered only when the screen listener preference is on, and handles just the screen
        // on and screen off actions.
        override fun onReceive(context: Context, intent: Intent) {
            when {
                intent.action == Intent.ACTION_SCREEN_ON -> {
                    LogUtil.i(
                        LOG_TAG,
                        "Screen on Detected"
                    )
                    // Uses the service's base context rather than the receiver's context.
                    startPopupActivity(baseContext)
                }
                intent.action == Intent.ACTION_SCREEN_OFF -> {
                    LogUtil.i(LOG_TAG, "Screen off Detected")
                    destroyPopupActivity()
                }
            }
        }
    }

    /**
     * @param c the context used to start the popup activity; if null, only an error is logged.
     */
    private fun startPopupActivity(c: Context?) {
        if (c == null) {
            LogUtil.e(LOG_TAG, "Context is null")
            return
        }
        val dialogIntent = Intent(c, PopupActivity::class.java)
        // NEW_TASK is needed to start an activity from a service context. SINGLE_TOP with
        // CLEAR_TOP reuses an existing PopupActivity instead of stacking a new one on each
        // trigger.
        dialogIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_SINGLE_TOP
                or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        c.startActivity(dialogIntent)
    }

    /**
     * Send broadcast to destroy popup activity.
     */
    private fun destroyPopupActivity() {
        sendBroadcast(Intent(PopupActivity.ACTION_DESTROY_ACTIVITY))
    }

    //End Of broadcast implementation ///////////////////////////////////////
    // Implementing sensors to call the popupActivity ////////////////
    private val mySensorEventListener: MovementEventListener =
        object : MovementEventListener() {
            // Called on every sensor sample over the threshold, so the popup may be started many
            // times in a row; the intent flags keep it to one instance.
            override fun sensorActivated() {
                super.sensorActivated()
                startPopupActivity(baseContext)
            }
        }

    /**
     * Promotes the service to the foreground first, then sets the flag, refreshes the widget, and
     * registers the listeners that the preferences allow.
     */
    private fun startService() {
        val notification = Utils.buildServiceNotification(applicationContext)
        // Starting the foreground service
        startForeground(ONGOING_NOTIFICATION_ID, notification)
        isFserviceOn = true
        MyWidgetProvider.triggerWidgetUpdate(this)
        Toast.makeText(this, resources.getString(R.string.toast_service_on), Toast.LENGTH_SHORT)
            .show()
        val c: Context = baseContext
        val sharedPref = SharedPrefUtil(c)

        // Initializing AccelerometerListener if enabled
        if (sharedPref.isAcceleratorPrefActivated()) {
            mySensorEventListener.initAccelerometer(c) // all we need is the actual context.
        } //End Of sensor implementation/////////////////////////////
        // Initializing ScreenStateListener if enabled
        if (sharedPref.isScreenListenerPrefActivated()) {
            // Both actions share one filter, so a single registration covers them.
            val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
            filter.addAction(Intent.ACTION_SCREEN_OFF)
            registerReceiver(mReceiver, filter)
        }
    }

    private fun stopService() {
        // The flag is cleared before the widget update so the widget shows the service as off.
        stopForeground(true)
        stopSelf()
        isFserviceOn = false
        MyWidgetProvider.triggerWidgetUpdate(this)
        destroyPopupActivity()
        Toast.makeText(this, resources.getString(R.string.toast_service_off), Toast.LENGTH_SHORT)
            .show()
        // The sensor is unregistered first, so it is released even when unregisterReceiver throws
        // because the screen receiver was never registered.
        try {
            mySensorEventListener.unregisterSensor()
            unregisterReceiver(mReceiver)
        } catch (e: Exception) {
            LogUtil.w(LOG_TAG, "Error unregistering sensor. $e")
        }
    }

    //FOREGROUND SERVICE IMPLEMENTATION
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent comes when the system restarts this sticky service; nothing is started in
        // that case.
        if (intent == null) {
            return START_STICKY
        }
        if (intent.action == ServiceConstants.ACTION.STARTFOREGROUND_ACTION) {
            Log.i(LOG_TAG, "Received Start Foreground Intent ")
            startService()
        } else if (intent.action == ServiceConstants.ACTION.STOPFOREGROUND_ACTION) {
            Log.i(LOG_TAG, "Received Stop Foreground Intent")
            stopService()
        }
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Runs after stopService as well, so the receiver may already be gone; the exception from a
     * second unregister is caught and logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            mySensorEventListener.unregisterSensor()
            unregisterReceiver(mReceiver)
        } catch (e: Exception) {
            LogUtil.w(LOG_TAG, "Receiver not registered $e")
        }
    }

    companion object {
        /**
         * True from a start to a stop; the tile and the widget show it.
         */
        @JvmField
        var isFserviceOn = false
        private const val LOG_TAG = "ForegroundService"
        /**
         * startForeground needs a non-zero notification id.
         */
        private const val ONGOING_NOTIFICATION_ID = 101
    }
}
