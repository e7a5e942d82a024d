/*
 * Renders a partial ring gauge centered on the view's bottom edge, with a stroked arc that spans
 * from minValue to peakValue and labels and a current-value marker laid along a full circle on the
 * same bounds. reset, resetPeak and setValues each store numbers and call invalidate. onDraw then
 * rebuilds all geometry from those values and the current width and height. Both paints are built
 * once in init from theme dimensions and colors.
 */
package com.solvevia.base.ui.custom_views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.solvevia.decibel.R
import settings.resolveThemeAttribute

/**
 * Draws MIN and PEAK labels around an arc whose sweep is the gap between minValue and peakValue,
 * plus a ▲ marker for currentValue. Values are used directly as degrees.
 */
class GaugeMinMaxView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val arcPaint: Paint
    private val textPaint: Paint
    private val arcPath = Path()
    private val arcBounds = RectF()
    private val textBounds = Rect()
    private var currentValue = 0f
    private var minValue = 0f
    private var peakValue = 0f
    private lateinit var label: String

    init {
        reset()
        // After reset, peakValue is still -1, so onDraw draws nothing until setValues supplies a
        // peak at least 15 above this minimum.
        minValue = 200f
        arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = resources.getDimension(R.dimen.gaugeArcStrokeWidth)
            color = context.resolveThemeAttribute(R.attr.gaugeForeground)
        }

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isSubpixelText = true
            style = Paint.Style.FILL_AND_STROKE
            typeface = Typeface.DEFAULT
            textAlign = Paint.Align.LEFT
            isLinearText = true
            textSize = resources.getDimension(R.dimen.gaugeTextSize)
            color = context.resolveThemeAttribute(R.attr.gaugeForeground)
        }
    }

    /**
     * Min 1000 and peak -1 give a gap of -1001, which fails the test in onDraw, so the gauge stays
     * blank until new values arrive.
     */
    fun reset() {
        currentValue = 0.0f
        minValue = 1000f
        peakValue = -1f
        invalidate()
    }

    /**
     * A peak of -1 is below any minimum of 15 or more, so the gauge is hidden until setValues is
     * called.
     */
    fun resetPeak() {
        peakValue = -1f
        invalidate()
    }

    /**
     * Values are neither clamped nor ordered here; the early-return test in onDraw decides whether
     * anything is drawn.
     */
    fun setValues(currentValue: Float, minValue: Float, peakValue: Float) {
        this.currentValue = currentValue
        this.minValue = minValue
        this.peakValue = peakValue
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.TRANSPARENT)

        // Nothing is drawn unless minValue is at least 15 and the peak exceeds it by at least 15.
        if ((peakValue - minValue < 15f) ||
            (minValue < 15f)
        ) {
            return
        }

        // A value of 75 sits at the top of the arc (-90 degrees)
        val arcStart = minValue - 75f
        // Reduces to peakValue - minValue. For example, min 100 and peak 130 give arcStart 25,
        // sweep 30 and startAngle -65.
        val sweepAngle = peakValue - 75f - arcStart
        val centerX = (width / 2).toFloat()
        val centerY = height.toFloat()
        // With the center on the bottom edge and a radius of half the height, only the circle's
        // upper half is inside the view, between the vertical midpoint and the bottom.
        val radius = height.toFloat() / 2.0f

        arcBounds.set(
            centerX - radius,
            centerY - radius,
            centerX + radius,
            centerY + radius
        )
        // Canvas angles run clockwise from three o'clock, so -90 is twelve o'clock; a minValue of
        // 75 gives startAngle -90.
        val startAngle = arcStart + -90f
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint)

        // rewind clears the previous frame's circle; the text path starts 5 degrees before the
        // arc, so text at offset 0 begins slightly ahead of the arc.
        arcPath.rewind()
        arcPath.addArc(
            arcBounds,
            startAngle + -5f,
            360f
        )

        // These evaluate to -16 and 6. The negative offset lifts MIN and PEAK off the path on one
        // side, while the numeric labels sit on the other side at text height plus 16.
        val outerTextOffset = -12f / 2f - 10f
        val halfTextInset = 12f / 2f

        label = "MIN"
        textPaint.getTextBounds("MIN", 0, label.length, textBounds)
        canvas.drawTextOnPath(
            "MIN", arcPath, 0f,
            outerTextOffset, textPaint
        )

        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        label = String.format("%.1f", minValue)
        textPaint.getTextBounds(label, 0, label.length, textBounds)
        canvas.drawTextOnPath(
            label, arcPath, 0f,
            textBounds.height() + halfTextInset + 10f,
            textPaint
        )

        label = "PEAK"
        val circumference = radius.toDouble() * (2 * Math.PI)
        // Converts the sweep in degrees to arc length: radius 100 and sweep 30 give about 52.4 px.
        // Because the path starts 5 degrees early, PEAK lands 5 degrees before the arc's end.
        val peakOffsetOnPath = (sweepAngle.toDouble() * circumference / 360.0).toFloat()
        textPaint.getTextBounds("PEAK", 0, label.length, textBounds)
        canvas.drawTextOnPath(
            label, arcPath, peakOffsetOnPath,
            outerTextOffset, textPaint
        )

        label = String.format("%.1f", peakValue)
        textPaint.getTextBounds(label, 0, label.length, textBounds)
        canvas.drawTextOnPath(
            label, arcPath, peakOffsetOnPath,
            textBounds.height() + halfTextInset + 10f,
            textPaint
        )

        label = "▲"
        // Current minus min read as degrees. Current 110, min 100 and radius 100 give about 17.5
        // px.
        val currentValueOffsetOnPath = (circumference * (currentValue - minValue) / 360.0).toFloat()
        textPaint.getTextBounds("▲", 0, label.length, textBounds)
        canvas.drawTextOnPath(
            label, arcPath, currentValueOffsetOnPath,
            10f + (textBounds.height() + halfTextInset),
            textPaint
        )

        this.setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

}
