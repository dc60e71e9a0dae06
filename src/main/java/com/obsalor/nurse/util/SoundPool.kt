package com.obsalor.nurse.util

import com.obsalor.nurse.R

/**
 * One alarm sound per kind, played through SoundPlayer. A sound repeats until it is stopped;
 * playing a kind that is already playing does nothing. Each kind keeps its stream id, 0 when it is
 * not playing.
 */
object SoundPool {
    private var warning = 0
    private var heartEx = 0
    private var breatheEx = 0
    private var call = 0
    private var sos = 0
    private var voiceSos = 0

    private fun play(current: Int, resId: Int): Int {
        if (current != 0) return current
        return SoundPlayer.playSound(resId, -1)
    }

    private fun stop(current: Int): Int {
        if (current != 0) SoundPlayer.stopSound(current)
        return 0
    }

    @Synchronized
    fun playWarning() {
        warning = play(warning, R.raw.warning)
    }

    @Synchronized
    fun playHeartEx() {
        heartEx = play(heartEx, R.raw.heart_ex)
    }

    @Synchronized
    fun playBreatheEx() {
        breatheEx = play(breatheEx, R.raw.breathe_ex)
    }

    @Synchronized
    fun playCall() {
        call = play(call, R.raw.call)
    }

    @Synchronized
    fun playSos() {
        sos = play(sos, R.raw.sos)
    }

    @Synchronized
    fun playVoiceSos() {
        voiceSos = play(voiceSos, R.raw.voice_sos)
    }

    @Synchronized
    fun stopWarning() {
        warning = stop(warning)
    }

    @Synchronized
    fun stopCall() {
        call = stop(call)
    }

    @Synchronized
    fun stopSos() {
        sos = stop(sos)
    }

    @Synchronized
    fun stopVoiceSos() {
        voiceSos = stop(voiceSos)
    }

    /**
     * Stops every kind; the heart and breathe sounds have no stop of their own and end here.
     */
    @Synchronized
    fun resetSound() {
        warning = stop(warning)
        heartEx = stop(heartEx)
        breatheEx = stop(breatheEx)
        call = stop(call)
        sos = stop(sos)
        voiceSos = stop(voiceSos)
    }

    fun getSosId(): Int = sos

    fun getWarningId(): Int = warning
}
