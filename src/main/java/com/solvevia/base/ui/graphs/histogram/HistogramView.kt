package com.solvevia.base.ui.graphs.histogram

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.audio.ResponseTimeReading
import com.pixplicity.easyprefs.library.Prefs
import com.solvevia.decibel.R
import settings.GraphStyle
import settings.TimeWeighting
import settings.ViewDetail
import settings.WeightingCurve
import settings.mapRange
import com.solvevia.base.utilities.intLiveData
import settings.resolveThemeAttribute
import levels.ChartLevels

// ----------------------------------------------------------------------------
// HISTOGRAM VIEW
// ----------------------------------------------------------------------------
class HistogramView : View {

    private val maxPoints: Int
    /**
     * Each entry is (time, decibels, theme attribute id used to color the dot).
     */
    private val points: MutableList<Triple<Float, Float, Int>>
    private var totalDuration: Float = 0.0f
    private var isAddingPoint: Boolean = false

    var displayMode: ViewDetail = ViewDetail.Detailed
        set(value) {
            field = value
            // Detailed mode gets the rounded rectangle; other modes get a transparent box.
            background =
                ContextCompat.getDrawable(context,
                    if (displayMode == ViewDetail.Detailed) R.drawable.rectangle_rounded
                    else R.drawable.transparent_box)
            invalidate()
        }

