package com.bradevan.phonesecurityalarmsystem.camera

import android.Manifest
import android.hardware.camera2.CameraManager
import android.media.MediaRecorder
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.bradevan.phonesecurityalarmsystem.R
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
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaRecorder
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    @Test
    fun recordsForTheSetLengthIntoTheRecordingFolder() {
        shadowOf(app.getSystemService(CameraManager::class.java))
            .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        prefs.edit().putString("recording_length_pref_key", "30000").commit()
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(Camera2VideoFragment.mIsRecordingVideo)
        val fragment = activity.supportFragmentManager.findFragmentById(android.R.id.content)!!
        val recorder = Camera2VideoFragment::class.java.getDeclaredField("mMediaRecorder")
            .apply { isAccessible = true }.get(fragment) as MediaRecorder
        val shadowRecorder = shadowOf(recorder)
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.state)
        assertEquals(MediaRecorder.AudioSource.MIC, shadowRecorder.audioSource)
        assertEquals(Utils.getOutputDirectory(app, "alsysVideoDirectory"), File(shadowRecorder.outputPath).parentFile)

        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS)
        assertTrue(Camera2VideoFragment.mIsRecordingVideo)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(Camera2VideoFragment.mIsRecordingVideo)
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.state)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withNoCameraItClosesWithoutRecording() {
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        assertFalse(Camera2VideoFragment.mIsRecordingVideo)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cameraSettingsShowPermissionAndPremiumAndAskForThem() {
        prefs.edit().putBoolean("recordOnPref", true).commit()
        val controller = Robolectric.buildActivity(CameraPreference::class.java).setup()
        val activity = controller.get()
        ShadowLooper.idleMainLooper()
        // the old billing service's stand-in answers that nothing is owned
        assertFalse(prefs.getBoolean("recordOnPref", true))
        controller.pause().resume()
        val perm = activity.findViewById<ImageView>(R.id.cameraPerm)
        assertEquals(R.drawable.ic_videocam_off_black_24dp, shadowOf(perm.background).createdFromResId)
        assertEquals(R.drawable.ic_star_half_black_24dp,
            shadowOf(activity.findViewById<ImageView>(R.id.cameraPurchase).background).createdFromResId)
        perm.performClick()
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        activity.findViewById<ImageView>(R.id.cameraPurchase).performClick()
        assertFalse(prefs.getBoolean("recordOnPref", false))

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.content) as CameraPreference.MyPreferenceFragment
        fragment.findPreference<androidx.preference.Preference>("premium_btn_onclick")!!.performClick()
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }
}
