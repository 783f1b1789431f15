package com.example.aqualiteapp.utils

import android.app.Activity
import android.content.Intent
import com.example.aqualiteapp.R

/**
 * Slide transitions for forward and back navigation between Activities,
 * using the R.anim.slide_* animations.
 */
object NavTransitions {

    /** Forward navigation: slide in from the right. */
    fun start(activity: Activity, intent: Intent) {
        // overridePendingTransition applies to the transition just requested, so it must directly
        // follow startActivity or finish.
        activity.startActivity(intent)
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /** Back navigation: close this screen by sliding in from the left. */
    fun finish(activity: Activity) {
        activity.finish()
        // This is the reverse pair of start: the previous screen enters from the left while this
        // one leaves to the right.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
