/*
 * Tests ForegroundService under Robolectric. Each test arms the service with a
 * STARTFOREGROUND_ACTION start command against a shadow accelerometer, then checks what the
 * service registers, shows and starts. The first test follows the notification's one action back
 * into the service. It checks that stopping clears the flag, the sensor listener and the screen
 * receiver, broadcasts PopupActivity's destroy action, and turns a placed widget from ON to OFF.
 * The other tests check that the two preference switches keep both listeners off, that a shake or
 * a screen-on broadcast starts PopupActivity, and that a screen-off broadcast finishes an open
 * popup.
 */
package com.bradevan.phonesecurityalarmsystem.services

import android.app.Notification
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bradevan.phonesecurityalarmsystem.R
import com.bradevan.phonesecurityalarmsystem.ui.PopupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ForegroundServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sensorManager = app.getSystemService(SensorManager::class.java)
    /**
     * arm() and shake() share this one sensor, so the built events reach the listener that the
     * service registers on it.
     */
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)

    private fun arm(): ServiceController<ForegroundService> {
        // The accelerometer is added before create(), so it is already present when the service
        // starts.
        shadowOf(sensorManager).addSensor(accelerometer)
        val start = Intent(app, ForegroundService::class.java).setAction(ServiceConstants.ACTION.STARTFOREGROUND_ACTION)
        // The start command uses start id 1; the stop intent is later delivered with start id 2.
        return Robolectric.buildService(ForegroundService::class.java, start).create().startCommand(0, 1)
    }

    private fun screenReceiverRegistered() =
        shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(Intent.ACTION_SCREEN_ON) }

    /**
     * Gravity stays on z and only x varies, so x alone sets how far the magnitude moves from rest:
     * x = 0 gives 9.81 and x = 12 gives sqrt(144 + 96.2), about 15.5.
     */
    private fun shake(x: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(x, 0f, SensorManager.GRAVITY_EARTH)).build()
    )

    @Test
    fun armingAndStoppingFromTheNotificationWithAWidgetPlaced() {
        val widgetId = shadowOf(android.appwidget.AppWidgetManager.getInstance(app))
            .createWidget(MyWidgetProvider::class.java, R.layout.widget_layout)
        val controller = arm()
        val service = controller.get()
        val notification = shadowOf(service).lastForegroundNotification
        assertTrue(ForegroundService.isFserviceOn)
        assertEquals(app.getString(R.string.toast_service_on), ShadowToast.getTextOfLatestToast())
        assertEquals(1, shadowOf(sensorManager).listeners.size)
        assertTrue(screenReceiverRegistered())
        // The widget is read only after the main looper is idled, so any update posted there has
        // run.
        ShadowLooper.idleMainLooper()
        fun widget() = shadowOf(android.appwidget.AppWidgetManager.getInstance(app)).getViewFor(widgetId)
        fun widgetText() = widget().findViewById<TextView>(R.id.tvWidget).text.toString()
        assertEquals("ON", widgetText())
        assertEquals(R.drawable.layout_bg_on, shadowOf(widget().findViewById<android.view.View>(R.id.layout).background).createdFromResId)

        // single() also fails the test unless the notification carries exactly one action.
        val stopAction: Notification.Action = notification.actions.single()
        // savedIntent is the intent that the PendingIntent wraps, so it can be handed straight to
        // the service controller.
        val stop = shadowOf(stopAction.actionIntent).savedIntent
        assertEquals(ForegroundService::class.java.name, stop.component!!.className)
        controller.withIntent(stop).startCommand(0, 2)
        assertFalse(ForegroundService.isFserviceOn)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(app.getString(R.string.toast_service_off), ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(sensorManager).listeners.isEmpty())
        assertFalse(screenReceiverRegistered())
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == PopupActivity.ACTION_DESTROY_ACTIVITY })
        ShadowLooper.idleMainLooper()
        assertEquals("OFF", widgetText())
    }

    @Test
    fun armedServiceListensOnlyAsTheSettingsSay() {
        // Both switches are written before arm(), so they are already set when the service starts.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("switch_preference_accelerator", false)
            .putBoolean("switch_preference_screenOnOff", false).commit()
        arm()
        assertTrue(shadowOf(sensorManager).listeners.isEmpty())
        assertFalse(screenReceiverRegistered())
    }

    @Test
    fun shakeOpensThePopupAndRestDoesNot() {
        arm()
        // Two samples at rest, where the magnitude equals gravity, must start nothing before the x
        // = 12 jump.
        shake(0f)
        shake(0f)
        assertNull(shadowOf(app).nextStartedActivity)
        shake(12f)
        assertEquals(PopupActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun screenOnOpensThePopupAndScreenOffClosesIt() {
        arm()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        ShadowLooper.idleMainLooper()
        assertEquals(PopupActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Robolectric only records a started activity and does not launch it, so the popup is
        // built here to have one open for the screen-off broadcast.
        val popup = Robolectric.buildActivity(PopupActivity::class.java).setup().get()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        ShadowLooper.idleMainLooper()
        assertTrue((popup as AppCompatActivity).isFinishing)
    }
}
