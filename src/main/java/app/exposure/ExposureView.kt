/*
 * Draws exposure bars on a plain Canvas. setDoseScales stores a list and invalidates the view.
 * onDraw then paints one rectangle per scale at full height, each starting where the previous one
 * ended, in the colour resolved from the scale's theme attribute.
 */
package app.exposure

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import settings.resolveThemeAttribute

/**
 * A bar for one exposure range: each dose scale fills it, in its colour, up to its share of the
 * allowed time.
 */
class ExposureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /** Seconds allowed at this range's level. */
    var maxExposureDuration = 0
    private var doseScales: List<ExposureDoseScale> = emptyList()
    private val paint = Paint()

    fun setDoseScales(doseScales: List<ExposureDoseScale>) {
        this.doseScales = doseScales
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The first rectangle starts at the left edge, and each later one begins at the previous
        // end.
        var start = 0f
        for (scale in doseScales) {
            // The percent is clamped to 0 to 100, so a dose over the allowance fills the bar
            // without overflowing it. For example, 75 on a 200-pixel bar ends at 150.
            val end = width * scale.exposedPercent.coerceIn(0f, 100f) / 100
            paint.color = context.resolveThemeAttribute(scale.colorResId)
            canvas.drawRect(start, 0f, end, height.toFloat(), paint)
            start = end
        }
    }
}