    // Color used to draw grid lines.
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = context.resolveThemeAttribute(R.attr.strongColor)
        alpha = 96
        strokeWidth = 1f
    }

    // Color used to draw lines between points.
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL_AND_STROKE
        color = context.resolveThemeAttribute(R.attr.weakLineColor)
        alpha = 255
        strokeWidth = 1f
    }

    // Color used to draw points.
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = context.resolveThemeAttribute(R.attr.primaryColor)
    }

    /// Color used to draw labels.
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isSubpixelText = true
        textAlign = Paint.Align.LEFT
        typeface = Typeface.DEFAULT
        textSize = resources.getDimension(R.dimen.histogramTextSize)
        color = context.resolveThemeAttribute(R.attr.strongColor)
        alpha = 128
    }

    // Bounds used to determine the size of the label text.
    private var textBounds: Rect = Rect()

    // String used for decibel (Y) axis units.
    private var unitLabel: String = "dB"

    // Line type to draw.
    private var plotType: GraphStyle = GraphStyle.LinesAndDots

    /**
     * Subclass constructor for use from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.points = mutableListOf()
        this.maxPoints = computeMaxPoints()
        init()
    }

    /**
     * Subclass constructor for use from XML.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr) {
        this.points = mutableListOf()
        this.maxPoints = computeMaxPoints()
        init()
    }

    // -------------------------------------
    // addPoint
    //
    // Adds a point to the histogram.
    // -------------------------------------
    fun addPoint(time: Float, db: Float, redraw: Boolean) {
        // Re-entrancy guard: a nested call while a point is being added is dropped, not queued;
        // setData checks the same flag.
        if (this.isAddingPoint) {
            return
        }
        this.isAddingPoint = true

        // Color the point by the first table entry whose threshold is at or above the reading.
        val index = ChartLevels.levelList.firstOrNull { db <= it.threshold }
            ?: ChartLevels.levelList.last()

        this.points.add(Triple(time, db, index.colorAttr))
        // totalDuration is the sum of every stored point's time, so any insert or removal must
        // adjust it to keep that sum.
        this.totalDuration += time

        // Keep histogram display within a 30 second sliding window.
        if (this.points.size > this.maxPoints && this.displayMode == ViewDetail.Detailed) {
            this.totalDuration -= this.points[0].first
            this.points.removeAt(0)
        }

        if (redraw) {
            invalidate()
        }

        this.isAddingPoint = false
    }

    // -------------------------------------
    // onDraw
    //
    // Called when the view needs to be drawn.
    // -------------------------------------
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawGrid(canvas)
        drawHistogram(canvas)
    }

    // -------------------------------------
    // setData
    //
    // Adds a collection of points to the histogram.
    // -------------------------------------
    fun setData(histoPoints: List<ResponseTimeReading>) {
        // Skipped entirely while a point is being added, leaving the old data in place.
        if (this.isAddingPoint) {
            return
        }

        // Clears first, then adds without redrawing and invalidates once at the end.
        this.totalDuration = 0.0f
        this.points.clear()

        for (d in histoPoints) {
            addPoint(d.responseTime, d.decibels, false)
        }
        invalidate()
    }

    /**
     * Empties the histogram.
     */
    fun clearData() {
        this.points.clear()
        this.totalDuration = 0.0f
        invalidate()
    }

    /**
     * Used to construct a histogram chart rectangle.
     */
    private fun init() {
        this.background = ContextCompat.getDrawable(context, R.drawable.rectangle_rounded)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.clipToOutline = true
        }

        observePreferences()
    }

    /**
     * Computes the number of points that fill 30 seconds at the impulse time constant.
     */
    private fun computeMaxPoints(): Int {
        // Truncates, so a 0.1 s constant would give 300 points.
        return (30.0f / TimeWeighting.Impulse.timeConstant).toInt()
    }

    /**
     * Fills the background and draws the border, grid lines and axis labels.
     */
    private fun drawGrid(canvas: Canvas) {
        canvas.drawColor(context.resolveThemeAttribute(R.attr.backgroundColor))

        // Draw a border around the whole chart.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), gridPaint)

        // Draw horizontal grid lines and corresponding labels for decibel values (-30dB, -10dB, etc.).
        val dbRange = 0 until 160 // -30dB to 130dB, offset by 30.
        // The axis spans 160 dB (-30 to 130), so a 320 px tall view gives 2 px per dB.
        val pxdB = height.toFloat() / (130 + 30) // Compute in pixels per decibel.

        // i runs 0, 20, …, 140, giving labels -30 to 110 dB; only the -10 dB line (i == 20)
        // carries the unit label.
        for (i in dbRange step 20) {
            val dBh = (height - i * pxdB)
            canvas.drawLine(0.0f, dBh, width.toFloat(), dBh, gridPaint)

            if (this.displayMode == ViewDetail.Detailed) {
                val valueLabelData = if (i == 20) unitLabel else ""
                val yLabel = String.format("%d %s", i - 30, valueLabelData)
                this.textPaint.getTextBounds(yLabel, 0, yLabel.length, textBounds)

                var labelOffset = 5.0f
                canvas.drawText(yLabel, labelOffset, dBh + this.textBounds.height() + labelOffset, this.textPaint)
            }
        }

        if (this.displayMode == ViewDetail.Detailed) {
            // Draw vertical grid lines and corresponding labels for time values (-25s, -20s, etc.).
            val pxs = width.toFloat() / 30.0f // Compute pixels per second.
            // At offset 140 (110 dB), the top grid line; time labels sit just above it.
            val groundLine: Float = height - 140 * pxdB

            // Lines at 5 to 25 s from the left, labelled -25s to -5s, since the newest data is at
            // the right edge.
            for (x in (5 until 30) step 5) {
                val xPos = x * pxs
                canvas.drawLine(xPos, 0f, xPos, height.toFloat(), gridPaint)

                val xAxisLabel = String.format("-%ds", 30 - x)
                this.textPaint.getTextBounds(xAxisLabel, 0, xAxisLabel.length, textBounds)

                var labelOffset = 5.0f
                canvas.drawText(xAxisLabel,
                    xPos + labelOffset,
                    groundLine - labelOffset,
                    textPaint)
            }
        }
    }

    private fun drawHistogram(canvas: Canvas) {
        // A line segment needs at least two points.
        if (this.points.size < 2) {
            return
        }

        val plotRadius: Float
        // Detailed mode always spans 30 s; otherwise the span equals the accumulated age of the
        // oldest point, so the data fills the full width.
        val spanSeconds: Float = if (this.displayMode == ViewDetail.Detailed) {
            plotRadius = 6.0f
            30.0f
        } else {
            plotRadius = 3.0f
            this.totalDuration - this.points[0].first
        }

        var ageSeconds = 0.0f

        // Walks newest to oldest; ageSeconds is the age in seconds from the right edge, mapped so 0 lands
        // at width and spanSeconds at 0.
        for (i in points.size - 1 downTo 1) {
            var startPoint = Pair(mapRange(ageSeconds, 0.0f, spanSeconds, width.toFloat(), 0f),
                mapRange((this.points[i].second), -30f, 130f, height.toFloat(), 0f))
            ageSeconds += this.points[i].first

            var endPoint = Pair(mapRange(ageSeconds, 0.0f, spanSeconds, width.toFloat(), 0f),
                mapRange((this.points[i - 1].second), -30f, 130f, height.toFloat(), 0f))

            if (this.plotType == GraphStyle.LinesAndDots || this.plotType == GraphStyle.Lines) {
                canvas.drawLine(startPoint.first,
                    startPoint.second,
                    endPoint.first,
                    endPoint.second,
                    this.linePaint)
            }

            if (this.displayMode == ViewDetail.Detailed) {
                if (this.plotType == GraphStyle.LinesAndDots || this.plotType == GraphStyle.Dots) {
                    // dotPaint is recolored per point from that point's theme attribute.
                    this.dotPaint.color = context.resolveThemeAttribute(this.points[i].third)
                    canvas.drawCircle(startPoint.first, startPoint.second, plotRadius, this.dotPaint)

                    // Only start points get dots in the loop, so the last segment also draws the
                    // oldest point.
                    if (i == 1) {
                        this.dotPaint.color = context.resolveThemeAttribute(this.points[0].third)
                        canvas.drawCircle(endPoint.first,
                            endPoint.second,
                            plotRadius,
                            this.dotPaint)
                    }
                }
            }
        }
    }

    private fun observePreferences() {
        // Live observation needs an AppCompatActivity as lifecycle owner; with any other context
        // the labels are read only once.
        val ctx = this.context as? AppCompatActivity

        if (ctx != null) {
            // Refresh the labels when the weighting or plot type preference changes.
            val preferences = Prefs.getPreferences()

            var key = this.resources.getString(R.string.settingKeyFrequencyWeighting)
            var defaultWeighting = WeightingCurve.TypeA.ordinal
            preferences.intLiveData(key, defaultWeighting).observe(ctx, this::onWeightingChanged)

            key = this.resources.getString(R.string.settingKeyHistogramPlotType)
            var defaultPlotType = GraphStyle.LinesAndDots.ordinal
            Prefs.getPreferences().intLiveData(key, defaultPlotType).observe(ctx, this::onPlotTypeChanged)
        }

        // Runs even without observers, so labels and plot type reflect the stored preferences from
        // the start.
        this.updateLabels()
    }

    private fun onWeightingChanged(value: Int?) {
        this.updateLabels()
    }

    private fun onPlotTypeChanged(value: Int?) {
        this.updateLabels()
    }

    private fun updateLabels() {
        val curveKey = this.resources.getString(R.string.settingKeyFrequencyWeighting)
        val thisWeighting = Prefs.getInt(curveKey, WeightingCurve.TypeA.ordinal)

        val curveLabels = this.resources.getStringArray(R.array.weighting_array)
        // The stored ordinal indexes the weighting label array directly.
        this.unitLabel = String.format("dB(%s)", curveLabels[thisWeighting])

        val plotKey = this.resources.getString(R.string.settingKeyHistogramPlotType)
        val thisPlotType = Prefs.getInt(plotKey, GraphStyle.LinesAndDots.ordinal)
        // The stored int must be a valid GraphStyle ordinal.
        this.plotType = GraphStyle.values()[thisPlotType]

        invalidate()
    }
}
