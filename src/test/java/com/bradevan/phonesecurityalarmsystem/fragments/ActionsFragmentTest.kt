package com.bradevan.phonesecurityalarmsystem.fragments

import android.Manifest
import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.provider.Settings
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.bradevan.phonesecurityalarmsystem.R
import com.bradevan.phonesecurityalarmsystem.enums.RemoteActionCommand
import com.bradevan.phonesecurityalarmsystem.ui.ChooseActionActivity
import com.bradevan.phonesecurityalarmsystem.utils.AppSignatureHelper
import com.bradevan.phonesecurityalarmsystem.utils.DeviceAdminHelper
import com.bradevan.phonesecurityalarmsystem.utils.SharedPrefUtil
import com.bradevan.phonesecurityalarmsystem.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ActionsFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    init { // a device signs every app; Robolectric's package has no signature of its own
        @Suppress("DEPRECATION")
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("308201dd30820146020101"))
    }

    private val activity = Robolectric.buildActivity(ChooseActionActivity::class.java).setup().get()
    private val fragment = activity.supportFragmentManager.findFragmentById(android.R.id.content) as ActionsFragment

    private fun switch(key: String) = fragment.findPreference<SwitchPreference>(key)!!

    @Test
    fun showsTheSecretCodeAndTheRecordingFolder() {
        val summary = fragment.findPreference<Preference>(SharedPrefUtil.ACTION_DESCRIPTION_PREF)!!.summary.toString()
        val code = AppSignatureHelper.getAppSignatures(app)!!
        assertEquals(11, code.length)
        assertTrue(summary, summary.contains("Secret code is: $code"))
        assertTrue(summary, summary.contains(Utils.getOutputDirectory(app, "alsysVideoDirectory")!!.path))
    }

    @Test
    fun alertNeedsTheOverlayPermissionAndAsksForIt() {
        val alert = switch(RemoteActionCommand.ALSYS_ALERT_COMMAND)
        assertFalse(alert.callChangeListener(true))
        assertEquals(app.getString(R.string.permissions_denied), ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowSettings.setCanDrawOverlays(true)
        assertTrue(alert.callChangeListener(true))
    }

    @Test
    fun lockNeedsAnActiveDeviceAdminAndOpensTheSystemScreenForIt() {
        val lock = switch(RemoteActionCommand.ALSYS_LOCK_COMMAND)
        assertFalse(lock.callChangeListener(true))
        assertEquals(Manifest.permission.WAKE_LOCK, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])

        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK, Manifest.permission.DISABLE_KEYGUARD)
        assertFalse(lock.callChangeListener(true))
        val admin = ComponentName(app, DeviceAdminHelper.MyDeviceAdminReceiver::class.java)
        val addAdmin = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, addAdmin.action)
        @Suppress("DEPRECATION")
        assertEquals(admin, addAdmin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN))
        val receiver = app.packageManager.getReceiverInfo(admin, PackageManager.GET_META_DATA)
        assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, receiver.permission)
        assertEquals(R.xml.device_admin, receiver.metaData.getInt(DeviceAdminReceiver.DEVICE_ADMIN_META_DATA))

        shadowOf(app.getSystemService(DevicePolicyManager::class.java)).setActiveAdmin(admin)
        assertTrue(lock.callChangeListener(true))
    }

    @Test
    fun recordNeedsPremiumAndTheCameraPermission() {
        val record = switch(RemoteActionCommand.ALSYS_RECORD_COMMAND)
        assertFalse(record.callChangeListener(true))
        val premiumDialog = ShadowDialog.getLatestDialog()
        assertTrue(premiumDialog.isShowing)

        SharedPrefUtil(app).storeIsPremium(true)
        assertFalse(record.callChangeListener(true))
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        assertTrue(record.callChangeListener(true))
    }
}
