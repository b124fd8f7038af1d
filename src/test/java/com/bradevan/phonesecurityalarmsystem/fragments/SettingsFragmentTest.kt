/*
 * Starts SettingActivity under Robolectric and takes the SettingsFragment it hosts in the content
 * container. It checks that the fragment holds a preference for each of six SharedPrefUtil keys.
 * It then passes a five-character value and a six-character value to the PIN preference's change
 * listener, and reads the latest toast after each.
 */
package com.bradevan.phonesecurityalarmsystem.fragments

import androidx.preference.EditTextPreference
import androidx.preference.Preference
import com.bradevan.phonesecurityalarmsystem.settings.SettingActivity
import com.bradevan.phonesecurityalarmsystem.utils.SharedPrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    @Test
    fun holdsEveryKeyTheAppReadsAndRefusesAPinThatIsNotSixLong() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // A missing fragment, or a fragment of another type, in android.R.id.content makes this
        // cast throw.
        val fragment = activity.supportFragmentManager.findFragmentById(android.R.id.content) as SettingsFragment
        for (key in listOf(
            SharedPrefUtil.ACCELERATOR_PREF, SharedPrefUtil.SCREEN_ON_OFF_PREF, SharedPrefUtil.ALERT_LOOP_TIMES_PREF,
            SharedPrefUtil.SEEK_BAR_VALUE_PREF, SharedPrefUtil.CAMERA_RECORDING_LENGTH_PREF, SharedPrefUtil.SECRET_PASSWORD_PREF
        )) {
            // The key itself is the failure message, so a failure names the missing preference.
            assertNotNull(key, fragment.findPreference<Preference>(key))
        }
        val pin = fragment.findPreference<EditTextPreference>(SharedPrefUtil.SECRET_PASSWORD_PREF)!!
        // callChangeListener returns the listener's verdict, so false means the five-character
        // value is refused.
        assertFalse(pin.callChangeListener("12345"))
        assertEquals("Your PIN must be 6 characters long", ShadowToast.getTextOfLatestToast())
        assertTrue(pin.callChangeListener("654321"))
        assertEquals("Password set successfully", ShadowToast.getTextOfLatestToast())
    }
}
