/*
 * Draws and edits per-band calibration gains. Bands come from one of two places.
 * setFrequencyResponseType builds octave or third-octave edges, or a single band for any other
 * mode, and keeps saved gains only when the saved edges match. setFrequencyBands takes a profile's
 * list and infers the mode from its length. A tap maps its x position to a band and reports it
 * through the selection listener. setBandGain replaces one band, writes the whole list to
 * preferences and redraws.
 */
package com.solvevia.base.ui.custom_views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import bands.FrequencyBand
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.solvevia.decibel.R
import octave.OctaveBandTables
import settings.BandMode
import settings.parseFrequencyBands
import settings.resolveThemeAttribute

/**
 * The calibration bands and their gains, as the calibration screen edits them: one bar per band,
 * up for a gain and down for a loss, the active band highlighted; a tap selects a band. Every gain
 * change is saved as JSON under settingKeyFrequencyResponseInGson, which the service applies.
 */
class FrequencyResponseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * The list is replaced, never mutated; onDraw and onTouchEvent both treat an empty list as
     * nothing to do.
     */
    var mBands: List<FrequencyBand> = emptyList()
        private set
    /**
     * Assigning this directly neither notifies the listener nor redraws; selectBand does both.
     */
    var mActiveBandIndex = 0
    var mFrequencyResponseType = BandMode.Linear
        private set

    private var selectionListener: ((Int) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val key = context.getString(R.string.settingKeyFrequencyResponseInGson)

    fun setOnFrequencyBandSelectionChangedListener(listener: (Int) -> Unit) {
        selectionListener = listener
    }

    /** The type's bands, with the saved gains when they were saved for the same bands. */
    fun setFrequencyResponseType(type: BandMode) {
        val edges = when (type) {
            BandMode.OctaveSingle -> OctaveBandTables.octaveUpperLimits().toList()
            BandMode.OctaveOneThird -> OctaveBandTables.thirdOctaveUpperLimits().toList()
            else -> listOf(44100 / 2f) // the top of the measured range, half the sample rate
        }
        val saved = parseFrequencyBands(context, Prefs.getString(key, ""))
        mFrequencyResponseType = type
        // Saved gains survive only if the saved edges equal the new edges, element by element and
        // in order. A null parse, a mismatch or a different band layout resets every gain to 0.
        mBands = if (saved != null && saved.map { it.frequency } == edges) saved else edges.map { FrequencyBand(it, 0f) }
        invalidate()
    }

    /** Bands from a profile; their count tells the type. */
    fun setFrequencyBands(bands: List<FrequencyBand>) {
        // The count alone decides the mode, so a profile whose length equals a table's length is
        // given that table's mode.
        mFrequencyResponseType = when (bands.size) {
            1 -> BandMode.Linear
            OctaveBandTables.octaveUpperLimits().size -> BandMode.OctaveSingle
            OctaveBandTables.thirdOctaveUpperLimits().size -> BandMode.OctaveOneThird
            else -> BandMode.Custom
        }
        mBands = bands
        // Selects the middle band and fires the listener; with 10 bands that is index 5.
        selectBand(bands.size / 2)
    }

    fun selectBand(index: Int) {
        mActiveBandIndex = index
        selectionListener?.invoke(index)
        invalidate()
    }

    fun setBandGain(index: Int, gain: Float) {
        mBands = mBands.mapIndexed { i, band -> if (i == index) FrequencyBand(band.frequency, gain) else band }
        // Every gain edit is saved at once, so the stored JSON matches mBands right after each
        // setBandGain.
        saveBands()
        invalidate()
    }

    fun saveBands() = Prefs.putString(key, Gson().toJson(mBands))

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && mBands.isNotEmpty() && width > 0) {
            // x / width is the fraction across the view; multiplied by the band count and
            // truncated, it picks the bar under the finger. With 3 bands on a 300 px view, a tap
            // at x 250 gives 2.5, so index 2. coerceIn keeps a tap at or past an edge on the first
            // or last band.
            selectBand((event.x / width * mBands.size).toInt().coerceIn(0, mBands.size - 1))
            performClick()
        }
        // The view returns true for every action, including ACTION_DOWN, so the rest of the
        // gesture keeps coming here and ACTION_UP arrives.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        if (mBands.isEmpty()) return
        val barWidth = width.toFloat() / mBands.size
        val middle = height / 2f
        // A gain of ±12 dB reaches the top or the bottom.
        val scale = middle / 12f
        mBands.forEachIndexed { i, band ->
            paint.color = context.resolveThemeAttribute(if (i == mActiveBandIndex) R.attr.myTextColor else R.attr.myGraphAxisColor)
            // A positive gain puts the bar's end above the middle line. Clamping stops large gains
            // at the edge: on a 200 px view, middle is 100 and scale is about 8.33, so +20 dB
            // gives 166.7, which clamps to 100 and puts top at 0.
            val top = middle - (band.gain * scale).coerceIn(-middle, middle)
            // minOf and maxOf order the edges whichever way the bar points, and the ±1 px makes a
            // 0 dB band a 2 px stub. The 1 px insets on each side leave a gap between neighbouring
            // bars.
            canvas.drawRect(i * barWidth + 1, minOf(top, middle - 1), (i + 1) * barWidth - 1, maxOf(top, middle + 1), paint)
        }
    }
}
