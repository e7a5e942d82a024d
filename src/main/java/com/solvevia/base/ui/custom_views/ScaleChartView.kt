/*
 * Draws a row of equal-width vertical bars, one per ChartLevel, each filled with its theme color
 * and dimmed while the current level is below that level's threshold. Bar sizes are recomputed
 * from the view size and the bar count whenever the list or the size changes. setCurrentLevel only
 * stores the value and invalidates.
 */
package com.solvevia.base.ui.custom_views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.solvevia.decibel.R
import levels.ChartLevel
import settings.resolveThemeAttribute

class ScaleChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val barPaint: Paint
    private val barGap: Float
    private val margin: Float
    private var barWidth = 0f
    private var barHeight = 0f
    private var currentLevel = 0f
    private var barRect = RectF()
    private var chartLevelList: List<ChartLevel> = emptyList()

    init {
        barGap = resources.getDimension(R.dimen.scaleChartBarGap)
        margin = resources.getDimension(R.dimen.scaleChartMargin)
        barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }
    }

    /**
     * An empty list returns early, which avoids dividing by zero and leaves the previous sizes in
     * place.
     */
    private fun updateBarSize() {
        if (chartLevelList.isEmpty()) {
            return
        }
        // For example, width 300, five levels and a gap of 10 give (300 - 50) / 5 = 50 px per bar.
        barWidth = (width - chartLevelList.size * barGap) / chartLevelList.size
        barHeight = height - 2 * margin
    }

    fun reset() {
        setCurrentLevel(0f)
    }

    fun setCurrentLevel(currentLevel: Float) {
        this.currentLevel = currentLevel
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(context.resolveThemeAttribute(R.attr.scaleChartBackground))

        for (i in chartLevelList.indices) {
            var color = context.resolveThemeAttribute(chartLevelList[i].colorAttr)
            // The negated comparison also dims the bar when currentLevel is NaN. The mask keeps
            // the RGB bits and replaces the alpha byte, evaluated left to right as (color and
            // mask) or alpha.
            if (!(currentLevel >= chartLevelList[i].threshold)) {
                // Levels not yet reached are drawn with a fixed low alpha
                color = color and 0xFFFFFF or 0x28000000
            }

            barPaint.color = color

            // Each bar advances by one gap plus one bar width, shifted right by the margin.
            barRect.left = i * (barGap + barWidth) + margin
            barRect.top = margin
            barRect.right = barRect.left + barWidth
            barRect.bottom = margin + barHeight
            canvas.drawRect(barRect, barPaint)
        }
    }

    /**
     * Bar widths depend on the measured width, so a list set before layout gets its real sizes
     * here.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        updateBarSize()
    }

    fun setChartLevelList(chartLevelList: List<ChartLevel>) {
        this.chartLevelList = chartLevelList
        updateBarSize()
        invalidate()
    }
}
