/*
 * Shows a full-screen alarm popup over the lock screen and plays a bundled alarm sound at a stored
 * volume, replaying it a stored number of times. onCreate wakes the screen, registers a receiver
 * for a finish broadcast, saves the current music volume, raises it and prepares the MediaPlayer;
 * onPrepared then starts playback. Every exit path (screen tap, finish broadcast, last replay,
 * onDestroy) goes through stopAudio, which releases the player and writes the saved volume back.
 */
package com.bradevan.phonesecurityalarmsystem.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bradevan.phonesecurityalarmsystem.R
import com.bradevan.phonesecurityalarmsystem.utils.LogUtil
import com.bradevan.phonesecurityalarmsystem.utils.SharedPrefUtil
import com.bradevan.phonesecurityalarmsystem.utils.Utils

class PopupActivity : AppCompatActivity(),
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    companion object {
        private const val TAG = "PopupActivity"
        /**
         * Action of the broadcast that closes this popup; the receiver registered in onCreate
         * filters on exactly this string.
         */
        const val ACTION_DESTROY_ACTIVITY = "finish_popup_activity"
        /**
         * True from onCreate to onDestroy, so a remote alert does not open a second popup.
         */
        @JvmField
        var isActive = false
    }

    var mMediaPlayer: MediaPlayer? = null
    private var mReceiver: BroadcastReceiver? = null
    var mAudioManager: AudioManager? = null
    /**
     * Holds the music stream volume read in onCreate before it is raised; stopAudio restores it.
     */
    private var originalVolume = 4
    /**
     * Set in onCreate before the player is built, because the completion listener reads it again
     * on each replay.
     */
    lateinit var prefUtil: SharedPrefUtil

    override fun onDestroy() {
        super.onDestroy()
        // Cleared here so a later alert can open a popup again.
        isActive = false
        stopAudio()
        mReceiver?.let { unregisterReceiver(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isActive = true
        Utils.showWhenLockedAndTurnScreenOn(this)
        setContentView(R.layout.activity_popup)

        LogUtil.d(TAG, "PopupActivity: onCreate: ")
        supportActionBar?.hide()
        // Registered before playback starts, so a finish broadcast at any later point stops the
        // audio.
        broadCastFinishActivity()

        val mediaUri = Uri.parse("android.resource://" + packageName + "/" + R.raw.alarmsound)

        mAudioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        prefUtil = SharedPrefUtil(applicationContext)
        val loopTimes = prefUtil.getAlertLoopTimes()
        mAudioManager?.let {
            Log.d(TAG, "mAudioManager Working")
            originalVolume = it.getStreamVolume(AudioManager.STREAM_MUSIC)
            // mMediaPlayer is still null at this point, so this call only writes back the volume
            // just read.
            stopAudio()
            // Sets the music stream index to the stored seek bar value (100 when none is stored);
            // flag 0 shows no volume UI.
            it.setStreamVolume(AudioManager.STREAM_MUSIC, prefUtil.getSeekBarValue(), 0)
        }

        mMediaPlayer = MediaPlayer()
        try {
            mMediaPlayer?.apply {
                setDataSource(this@PopupActivity, mediaUri)
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                // Installed before preparation, so it is in place for the first completion.
                loopTimes(this, loopTimes)
                setOnPreparedListener(this@PopupActivity)
                setOnErrorListener(this@PopupActivity)
                setWakeMode(applicationContext, PowerManager.PARTIAL_WAKE_LOCK)
                // prepare() blocks until the resource is ready; playback itself begins in
                // onPrepared.
                if (!isPlaying) { prepare() }
            }
        } catch (e: Exception) {
            // After a setup failure the popup stays open and silent with a toast; the player
            // object is left for stopAudio to release.
            LogUtil.e(TAG, "Media player error: $e")
            Toast.makeText(this, "Cant Find Alert Ringtone", Toast.LENGTH_SHORT).show()
        }

        findViewById<View>(R.id.fullscreen_content).setOnClickListener {
            stopAudio()
            // finishAndRemoveTask also drops the popup's task from the recents list.
            finishAndRemoveTask()
        }
    }

    private fun broadCastFinishActivity() {
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action != null && intent.action == ACTION_DESTROY_ACTIVITY) {
                    stopAudio()
                    finishAndRemoveTask()
                }
            }
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from within this app.
        ContextCompat.registerReceiver(
            this,
            mReceiver,
            IntentFilter(ACTION_DESTROY_ACTIVITY),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Can run more than once: after the first release mMediaPlayer is null, so later calls only
     * restore the volume.
     */
    fun stopAudio() {
        mMediaPlayer?.let {
            try {
                if (it.isPlaying) {
                    // If stop throws, release is skipped and mMediaPlayer keeps its value.
                    it.stop()
                }
                it.release()
                mMediaPlayer = null
            } catch (e: IllegalStateException) {
                LogUtil.e(TAG, "PopupActivity: stopAudio: $e")
            }
        }
        mAudioManager?.let {
            try {
                it.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0)
                LogUtil.d(TAG, "mAudioManager set to original volume")
            } catch (e: Exception) {
                LogUtil.e(TAG, "PopupActivity: stopAudio: mAudioManager: $e")
            }
        }
    }

    private fun loopTimes(mediaPlayer: MediaPlayer, loopTimes: Int) {
        mediaPlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            // count is the number of plays already done; with loopTimes 5, completions at count 1
            // to 4 each bump it and restart, and the fifth completion sees 5 and calls stopAudio,
            // so the sound plays 5 times. A loopTimes of 1 or less stops after the first play.
            var count = 1
            override fun onCompletion(mediaPlayer: MediaPlayer) {
                if (count < loopTimes) {
                    count++
                    // SET SEEKBAR VALUE AS AUDIO RESTARTS.
                    mAudioManager?.let {
                        // The stored volume is reapplied on each replay, overriding any volume
                        // change made while the alarm sounds.
                        it.setStreamVolume(AudioManager.STREAM_MUSIC, prefUtil.getSeekBarValue(), 0)
                    }
                    mediaPlayer.start()
                } else {
                    stopAudio()
                }
            }
        })
    }

    override fun onPrepared(mediaPlayer: MediaPlayer) {
        mediaPlayer.start()
        if (mediaPlayer.isPlaying) {LogUtil.d(TAG, "Mediaplayer started")}
    }

    override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        Toast.makeText(this, "Media player encountered an error", Toast.LENGTH_SHORT).show()
        // Returning false marks the error as unhandled, so MediaPlayer then calls the completion
        // listener, which counts it as one play.
        return false
    }
}
