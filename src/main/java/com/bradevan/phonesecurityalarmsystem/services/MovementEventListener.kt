/*
 * Listens to the default accelerometer and calls the overridable sensorActivated hook when the
 * filtered change in acceleration magnitude exceeds 3. initAccelerometer must run before any
 * events arrive, and unregisterSensor undoes it. Subclasses such as the service's anonymous
 * listener override the hook to react to movement.
 */
package com.bradevan.phonesecurityalarmsystem.services

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import com.bradevan.phonesecurityalarmsystem.utils.LogUtil

import kotlin.math.sqrt

open class MovementEventListener : SensorEventListener {
    private var sensorService: SensorManager? = null
    private var sensor: Sensor? = null

    // acceleration apparently outside normal range
    private var mAccel = 0f
    private var mAccelCurrent = 0f
    private var mAccelLast = 0f
    open fun sensorActivated() {
        LogUtil.i(LOG_TAG, "sensor is activated.")
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            val sides: FloatArray = event.values.clone()
            val xAxis = sides[0]
            val yAxis = sides[1]
            val zAxis = sides[2]
            mAccelLast = mAccelCurrent
            // This is the vector magnitude, which is about 9.81 for a phone at rest.
            mAccelCurrent = sqrt(xAxis * xAxis + yAxis * yAxis + zAxis * zAxis)
            val delta = mAccelCurrent - mAccelLast
            // Example: starting at rest with mAccel 0, a jump of the magnitude from 9.81 to 14
            // gives a delta of 4.19 and mAccel of 4.19, which is over 3 and fires. With steady
            // readings the value decays by a tenth on each sample.
            mAccel = mAccel * 0.9f + delta // perform low-cut filter
            if (mAccel > 3)
            {
                sensorActivated()
            }
        }
    }

    fun initAccelerometer(context: Context?) {
        sensorService = context?.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        if (sensorService != null) {
            sensor = sensorService!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            // Initializing accelerometer (sensors) values
            mAccel = 0.00f
            // Seeding with gravity makes the first reading at rest give a delta near 0 instead of
            // about 9.8, which would fire at once.
            mAccelCurrent = SensorManager.GRAVITY_EARTH
            mAccelLast = SensorManager.GRAVITY_EARTH
            if (sensor != null) {
                sensorService!!.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
                LogUtil.i(LOG_TAG, "Registered for TYPE_ACCELEROMETER Sensor")
            } else {
                LogUtil.e(LOG_TAG, "Sensor not found!")
            }
        }
    }

    fun unregisterSensor() {
        if (sensor != null && sensorService != null) {
            // unregisterListener(this) removes this listener from all sensors.
            sensorService!!.unregisterListener(this)
        }
    }

    companion object {
        private const val LOG_TAG = "MovementEventListener"
    }
}
