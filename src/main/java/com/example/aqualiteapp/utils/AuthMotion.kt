/*
 * Fades a view in while sliding it up into place over 420 ms, easing out.
 */
package com.example.aqualiteapp.utils

import android.view.View
import android.view.animation.DecelerateInterpolator

object AuthMotion {
    fun enter(content: View) {
        // This is 18 dp in pixels. At density 2.0 it is 36 px.
        val distance = 18f * content.resources.displayMetrics.density
        content.alpha = 0f
        content.translationY = distance
        content.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(420)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }
}
