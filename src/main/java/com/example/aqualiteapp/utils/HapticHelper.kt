/*
 * Gives short haptic cues for taps, success and errors. Methods that take a View go through
 * performHapticFeedback. Methods that take a Context drive the device vibrator directly with fixed
 * timings. Branches on the API level choose the newer constants or services where they exist, and
 * error falls back to the vibrator pattern on older releases.
 */
package com.example.aqualiteapp.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.HapticFeedbackConstants
import android.view.View

object HapticHelper {
    /**
     * VibratorManager exists from API 31. Earlier releases get the vibrator straight from the
     * deprecated VIBRATOR_SERVICE.
     */
    private fun getVibrator(context: Context): Vibrator {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }

    fun lightTap(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
    }

    fun success(view: View) {
        // CONFIRM and REJECT exist only from API 30, so older releases use LONG_PRESS here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            view.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
        } else {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        }
    }

    fun error(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            view.performHapticFeedback(HapticFeedbackConstants.REJECT)
        } else {
            // Older releases have no reject constant, so the error cue is played as a vibration
            // pattern instead.
            errorBuzz(view.context)
        }
    }

    fun successClick(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    fun errorBuzz(context: Context) {
        val v = getVibrator(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The timings switch between off and on: wait 0 ms, buzz 50 ms, pause 100 ms, buzz 50
            // ms, about 200 ms in total. A repeat index of -1 plays it once.
            v.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 50, 100, 50), -1))
        } else {
            @Suppress("DEPRECATION")
            v.vibrate(longArrayOf(0, 50, 100, 50), -1)
        }
    }

    fun warningPulse(context: Context) {
        val v = getVibrator(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A 100 ms pulse at the device's default strength.
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            v.vibrate(100)
        }
    }
}
