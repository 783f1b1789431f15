/*
 * A FrameLayout that blurs everything it draws, children included, on API 31 and later; on older
 * versions it draws unblurred.
 */
package com.example.aqualiteapp

import android.content.Context
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout

class GlassView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * The same radius is used horizontally and vertically.
     */
    private val blurRadius = 18f

    // Applies a blur render effect when the view is attached (API 31+).
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // RenderEffect and setRenderEffect exist only from API 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                setRenderEffect(
                    RenderEffect.createBlurEffect(
                        blurRadius,
                        blurRadius,
                        Shader.TileMode.CLAMP
                    )
                )
            } catch (_: Throwable) {
                // Failures are ignored; the view stays unblurred
            }
        }
    }
}
