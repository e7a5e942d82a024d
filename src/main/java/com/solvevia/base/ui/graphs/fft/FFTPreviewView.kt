/*
 * Draws a Canvas preview of a spectrum as a white polyline on a fixed logarithmic frequency axis.
 * setFrequencyData copies the caller's arrays into preallocated buffers and invalidates the view.
 * onDraw then places each sample by band segment and dB level, and writes the peak frequency label
 * above the highlighted bin. Nothing is drawn until a first call sets a nonzero sample count.
 */
package com.solvevia.base.ui.graphs.fft

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.solvevia.decibel.R
import app.spectrum.FrequencyBands

class FFTPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : View(context, attrs, defStyle) {

    private var sampleCount = 0
    /**
     * Capacity is 4096 samples. Larger inputs are dropped by setFrequencyData and the previous
     * data stays on screen.
     */
    private val freqBins = FloatArray(4096)
    /**
     * Holds one pixels-per-Hz factor for each logarithmic band, recomputed on every draw from the
     * current width.
     */
    private val freqBinWidths = FloatArray(FrequencyBands.logarithmBands().size)
    private val freqDBs = FloatArray(4096)
    private val freqPeaks = FloatArray(4096)
    private var peakFrequency = 0.0f
    private var highlightBin = 0.0f
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG)
    private var textBounds = Rect()

    init {
        linePaint.style = Paint.Style.STROKE
        linePaint.color = Color.WHITE
        linePaint.strokeWidth = 2f

        textPaint.textAlign = Paint.Align.LEFT
        textPaint.color = Color.WHITE

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipToOutline = true
            background = ContextCompat.getDrawable(context, R.drawable.previewBackground)
        }
    }

    fun setFrequencyData(freqBins: FloatArray,
                         freqDBs: FloatArray,
                         freqPeaks: FloatArray,
                         highlightBin: Float,
                         peakFrequency: Float) {

        if (freqBins.size > this.freqBins.size) {
            return
        }
        sampleCount = freqBins.size

        System.arraycopy(freqBins, 0, this.freqBins, 0, freqBins.size)
        System.arraycopy(freqDBs, 0, this.freqDBs, 0, freqDBs.size)
        System.arraycopy(freqPeaks, 0, this.freqPeaks, 0, freqPeaks.size)

        this.peakFrequency = peakFrequency
        this.highlightBin = highlightBin

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // clear the measured view space
        canvas.drawColor(Color.TRANSPARENT)

        // This gives whole pixels per dB over a 130 dB span. A view shorter than 130 px gets 0,
        // which puts every point on the bottom edge.
        val yPixelSegmentSize = height / 130
        val bottomYPixel = 0

        if(sampleCount == 0) {
            return
        }
        val measuredWidth = width

        var lastXPixel = 0f
        var lastYPixel = 0f
        var xPixel: Float
        var yPixel = 0f
        var segment: Int
        var offsetHz: Float

        // calculate x positioning based on frequency bands
        val xPixelSegmentSize = measuredWidth / (FrequencyBands.logarithmBands().size - 1)
        // This uses the same band layout as FFTGraphView, but in pixels. For example, width 1000
        // with 11 bands gives 100 px segments, so an inner 100..200 Hz band gets 1 px per Hz.
        for ((i, _) in FrequencyBands.logarithmBands().withIndex()) {
            if (i == 0) {
                freqBinWidths[i] = (xPixelSegmentSize * 0.5f) / FrequencyBands.logarithmBands()[i].first
            } else if (i == FrequencyBands.logarithmBands().size - 1) {
                freqBinWidths[i] = (xPixelSegmentSize * 0.5f) / (
                        FrequencyBands.logarithmBands()[i].first - FrequencyBands.logarithmBands()[i - 1].first)
            } else {
                freqBinWidths[i] =
                    xPixelSegmentSize / (
                            FrequencyBands.logarithmBands()[i].first - FrequencyBands.logarithmBands()[i - 1].first)
            }
        }
        for (f: Int in 0 until sampleCount) {
            // calculate which band the current frequency falls into
            segment = 0
            // Every band is counted, so segment reaches the band count for a frequency above the
            // last band, and drawing stops at that sample.
            for ((i, _) in FrequencyBands.logarithmBands().withIndex()) {
                if (freqBins[f] > FrequencyBands.logarithmBands()[i].first) {
                    segment++
                }
            }
            // Frequencies above the last band lie past the right edge.
            if (segment == FrequencyBands.logarithmBands().size) break

            // x offset of the band's segment
            xPixel = if (segment == 0) 0f else (xPixelSegmentSize * 0.5f) + (xPixelSegmentSize * (segment - 1))

            // remove band distance to follow interpolation line within a segment
            offsetHz = if (segment == 0) freqBins[f] else freqBins[f] - FrequencyBands.logarithmBands()[segment - 1].first
            xPixel += freqBinWidths[segment] * offsetHz
            // -30 dB maps to the bottom and 100 dB to the top. With height 260 the scale is 2 px
            // per dB, so 50 dB gives 260 - 100 - 60 = 100.
            yPixel = ((bottomYPixel + height) - (freqDBs[f] * yPixelSegmentSize) +
                    (-30 * yPixelSegmentSize)).toFloat()

            // The first sample only sets the line's start, pinned to x = 0 instead of its computed
            // position.
            if (f == 0) {
                // the first point starts at the left edge
                lastXPixel = 0f
                lastYPixel = yPixel
            } else {
                canvas.drawLine(lastXPixel, lastYPixel, xPixel, yPixel, linePaint)

                // The label belongs to the sample with f < highlightBin <= f + 1. Sample 0 is
                // never checked.
                if (highlightBin > f && highlightBin <= f + 1) {
                    // The bin's own offset is removed and the peak frequency's offset within the
                    // same band is added, so the label tracks the exact peak frequency.
                    var peakXPixel = xPixel - freqBinWidths[segment] * offsetHz
                    offsetHz = peakFrequency
                    if (segment != 0) {
                        offsetHz -= FrequencyBands.logarithmBands()[segment - 1].first
                    }
                    peakXPixel += freqBinWidths[segment] * offsetHz
                    val text = String.format("%.1f Hz", peakFrequency)

                    // draw peak frequency above fft
                    textPaint.textSize = resources.getDimension(R.dimen.previewTextSize)
                    textPaint.getTextBounds(text, 0, text.length, textBounds)
                    // The label is centered on the peak x and raised by its text height above the
                    // bin's line point.
                    canvas.drawText(text,
                        (peakXPixel - textBounds.width() / 2),
                        ((bottomYPixel + height) - (freqDBs[f] * yPixelSegmentSize) +
                                (-30 * yPixelSegmentSize) - textBounds.height()),
                        textPaint
                    )
                }

                // The current point becomes the start of the next line segment.
                lastXPixel = xPixel
                lastYPixel = yPixel
            }
        }
    }
}
