package com.obsalor.nurse.util

import android.content.Context
import android.media.AudioAttributes
import com.obsalor.nurse.R

/**
 * Plays the app's raw sounds through one android.media.SoundPool. NurseApp calls init once (from
 * Lollipop on); until then playSound plays nothing and returns 0.
 */
class SoundPlayer {
    // The Android pool, named in full because this package has its own SoundPool object.
    @Volatile
    private var pool: android.media.SoundPool? = null

    // raw resource id -> sound id inside the pool
    private val sounds = HashMap<Int, Int>()

    fun init(context: Context) {
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        val p = android.media.SoundPool.Builder()
            .setMaxStreams(RAWS.size)
            .setAudioAttributes(attributes)
            .build()
        // Loading is asynchronous; a sound played before it has loaded gets stream id 0.
        for (resId in RAWS) {
            sounds[resId] = p.load(context, resId, 1)
        }
        pool = p
    }

    /**
     * loop: 0 plays once, -1 repeats until stopped. Returns the stream id, 0 when nothing plays.
     */
    fun play(resId: Int, loop: Int): Int {
        val p = pool ?: return 0
        val soundId = sounds[resId] ?: return 0
        return p.play(soundId, 1f, 1f, 1, loop, 1f)
    }

    fun stop(streamId: Int) {
        if (streamId == 0) return
        pool?.stop(streamId)
    }

    companion object {
        val instance = SoundPlayer()

        private val RAWS = intArrayOf(
            R.raw.destory,
            R.raw.network_ok,
            R.raw.network_failed,
            R.raw.warning,
            R.raw.heart_ex,
            R.raw.breathe_ex,
            R.raw.call,
            R.raw.sos,
            R.raw.voice_sos
        )

        fun playSound(resId: Int, loop: Int): Int = instance.play(resId, loop)

        fun stopSound(streamId: Int) {
            instance.stop(streamId)
        }
    }
}
