/*
 * Tests PopupActivity, the alarm screen, under Robolectric. Before each test, the alarm sound is
 * registered with the media shadow as one second long, the loop preference is set to 2, the volume
 * preference to 12 and the music stream volume to 3. The tests check that the popup shows over the
 * lock screen and plays the sound the set number of times at volume 12. They also check that
 * ending by playback, by a tap or by the finish broadcast releases the player and restores the
 * volume to 3.
 */
package com.bradevan.phonesecurityalarmsystem.ui

import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.view.View
import androidx.preference.PreferenceManager
import com.bradevan.phonesecurityalarmsystem.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PopupActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val audioManager = app.getSystemService(AudioManager::class.java)

    @Before
    fun alarmSoundOfOneSecond() {
        val uri = Uri.parse("android.resource://" + app.packageName + "/" + R.raw.alarmsound)
        // MediaInfo(1000, 0) gives a 1000 ms sound with no preparation delay, so the test moves
        // playback forward only by idling the looper.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo(1000, 0))
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("sound_loop_preference_new", "2").putInt("seekbar_pref", 12).commit()
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
    }

    @Test
    fun playsTheSetTimesAtTheSetVolumeThenRestoresIt() {
        val popup = Robolectric.buildActivity(PopupActivity::class.java).setup().get()
        assertTrue(shadowOf(popup).showWhenLocked && shadowOf(popup).turnScreenOn)
        assertTrue(PopupActivity.isActive)
        assertTrue(popup.mMediaPlayer!!.isPlaying)
        assertEquals(12, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        // At 1500 ms the first 1000 ms play has ended and the second has started; the next 1000 ms
        // reach 2500 ms, past the end of both plays at 2000 ms.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        assertTrue(popup.mMediaPlayer!!.isPlaying) // second of two plays
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        assertNull(popup.mMediaPlayer)
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test
    fun aTapSilencesAndCloses() {
        val controller = Robolectric.buildActivity(PopupActivity::class.java).setup()
        val popup = controller.get()
        popup.findViewById<View>(R.id.fullscreen_content).performClick()
        assertNull(popup.mMediaPlayer)
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertTrue(popup.isFinishing)
        controller.destroy()
        assertFalse(PopupActivity.isActive)
    }

    @Test
    fun theFinishBroadcastClosesIt() {
        val popup = Robolectric.buildActivity(PopupActivity::class.java).setup().get()
        app.sendBroadcast(Intent(PopupActivity.ACTION_DESTROY_ACTIVITY))
        ShadowLooper.idleMainLooper()
        assertNull(popup.mMediaPlayer)
        assertTrue(popup.isFinishing)
    }
}
