// Stand-in for SeekArc (com.triggertrap:seekarc), an arc-shaped seek bar that no registry here
// serves: the widget the layouts place, drawing its progress as an arc.
package com.triggertrap.seekarc

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Draws only, ignoring touch and XML attributes; the real SeekArc can be dragged and styled.
 */
class SeekArc @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var max = 100
    var progress = 0
        set(value) {
            field = value.coerceIn(0, max)
            invalidate()
        }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8f
    }

    fun setProgressColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val inset = paint.strokeWidth
        val bounds = RectF(inset, inset, width - inset, height - inset)
        paint.alpha = 60
        canvas.drawArc(bounds, -90f, 360f, false, paint)
        paint.alpha = 255
        canvas.drawArc(bounds, -90f, 360f * progress / max.coerceAtLeast(1), false, paint)
    }
}
