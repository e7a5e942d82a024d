package app.spectrum

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View

/**
 * The spectrum line, its area and its peaks, drawn from x and y given from -1 to 1.
 */
class FftSurfaceView(context: Context) : View(context) {

    /** How the spectrum is drawn; changes show on the next frame. */
    inner class FftRenderer {
        var barColor = 0
        var lineColor = 0
        var peakColor = 0
        var showPeaks = true
    }

    val fftRenderer = FftRenderer()
    private var positions = FloatArray(0)
    private var values = FloatArray(0)
    private var peaks = FloatArray(0)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2f }

    fun updateData(positions: FloatArray, values: FloatArray, peaks: FloatArray) {
        this.positions = positions
        this.values = values
        this.peaks = peaks
        postInvalidate()
    }

    private fun path(ys: FloatArray, closed: Boolean) = Path().apply {
        if (closed) moveTo(0f, height.toFloat())
        for (i in positions.indices) {
            val x = (positions[i] + 1) / 2 * width
            val y = (1 - ys[i]) / 2 * height
            if (i == 0 && !closed) moveTo(x, y) else lineTo(x, y)
        }
        if (closed) lineTo(width.toFloat(), height.toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        if (positions.isEmpty()) return
        paint.style = Paint.Style.FILL
        paint.color = fftRenderer.barColor
        canvas.drawPath(path(values, true), paint)
        paint.style = Paint.Style.STROKE
        paint.color = fftRenderer.lineColor
        canvas.drawPath(path(values, false), paint)
        if (fftRenderer.showPeaks) {
            paint.color = fftRenderer.peakColor
            canvas.drawPath(path(peaks, false), paint)
        }
    }
}
