package com.example.aqualiteapp

import android.view.ViewPropertyAnimator
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * Robolectric's clock moves on with every animation frame, so an animation whose end action starts it again
 * (MaintenanceActivity's spinning icon) never lets the main looper go idle. Under test, a view's animator runs
 * its end actions a few times only (registered in robolectric.properties).
 */
@Implements(ViewPropertyAnimator::class)
class EndActionShadow {
    @RealObject
    private lateinit var real: ViewPropertyAnimator
    private var ended = 0

    @Implementation
    protected fun withEndAction(action: Runnable): ViewPropertyAnimator =
        reflector(Original::class.java, real).withEndAction { if (ended++ < 5) action.run() }

    @ForType(ViewPropertyAnimator::class)
    interface Original {
        @Direct
        fun withEndAction(action: Runnable): ViewPropertyAnimator
    }
}
