/*
 * Tests MovementEventListener's trigger logic under Robolectric. An anonymous subclass counts
 * sensorActivated calls, and sample() feeds the listener built events with gravity on z and a
 * chosen x.
 */
package com.bradevan.phonesecurityalarmsystem.services

import android.hardware.Sensor
import android.hardware.SensorManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class MovementEventListenerTest {
    private var triggers = 0
    private val listener = object : MovementEventListener() {
        override fun sensorActivated() {
            triggers++
        }
    }

    /**
     * The magnitude is sqrt(x² + 9.81²): x = 0 gives 9.81, x = 6.5 gives about 11.77 and x = 10.3
     * about 14.22.
     */
    private fun sample(type: Int, x: Float) = listener.onSensorChanged(
        SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type))
            .setValues(floatArrayOf(x, 0f, SensorManager.GRAVITY_EARTH)).build()
    )

    @Test
    fun smallJumpsAddUpWhileDriftAndOtherSensorsDoNot() {
        listener.initAccelerometer(RuntimeEnvironment.getApplication())
        // Twenty samples at rest must not trigger, and the large gyroscope sample shows that
        // events from other sensor types do not count.
        repeat(20) { sample(Sensor.TYPE_ACCELEROMETER, 0f) }
        sample(Sensor.TYPE_GYROSCOPE, 20f)
        assertEquals(0, triggers)
        // two jumps of about 2 and 2.5 in the magnitude add up past 3, less the 10 % leak
        sample(Sensor.TYPE_ACCELEROMETER, 6.5f)
        assertEquals(0, triggers)
        sample(Sensor.TYPE_ACCELEROMETER, 10.3f)
        assertEquals(1, triggers)
    }
}
