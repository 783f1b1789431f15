/*
 * Adds small view animations: a number counting up in a TextView, a staggered fade-up of a
 * container's children, and a press lift for cards. Each helper starts its animation at once and
 * keeps no state between calls. enableCardLift is also run by BrandTheme.applyToActivity on each
 * themed screen.
 */
package com.example.aqualiteapp.utils

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

/**
 * Small motion helpers: count-up numbers, staggered reveals and card lifts on press.
 */
object Motion {

    /** Animate an integer counter up to [value]. */
    fun countUp(view: TextView, value: Long, prefix: String = "", suffix: String = "") {
        // Negative values clamp to 0, so the counter never runs downward.
        val end = value.toInt().coerceAtLeast(0)
        ValueAnimator.ofInt(0, end).apply {
            duration = 650
            interpolator = FastOutSlowInInterpolator()
            // Each frame writes the prefix, the current value and the suffix. For example, a
            // suffix of " L" with value 120 ends on "120 L".
            addUpdateListener { view.text = "$prefix${it.animatedValue}$suffix" }
            start()
        }
    }

    /** Staggered fade-up for a container's direct children. */
    fun staggerIn(container: ViewGroup) {
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            // Each child is first hidden and moved 22 px down, so the animation fades it up into
            // place.
            child.alpha = 0f
            child.translationY = 22f
            child.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(35L * i.coerceAtMost(8))
                .setDuration(280)
                .setInterpolator(FastOutSlowInInterpolator())
                .start()
        }
    }

    /** Subtle lift on press for any CardView in the tree. */
    fun enableCardLift(root: View) {
        if (root is CardView) {
            // This replaces any touch listener already set on the card.
            root.setOnTouchListener { v, ev ->
                when (ev.actionMasked) {
                    MotionEvent.ACTION_DOWN -> v.animate().translationY(-6f).scaleX(1.015f).scaleY(1.015f).setDuration(110).start()
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                        v.animate().translationY(0f).scaleX(1f).scaleY(1f)
                            .setDuration(180).setInterpolator(FastOutSlowInInterpolator()).start()
                }
                // Returning false leaves the touch unconsumed, so the card's own click handling
                // still runs.
                false
            }
        }
        if (root is ViewGroup) {
            // The recursion reaches cards nested at any depth.
            for (i in 0 until root.childCount) enableCardLift(root.getChildAt(i))
        }
    }
}
