/*
 * Collects every finger stroke into one shared Path. onTouchEvent extends the path, onDraw paints
 * it on screen, and toBitmap redraws it onto a new bitmap the size of the view. The empty flag is
 * cleared on the first touch down and set again by clear, and it alone decides whether export
 * yields null.
 */
package com.example.aqualiteapp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent
import android.view.View

/**
 * Minimal signature pad. Draw with a finger on the white canvas; [clear] resets;
 * toBitmap() exports what's been drawn, or null when nothing has been drawn.
 */
internal class SignaturePadView(context: Context) : View(context) {
    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK; style = Paint.Style.STROKE; strokeWidth = 6f
        strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND
    }
    /**
     * Cleared on ACTION_DOWN, so a single tap with no movement already counts as drawn.
     */
    private var empty = true

    init { setBackgroundColor(Color.WHITE) }

    fun clear() { path.reset(); empty = true; invalidate() }

    fun toBitmap(): Bitmap? {
        // Before layout, width and height are 0, so export also returns null then.
        if (empty || width <= 0 || height <= 0) return null
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        // A new ARGB_8888 bitmap starts transparent, and the view's white background is not part
        // of it, so white is filled in first.
        c.drawColor(Color.WHITE)
        c.drawPath(path, paint)
        return bmp
    }

    override fun onDraw(canvas: Canvas) { super.onDraw(canvas); canvas.drawPath(path, paint) }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x; val y = event.y
        when (event.action) {
            // Returning true on DOWN is what makes the view receive the later MOVE and UP events
            // of the same gesture.
            MotionEvent.ACTION_DOWN -> { path.moveTo(x, y); empty = false; return true }
            // Each move point joins the previous one with a straight segment, and invalidate
            // triggers onDraw to show it.
            MotionEvent.ACTION_MOVE -> { path.lineTo(x, y); invalidate(); return true }
            MotionEvent.ACTION_UP -> { invalidate(); return true }
        }
        return super.onTouchEvent(event)
    }
}
