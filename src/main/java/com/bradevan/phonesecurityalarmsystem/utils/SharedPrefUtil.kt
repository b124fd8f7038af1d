package com.bradevan.phonesecurityalarmsystem.utils

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

/*
This class is all around Preferences Util. Also I include several parameters of type String
to be fetched throught the whole app without mistakes in later implementations. So if a variable name
is wrong in the preference xml the compiler will warn that it does not exist.
 */
class SharedPrefUtil(appContext: Context) {

    companion object {
        /**
         * These keys must match the keys in the preference XML, or the reads below fall back to
         * their defaults.
         */
        const val ACCELERATOR_PREF = "switch_preference_accelerator"
        const val ALERT_LOOP_TIMES_PREF = "sound_loop_preference_new"
        const val SEEK_BAR_VALUE_PREF = "seekbar_pref"
        const val SECRET_PASSWORD_PREF = "secretPasswordPref"
        const val SCREEN_ON_OFF_PREF = "switch_preference_screenOnOff"
        const val CAMERA_RECORDING_LENGTH_PREF = "recording_length_pref_key"
        const val ACTION_DESCRIPTION_PREF = "descriptionPref"
        /**
         * The stored key is "recordOnPref", whatever this constant is called.
         */
        private const val IS_PREMIUM_PREF = "recordOnPref"
        private const val SECRET_PASSWORD_DEFAULT_VALUE = "123456"
    }

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)

    fun isRemoteActionEnabled(remoteAction: String): Boolean = prefs.getBoolean(remoteAction, false)

    //Returns true if the user has paid for using premium features.
    fun isPremiumUser(): Boolean = prefs.getBoolean(IS_PREMIUM_PREF, false)

    fun storeIsPremium(isPremium: Boolean) = prefs.edit().putBoolean(IS_PREMIUM_PREF, isPremium).apply()

    /**
     * Returns the default when no password has been stored.
     */
    fun secretPassword() = prefs.getString(SECRET_PASSWORD_PREF, SECRET_PASSWORD_DEFAULT_VALUE)

    fun getSeekBarValue() = prefs.getInt(SEEK_BAR_VALUE_PREF, 100)

    fun storeSeekBarValue(value: Int) = prefs.edit().putInt(SEEK_BAR_VALUE_PREF, value).apply()

    /**
     * The value is stored as a String. If it is not a whole number, toInt throws.
     */
    fun getAlertLoopTimes() = (prefs.getString(ALERT_LOOP_TIMES_PREF, "5"))?.toInt() ?: 5

    fun isScreenListenerPrefActivated() = prefs.getBoolean(SCREEN_ON_OFF_PREF, true)

    fun isAcceleratorPrefActivated() = prefs.getBoolean(ACCELERATOR_PREF, true)

    /**
     * Also stored as a String. If it is not a whole number, toLong throws.
     */
    fun getVideoRecordingLength() = (prefs.getString(CAMERA_RECORDING_LENGTH_PREF, "60000"))?.toLong() ?: 60000L
}
