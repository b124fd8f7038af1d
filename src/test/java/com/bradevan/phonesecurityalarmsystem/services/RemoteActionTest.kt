/*
 * Tests the remote actions that the app runs on an SMS or a phone call, under Robolectric. SMS
 * tests broadcast SmsRetriever's retrieved action with a status and the message text. Call tests
 * set the shadow call state and broadcast a phone-state change. Both idle the main looper so the
 * receivers run before any check. The tests cover that a command runs only when its preference
 * switch is on, that recording also needs recordOnPref, the lock path with and without an existing
 * screen lock, and the PopupActivity.isActive guard against a second popup.
 */
package com.bradevan.phonesecurityalarmsystem.services

import android.Manifest
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.telephony.TelephonyManager
import androidx.preference.PreferenceManager
import com.bradevan.phonesecurityalarmsystem.camera.CameraActivity
import com.bradevan.phonesecurityalarmsystem.enums.RemoteActionCommand
import com.bradevan.phonesecurityalarmsystem.ui.PopupActivity
import com.bradevan.phonesecurityalarmsystem.utils.Constants
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RemoteActionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * These shadows are kept so that tests can set the keyguard's secure and locked state and read
     * the last password set through the device policy manager.
     */
    private val keyguard = shadowOf(app.getSystemService(KeyguardManager::class.java))
    private val policyManager = shadowOf(app.getSystemService(DevicePolicyManager::class.java))

    @Before
    fun noPopupUp() {
        // isActive is static and would carry over from an earlier test, so it is reset before each
        // one; READ_PHONE_STATE is granted here for the call tests.
        PopupActivity.isActive = false
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * status defaults to SUCCESS, and passing another code tests a retrieval that did not succeed.
     */
    private fun sms(message: String, status: Int = CommonStatusCodes.SUCCESS) {
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(status))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message))
        ShadowLooper.idleMainLooper()
    }

    /**
     * Each state is set and broadcast on its own, so RINGING then IDLE reaches the app as two
     * separate changes.
     */
    private fun call(vararg states: Int) {
        for (state in states) {
            shadowOf(app.getSystemService(TelephonyManager::class.java)).setCallState(state)
            app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
            ShadowLooper.idleMainLooper()
        }
    }

    /**
     * Takes the next recorded activity start off the shadow's list, or gives null when nothing has
     * started since the last read.
     */
    private fun started() = shadowOf(app).nextStartedActivity?.component?.className

    /**
     * Each command string is also its preference key, so a true boolean under that name switches
     * the command on.
     */
    private fun switchOn(command: String) = prefs.edit().putBoolean(command, true).commit()

    @Test
    fun smsWithAnEnabledCommandRunsIt() {
        switchOn(RemoteActionCommand.ALSYS_ALERT_COMMAND)
        sms("actionAlert AbCdEfGhIjK")
        assertEquals(PopupActivity::class.java.name, started())
    }

    @Test
    fun smsWithADisabledOrUnknownCommandOrAFailedRetrievalDoesNothing() {
        // The first SMS arrives while the alert switch is still off. After the switch is on, an
        // unknown command and a TIMEOUT status must each start nothing too.
        sms("actionAlert AbCdEfGhIjK")
        switchOn(RemoteActionCommand.ALSYS_ALERT_COMMAND)
        sms("actionWipe AbCdEfGhIjK")
        sms("actionAlert AbCdEfGhIjK", CommonStatusCodes.TIMEOUT)
        assertNull(started())
    }

    @Test
    fun smsRecordStartsTheCameraForPremiumUsersOnly() {
        switchOn(RemoteActionCommand.ALSYS_RECORD_COMMAND)
        // With the switch on but recordOnPref not set, the record command starts nothing.
        sms("actionRecord")
        assertNull(started())
        prefs.edit().putBoolean("recordOnPref", true).commit()
        sms("actionRecord")
        assertEquals(CameraActivity::class.java.name, started())
    }

    @Test
    fun smsLockLocksAnInsecurePhoneWithTheAppPin() {
        switchOn(RemoteActionCommand.ALSYS_LOCK_COMMAND)
        // On a phone without a secure lock, the lock command sets the app PIN from
        // secretPasswordPref as the device password, locks the phone and posts one notification on
        // the phone-lock channel.
        prefs.edit().putString("secretPasswordPref", "246810").commit()
        keyguard.setIsDeviceSecure(false)
        sms("actionLock")
        assertEquals("246810", policyManager.lastSetPassword)
        assertTrue(app.getSystemService(KeyguardManager::class.java).isDeviceLocked)
        val sticky = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(Constants.NOTIFICATION_CHANNEL_ID_PHONE_LOCK, sticky.channelId)
    }

    @Test
    fun lockOnASecurePhoneKeepsItsPinAndSkipsAnAlreadyLockedOne() {
        keyguard.setIsDeviceSecure(true)
        keyguard.setIsDeviceLocked(true)
        // fireSelectedAction is called directly, without any SMS or call. The first call finds the
        // phone already locked, so no notification is posted. The second finds a secure phone that
        // is unlocked: it locks the phone without setting a password and posts one notification.
        PhoneCallListener().fireSelectedAction(RemoteActionCommand.ALSYS_LOCK_COMMAND, app)
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        keyguard.setIsDeviceLocked(false)
        PhoneCallListener().fireSelectedAction(RemoteActionCommand.ALSYS_LOCK_COMMAND, app)
        assertTrue(app.getSystemService(KeyguardManager::class.java).isDeviceLocked)
        assertNull(policyManager.lastSetPassword)
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
    }

    @Test
    fun aCallThatRangAndEndedRunsTheSwitchedOnAction() {
        switchOn(RemoteActionCommand.ALSYS_ALERT_COMMAND)
        // Ringing alone starts nothing; the action fires on the return to IDLE after the ring.
        call(TelephonyManager.CALL_STATE_RINGING)
        assertNull(started())
        call(TelephonyManager.CALL_STATE_IDLE)
        assertEquals(PopupActivity::class.java.name, started())
    }

    @Test
    fun aCallWithNoActionOnOrThatNeverRangDoesNothing() {
        // The first call rings while the switch is off. The second call goes OFFHOOK with no ring,
        // so it starts nothing even with the switch on.
        call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE)
        switchOn(RemoteActionCommand.ALSYS_ALERT_COMMAND)
        call(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE)
        assertNull(started())
    }

    @Test
    fun anAlertDoesNotOpenASecondPopup() {
        switchOn(RemoteActionCommand.ALSYS_ALERT_COMMAND)
        // With isActive true, the alert is skipped instead of opening a second PopupActivity.
        PopupActivity.isActive = true
        call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE)
        assertNull(started())
    }
}
