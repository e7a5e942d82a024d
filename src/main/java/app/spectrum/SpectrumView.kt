/*
 * Draws the spectrum's grid and peak marker with Canvas, on a view separate from the GL surface.
 * Band positions, dB lines and the peak use the same -1 to 1 coordinates as the GL data.
 * setFrequencyBands and setPeakPoint store new values and invalidate the view, and onDraw redraws
 * everything from those fields.
 */
package app.spectrum

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.solvevia.decibel.R
import settings.resolveThemeAttribute

/**
 * The grid over the spectrum: a line and a label for each band, dB lines every 20 dB from -30 to
 * 130, and the peak's point and frequency. x and y are given from -1 to 1.
 */
class SpectrumView(context: Context) : View(context) {
    var mFrequencyBands: List<Pair<Float, String>> = FrequencyBands.logarithmBands()
        private set
    var showMaxPeakHold = false
    private var peakPoint: Pair<Float, Float>? = null
    private var peakFrequency = -1f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.resolveThemeAttribute(R.attr.weakLineColor)
        textSize = resources.getDimension(R.dimen.histogramTextSize)
    }

    fun setFrequencyBands(bands: ArrayList<Pair<Float, String>>) {
        mFrequencyBands = bands
        invalidate()
    }

    fun setPeakPoint(point: Pair<Float, Float>, frequency: Float) {
        peakPoint = point
        peakFrequency = frequency
        invalidate()
    }

    /**
     * x maps -1 to the left edge and 1 to the right edge. y maps 1 to the top and -1 to the
     * bottom.
     */
    private fun x(fraction: Float) = (fraction + 1) / 2 * width
    private fun y(fraction: Float) = (1 - fraction) / 2 * height

    override fun onDraw(canvas: Canvas) {
        val n = mFrequencyBands.size
        for ((i, band) in mFrequencyBands.withIndex()) {
            // The positions FFTGraphView gives each band: half a segment in, then one segment apart.
            val px = if (i == n - 1) width.toFloat() else (0.5f + i) / (n - 1) * width
            canvas.drawLine(px, 0f, px, height.toFloat(), paint)
            canvas.drawText(band.second, px + 2, height - 4f, paint)
        }
        for (db in -30..130 step 20) {
            // Maps -30 to 130 dB onto -1 to 1. For example, -30 gives the bottom edge, 50 gives
            // the middle and 130 gives the top, for nine lines in all.
            val py = y((db + 30) / 80f - 1)
            canvas.drawLine(0f, py, width.toFloat(), py, paint)
            canvas.drawText("$db", 2f, py - 2, paint)
        }
        val point = peakPoint ?: return
        // peakFrequency starts at -1, so no marker appears until setPeakPoint passes a positive
        // frequency.
        if (peakFrequency > 0) {
            canvas.drawCircle(x(point.first), y(point.second), 6f, paint)
            canvas.drawText(String.format("%.0f Hz", peakFrequency), x(point.first) + 8, y(point.second), paint)
        }
    }
}
