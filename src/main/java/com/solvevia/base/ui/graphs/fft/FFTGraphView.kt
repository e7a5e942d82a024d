/*
 * Builds a spectrum graph from two full-size children stacked in one layout: an OpenGL
 * FftSurfaceView that draws the FFT, with a SpectrumView grid and labels layered above it.
 * updateFrequencyData lays the bin frequencies out along the grid's current frequency bands,
 * scales positions and dB levels to the -1..1 range, and passes them to the GL view. The sample
 * inside the highlighted bin also becomes the grid's peak marker. updateRenderer reads colors and
 * peak settings once at construction and again whenever the observed preferences change.
 */
package com.solvevia.base.ui.graphs.fft

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.pixplicity.easyprefs.library.Prefs
import com.solvevia.decibel.R
import com.solvevia.base.utilities.booleanLiveData
import com.solvevia.base.utilities.intLiveData
import settings.ColorTheme
import settings.ScaleType
import settings.mapRange
import settings.resolveThemeAttribute
import app.spectrum.FftSurfaceView
import app.spectrum.FrequencyBands
import app.spectrum.SpectrumView

class FFTGraphView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : RelativeLayout(context, attrs, defStyle) {

    /**
     * Changing the scale swaps the grid's band list, which updateFrequencyData also uses for x
     * layout. Logarithm picks logarithmic bands and every other value picks linear ones. The
     * initializer does not run this setter.
     */
    var scaleType = ScaleType.Logarithm
        set(value) {
            field = value
            graphView.setFrequencyBands(when(value) {
                ScaleType.Logarithm -> FrequencyBands.logarithmBands()
                else -> FrequencyBands.linearBands()
            })
        }
    var fftGLView: FftSurfaceView
    private val graphView: SpectrumView

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipToOutline = true
            background = ContextCompat.getDrawable(context, R.drawable.graphBackground)
        }

        // FFT lines rendered in an OpenGL view beneath the spectral grid and text.
        fftGLView = FftSurfaceView(context)
        fftGLView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(fftGLView)

        // It is added after the GL view, so the grid and labels draw on top of the FFT lines.
        graphView = SpectrumView(context)
        graphView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(graphView)

        // The observers need a lifecycle owner. With any other context, colors and peak flags are
        // set only once, by the updateRenderer call below.
        val hostActivity = context as? AppCompatActivity
        if(hostActivity != null) {
            Prefs.getPreferences().intLiveData(
                resources.getString(R.string.settingKeyTheme),
                ColorTheme.Dark.ordinal
            )
                .observe(hostActivity, this::onThemeChanged)
            Prefs.getPreferences().booleanLiveData(
                resources.getString(R.string.settingKeyShowPeaks),
                true
            )
                .observe(hostActivity, this::onShowPeaksChanged)
        }
        updateRenderer()
    }

    /**
     * The theme value passed in is ignored, because updateRenderer resolves the colors again from
     * the context.
     */
    private fun onThemeChanged(theme: Int) {
        this.updateRenderer()
    }

    private fun onShowPeaksChanged(showPeaks: Boolean) {
        this.updateRenderer()
    }

    /**
     * Theme colors go to the GL renderer. Both peak preferences are read fresh from Prefs instead
     * of being taken from the observer values.
     */
    private fun updateRenderer() {
        val barColor = context.resolveThemeAttribute(R.attr.barColor)
        fftGLView.fftRenderer.barColor = barColor
        val lineColor = context.resolveThemeAttribute(R.attr.lineColor)
        fftGLView.fftRenderer.lineColor = lineColor
        val peakColor = context.resolveThemeAttribute(R.attr.peakColor)
        fftGLView.fftRenderer.peakColor = peakColor

        val showPeaks = Prefs.getBoolean(resources.getString(R.string.settingKeyShowPeaks), true)
        val showMaxPeakHold = Prefs.getBoolean(
            resources.getString(R.string.settingKeyPeakHold),
            false
        )
        fftGLView.fftRenderer.showPeaks = showPeaks
        // Max peak hold is shown only while peaks are shown as well.
        graphView.showMaxPeakHold = showPeaks && showMaxPeakHold
    }

    /**
     * The marker is reset here with frequency -1, because the highlight bin of 0 passed below
     * never satisfies 0 > i.
     */
    fun clear() {
        graphView.setPeakPoint(Pair(0.0f, 0.0f), -1f)
        updateFrequencyData(
            floatArrayOf(0.0f),
            floatArrayOf(0.0f),
            floatArrayOf(0.0f),
            0.0f,
            -1f
        )
    }

    /**
     * freqDBs and freqPeaks are indexed up to freqBins.size, so they must be at least that long.
     */
    fun updateFrequencyData(
        freqBins: FloatArray,
        freqDBs: FloatArray,
        freqPeaks: FloatArray,
        highlightBin: Float,
        peakFrequency: Float
    ) {
        val sampleCount = freqBins.size
        val positions = FloatArray(sampleCount)
        val values = FloatArray(sampleCount)
        val peaks = FloatArray(sampleCount)

        // With fewer than two bands there is no segment to divide by, so nothing is sent to the GL
        // view.
        if(graphView.mFrequencyBands.size < 2) {
            return
        }

        // calculate x positioning based on frequency bands
        val xPixelSegmentSize = sampleCount / (graphView.mFrequencyBands.size - 1)
        // These are x units per Hz for each band, where a segment is sampleCount integer-divided
        // by the number of gaps between bands. The first and last bands get half a segment and
        // inner bands get a full one. For example, 1024 samples and 11 bands give a segment of
        // 102, so an inner 100..200 Hz band gets 1.02 per Hz.
        val xPixelSegmentSizes = FloatArray(graphView.mFrequencyBands.size)
        for ((i, _) in graphView.mFrequencyBands.withIndex()) {
            if (i == 0) {
                xPixelSegmentSizes[i] = (xPixelSegmentSize * 0.5f) / graphView.mFrequencyBands[i].first
            } else if (i == graphView.mFrequencyBands.size - 1) {
                xPixelSegmentSizes[i] = (xPixelSegmentSize * 0.5f) / (
                        graphView.mFrequencyBands[i].first - graphView.mFrequencyBands[i - 1].first)
            } else {
                xPixelSegmentSizes[i] =
                    xPixelSegmentSize / (
                            graphView.mFrequencyBands[i].first - graphView.mFrequencyBands[i - 1].first)
            }
        }

        for (i in 0 until sampleCount) {
            var segment = 0
            // segment counts the band frequencies, up to the second-to-last band, that the sample
            // exceeds. It ranges over 0..size-1 and always indexes xPixelSegmentSizes.
            for (j in 0..(graphView.mFrequencyBands.size - 2)) {
                if (freqBins[i] > graphView.mFrequencyBands[j].first) {
                    segment++
                }
            }

            // Segment k starts at half a segment plus k - 1 full ones. In the example above, k = 3
            // starts at 51 + 204 = 255.
            positions[i] = if (segment == 0) 0f
            else (xPixelSegmentSize * 0.5f) + (xPixelSegmentSize * (segment - 1))
            // The first sample gets no in-band offset.
            if (i != 0) {
                val freqValue = if (segment == 0) freqBins[i] else freqBins[i] - graphView.mFrequencyBands[segment - 1].first
                positions[i] += xPixelSegmentSizes[segment] * freqValue
            }
            positions[i] = positions[i].mapRange(0f, sampleCount.toFloat(), -1f, 1f)

            values[i] = freqDBs[i].mapRange(-30f, 130f, -1f, 1f)
            peaks[i] = freqPeaks[i].mapRange(-30f, 130f, -1f, 1f)

            // Only the sample with i < highlightBin <= i + 1 moves the peak marker, to its mapped
            // position and peak level.
            if (highlightBin > i && highlightBin <= i + 1) {
                graphView.setPeakPoint(Pair(positions[i], peaks[i]), peakFrequency)
            }
        }

        fftGLView.updateData(positions, values, peaks)
    }

    fun setFrequencyBands(freqBands:  ArrayList<Pair<Float, String>>) {
        graphView.setFrequencyBands(freqBands)
    }

    fun setShowGridAxes(showAxes: Boolean) {
        graphView.visibility = if(showAxes) View.VISIBLE else View.GONE
    }
}
