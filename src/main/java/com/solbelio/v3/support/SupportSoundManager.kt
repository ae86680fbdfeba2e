/*
 * Keeps one process-wide ToneGenerator on the notification stream at volume 40 on the 0–100 scale.
 * init must run before the play methods make any sound, because each of them does nothing while
 * the generator is null. Every call swallows exceptions, so sound or vibration failures never
 * reach the caller. release frees the generator and clears the flag so a later init can create a
 * new one.
 */
package com.solbelio.v3.support

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/**
 * Manages in-app sound effects for the Support Center using ToneGenerator.
 */
object SupportSoundManager {

    private var toneGenerator: ToneGenerator? = null
    private var isInitialized = false

    fun init() {
        // Guard so that repeated init calls do not create extra generators.
        if (!isInitialized) {
            try {
                toneGenerator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 40)
                // Set only after the constructor succeeds, so if creation throws, a later init
                // tries again.
                isInitialized = true
            } catch (_: Exception) {}
        }
    }

    /** Message sent */
    fun playMessageSent() {
        try {
            // Tone durations throughout are in milliseconds, so this acknowledgement lasts 60 ms.
            toneGenerator?.startTone(ToneGenerator.TONE_PROP_ACK, 60)
        } catch (_: Exception) {}
    }

    /** Message received */
    fun playMessageReceived() {
        try {
            toneGenerator?.startTone(ToneGenerator.TONE_PROP_BEEP, 80)
        } catch (_: Exception) {}
    }

    /** Tone + light haptic — recording started */
    fun playRecordingStart(context: Context) {
        try {
            toneGenerator?.startTone(ToneGenerator.TONE_CDMA_PIP, 100)
            // Vibration shares the tone's try block, so if starting the tone throws, the vibration
            // is skipped.
            vibrateLight(context)
        } catch (_: Exception) {}
    }

    /** Recording stopped */
    fun playRecordingStop() {
        try {
            toneGenerator?.startTone(ToneGenerator.TONE_PROP_ACK, 80)
        } catch (_: Exception) {}
    }

    private fun vibrateLight(context: Context) {
        try {
            // API 31 and up goes through VibratorManager, API 26–30 uses VibrationEffect on
            // Vibrator, and older devices use the plain millisecond overload; each path gives a 30
            // ms pulse.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vm = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                vm.defaultVibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    @Suppress("DEPRECATION")
                    v.vibrate(30L)
                }
            }
        } catch (_: Exception) {}
    }

    fun release() {
        try {
            toneGenerator?.release()
            // Nulling it turns every play method back into a no-op until init runs again.
            toneGenerator = null
            isInitialized = false
        } catch (_: Exception) {}
    }
}
