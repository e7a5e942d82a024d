/*
 * Draws sound levels as bars, one per frequency band, built from stacked 5 dB segments, with an
 * optional peak marker per band and a labelled dB and frequency grid in detailed mode. updateBands
 * folds per-bin levels and peaks into band averages, picks the selected band from a bin position
 * and keeps a running maximum for the peak label. onDraw then renders those arrays. Settings come
 * from Prefs in the constructor and are read again whenever the registered LiveData observers
 * fire. applyOctaveType must run before any update or draw, because it fills the lateinit band
 * tables.
 */
package com.solvevia.base.ui.graphs.bar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import kotlin.math.log10
import kotlin.math.pow
import octave.OctaveBandTables
import com.pixplicity.easyprefs.library.Prefs
import com.solvevia.decibel.R
import com.solvevia.base.utilities.booleanLiveData
import com.solvevia.base.utilities.intLiveData
import settings.BandWidth
import settings.DetailLevel
import settings.WeightingCurve
import settings.resolveThemeAttribute
import settings.mapRange

class BarGraphView : View {

    /**
     * The peak label's band, frequency and level. peakDb starts at the grid floor, so the first
     * selected band level above -30 dB becomes the peak.
     */
    private var peakFrequency: Float = 0f
    private var peakDb: Float = -30f
    private var peakBand: Int = 0
    private var displayMode: DetailLevel = DetailLevel.Detailed
    private var selectedFrequency: Float = -30f
    private var octaveType: BandWidth = BandWidth.OneThird

    /**
     * Always equal to bandUpperLimits.size. Bar widths use bandLabels.size while the bar loop runs
     * to bandCount, so the label and limit tables are expected to have the same length.
     */
    private var bandCount: Int = 0
    /**
     * These four are set by applyOctaveType, which the constructor calls. Reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var bandLabels: Array<String>
    private lateinit var bandUpperLimits: FloatArray
    private lateinit var bandDbs: FloatArray
    private lateinit var bandPeaks: FloatArray
    private var selectedBand: Int = 0

    /**
     * A single rectangle is reused for every segment and peak marker during a draw.
     */
    private val barRect = Rect()
    /**
     * Starts as STROKE for grid lines. drawBars switches it to FILL, and it stays FILL for later
     * frames.
     */
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isSubpixelText = true
        textAlign = Paint.Align.LEFT
    }
    private val textBounds = Rect()

    private var showPeaks = true
    private var showPeakLabel = true
    /**
     * Built by reloadSettings as "dB(<weighting entry>)" and shown only on the -10 dB grid line.
     */
    private lateinit var dbUnitLabel: String

    //
    // < Constructor and life cycle
    //

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : super(context, attrs, defStyleAttr) {
        // Together with the background drawable set below, drawing is clipped to the background's
        // outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.clipToOutline = true
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.background = ContextCompat.getDrawable(context, R.drawable.background_graph_view)
        }

        (context as? AppCompatActivity)?.let {
            // Observers are registered only when the view sits directly in an AppCompatActivity
            // and follow its lifecycle. With any other context, settings are read once here.
            Prefs.getPreferences().intLiveData(resources.getString(R.string.settingKeyFrequencyWeighting),
                WeightingCurve.TypeA.ordinal).observe(it, this::onFrequencyWeightingChanged)

            Prefs.getPreferences().booleanLiveData(resources.getString(R.string.settingKeyShowPeaks), true)
                .observe(it, this::onShowPeaksChanged)

            Prefs.getPreferences().intLiveData(resources.getString(R.string.settingKeyGraphOctaveType),
                BandWidth.OneThird.ordinal).observe(it, this::onOctaveTypeChanged)
        }

        // Both calls must finish before the first draw: one sets dbUnitLabel, the other fills the
        // band arrays.
        reloadSettings()
        // The stored ordinal indexes BandWidth.values() directly, so a stored value out of range
        // throws instead of falling back to OneThird.
        applyOctaveType(BandWidth.values()[Prefs.getInt(
            k = resources.getString(R.string.settingKeyGraphOctaveType),
            dv = BandWidth.OneThird.ordinal
        )])
    }

    /**
     * The delivered value is ignored; reloadSettings reads every setting again from Prefs.
     */
    private fun onFrequencyWeightingChanged(v: Int) {
        reloadSettings()
    }

    private fun onShowPeaksChanged(v: Boolean) {
        reloadSettings()
    }

    /**
     * Reads the stored ordinal again rather than using v, then rebuilds the band arrays, which
     * clears all current levels.
     */
    private fun onOctaveTypeChanged(v: Int) {
        applyOctaveType(BandWidth.values()[Prefs.getInt(
            k = resources.getString(R.string.settingKeyGraphOctaveType),
            dv = BandWidth.OneThird.ordinal
        )])
    }

    //
    // < Drawing
    //

    private fun drawGrid(canvas: Canvas) {

        // A) Background
        if (this.displayMode == DetailLevel.Detailed) {
            canvas.drawColor(context.resolveThemeAttribute(R.attr.card_color))
        } else {
            canvas.drawColor(Color.TRANSPARENT)
        }

        // B) Grid for dBs and frequency
        barPaint.color = context.resolveThemeAttribute(R.attr.grid_color)
        // Alpha is set after the colour because setting a colour also replaces the paint's alpha.
        barPaint.alpha = 96
        barPaint.strokeWidth = 1f
        textPaint.textSize = resources.getDimension(R.dimen.bar_chart_num_label_size)
        textPaint.typeface = Typeface.DEFAULT
        textPaint.color = context.resolveThemeAttribute(R.attr.grid_color)
        textPaint.alpha = 128

        // B1) Horizontal labelled lines for dbs
        for (dbGrid in (-30 until 130 step 20)) {
            // The loop visits -30, -10, 10 … 110, which is 8 lines; 130 is excluded by until. The
            // target bounds are given as height then 0, so the grid floor goes to the bottom edge.
            val y = mapRange(
                dbGrid.toFloat(),
                this.rangeOfDbGrid.start, this.rangeOfDbGrid.endInclusive,
                this.height.toFloat(), 0f
            )
            canvas.drawLine(0f, y, this.width.toFloat(), y, barPaint)
            // Only the -10 line carries the unit, giving for example "-10 dB(…)". The other labels
            // end in a trailing space.
            val unit = if (dbGrid == -10) dbUnitLabel else ""
            val label = String.format("%d %s", dbGrid, unit)
            textPaint.getTextBounds(label, 0, label.length, textBounds)
            // The baseline sits one text height plus 5 px below the line, so each label hangs
            // under its line.
            canvas.drawText(label, 5f, y + textBounds.height() + 5f, textPaint)
        }

        // B2) Vertical labelled lines for freq bands
        val wBand = this.width / bandLabels.size.toFloat()
        // Frequency labels are placed just above the 110 dB line, near the top of the view.
        val yBand = mapRange(
            this.rangeOfDbGrid.endInclusive - 20f,
            this.rangeOfDbGrid.start, this.rangeOfDbGrid.endInclusive,
            this.height.toFloat(), 0f)
        for (band in bandLabels.indices) {
            // Thins the labels: one-third-octave bands are labelled every 2nd band, one-sixth
            // bands every 6th (0, 6, 12 …), and other widths at every band.
            if (   (this.octaveType == BandWidth.OneThird && band % 2 != 0)
                || (this.octaveType == BandWidth.OneSixth && band % 6 != 0)
            ) { continue }
            // Each line and label sits at the band's horizontal centre.
            val x = (band * wBand) + wBand / 2
            canvas.drawLine(x, 0f, x, this.height.toFloat(), barPaint)
            canvas.drawText(bandLabels[band], x+5, yBand-5, textPaint)
        }
    }

    private fun drawBars(canvas: Canvas) {

        // A) Bars
        val pxPerDb = this.height.toFloat() / (this.rangeOfDbGrid.endInclusive - this.rangeOfDbGrid.start)
        val wBand   = this.width.toFloat() / bandLabels.size
        val gap = 2f
        barPaint.style = Paint.Style.FILL
        barPaint.alpha = 255
        textPaint.textSize = resources.getDimension(R.dimen.bar_chart_db_label_size)
        textPaint.typeface = Typeface.DEFAULT_BOLD
        val textColor =
            if (this.displayMode == DetailLevel.Detailed) context.resolveThemeAttribute(R.attr.text_color)
            else -1
        textPaint.color = textColor
        textPaint.alpha = 255
        for (band in 0 until this.bandCount) {
            // The segment count is floor((level + 30) / 5). For example, 42 dB gives 72 / 5 =
            // 14.4, so 14 segments. A level at or below -30 dB, or NaN, gives none.
            for (lineIndex in 0 until ((this.bandDbs[band]-this.rangeOfDbGrid.start) / 5f).toInt()) {
                barRect.left   = (wBand*band + gap).toInt()
                // Segment lineIndex is counted upward from the bottom edge. The bottom is
                // shortened by gap so neighbouring segments stay apart.
                barRect.top    = (this.height - (lineIndex + 1) * (pxPerDb * 5f)).toInt()
                barRect.right  = barRect.left + (wBand - (gap * 2)).toInt()
                barRect.bottom = barRect.top + (pxPerDb*5f - gap).toInt()
                // In detailed mode the selected band gets its own colour. In other modes every
                // segment is white.
                barPaint.color =
                    if (this.displayMode == DetailLevel.Detailed) {
                        if (this.selectedBand == band) context.resolveThemeAttribute(R.attr.vu_under0_color)
                        else context.resolveThemeAttribute(R.attr.vu_under_color_old)
                    } else {
                        "#ffffff".toColorInt()
                    }
                canvas.drawRect(barRect, barPaint)
            }

            if (this.showPeaks) {
                val line = ((this.bandPeaks[band]-this.rangeOfDbGrid.start) / 5f).toInt() - 1
                if (line >= 0) {
                    barRect.left = (wBand*band + gap).toInt()
                    barRect.top = (this.height - (line + 1)*(pxPerDb*5f) - pxPerDb*5f/2f).toInt()
                    barRect.right  = barRect.left + (wBand - 2 * gap).toInt()
                    barRect.bottom = barRect.top + (pxPerDb*5f/2f - gap).toInt()
                    if (this.displayMode == DetailLevel.Detailed) {
                        barPaint.color = context.resolveThemeAttribute(R.attr.super_red_color)
                    } else {
                        barPaint.color = Color.WHITE
                    }
                    canvas.drawRect(barRect, barPaint)
                }
            }

            // The frequency label is centred on the selected band. Its baseline is one text height
            // above the band's exact level, not its rounded segment top.
            if ((this.displayMode == DetailLevel.Detailed) && (this.selectedBand == band)) {
                val label = String.format("%.1f Hz", selectedFrequency)
                textPaint.getTextBounds(label, 0, label.length, textBounds)
                canvas.drawText(
                    label,
                    ((band + 0.5) * wBand - textBounds.width()/2).toFloat(),
                    this.height - (bandDbs[band]-this.rangeOfDbGrid.start) * pxPerDb - textBounds.height(),
                    textPaint)
            }
        }

        // B) Label for peak value
        if (this.showPeakLabel) {
            // Shown only when both show-peaks and peak-hold are on. It uses the band, frequency
            // and level recorded by updateBands.
            textPaint.color = context.resolveThemeAttribute(R.attr.vu_under0_color)
            val label = String.format("%.1f Hz", peakFrequency)
            textPaint.getTextBounds(label, 0, label.length, textBounds)
            canvas.drawText(
                label,
                ((this.peakBand + 0.5) * wBand - textBounds.width()/2).toFloat(),
                this.height - (this.peakDb - this.rangeOfDbGrid.start) * pxPerDb - textBounds.height(),
                textPaint
            )
        }
    }

    //
    // < Helpers
    //

    private fun reloadSettings() {
        // The stored weighting ordinal indexes weighting_array directly, so a value outside the
        // array throws.
        this.dbUnitLabel = String.format(
            "dB(%s)",
            resources.getStringArray(R.array.weighting_array)[
                Prefs.getInt(
                    k = resources.getString(R.string.settingKeyFrequencyWeighting),
                    dv = WeightingCurve.TypeA.ordinal,
                )
            ]
        )
        this.showPeaks = Prefs.getBoolean(k = resources.getString(R.string.settingKeyShowPeaks), dv = true)
        // The peak label depends on showPeaks as well as its own setting.
        this.showPeakLabel = showPeaks && Prefs.getBoolean(k = resources.getString(R.string.settingKeyPeakHold), dv = false)
        invalidate()
    }

    private fun applyOctaveType(v: BandWidth) {

        this.octaveType = v

        // Any width other than OneThird or OneSixth uses the octave tables.
        when (this.octaveType) {
            BandWidth.OneThird -> {
                this.bandUpperLimits = OctaveBandTables.thirdOctaveUpperLimits()
                this.bandLabels = OctaveBandTables.thirdOctaveLabels()
            }
            BandWidth.OneSixth -> {
                this.bandUpperLimits = OctaveBandTables.sixthOctaveUpperLimits()
                this.bandLabels = OctaveBandTables.sixthOctaveLabels()
            }
            else -> {
                this.bandUpperLimits = OctaveBandTables.octaveUpperLimits()
                this.bandLabels = OctaveBandTables.octaveLabels()
            }
        }

        // The band count follows the limit table, not the label table.
        this.bandCount = bandUpperLimits.size

        // Every band starts at the grid floor, so nothing is drawn until updateBands supplies
        // levels.
        this.bandDbs = FloatArray(this.bandCount) { this.rangeOfDbGrid.start }

        this.bandPeaks = FloatArray(this.bandCount) { this.rangeOfDbGrid.start }

        // The selected band of the old width may lie past the new bands.
        this.selectedBand = 0

        invalidate()
    }

    //
    // < Interface
    //

    fun resetBands() {

        // Clears levels, peaks and the selection. It leaves the peak label's band, frequency and
        // level as they are.
        this.bandDbs = FloatArray(this.bandCount) { this.rangeOfDbGrid.start }

        this.bandPeaks = FloatArray(this.bandCount) { this.rangeOfDbGrid.start }

        this.selectedBand = 0

        invalidate()
    }

    /**
     * freqBins must be ascending bin frequencies, with freqDBs and freqPeaks at least as long.
     * position is a fractional bin index: a value in (i, i+1] selects the band that holds bin i.
     * For example, 10.3 selects bin 10's band.
     */
    fun updateBands(freqBins: FloatArray, freqDBs: FloatArray, freqPeaks: FloatArray, position: Float, frequency: Float) {

        // Empty tables would make the indexing below fail, so the update is skipped.
        if (this.bandDbs.isEmpty())
            return

        if (this.bandPeaks.isEmpty())
            return

        if (this.bandUpperLimits.isEmpty())
            return

        if (freqBins.isEmpty())
            return

        // compute the histogram
        var band = 0
        var binCount = 0
        var bandPower = 0f
        var bandPeakPower = 0f
        this.selectedFrequency = frequency
        // A single pass walks bins and bands together. Bins accumulate into the current band until
        // one reaches its upper limit; that band is then closed and the bin opens the next one.
        for (index in freqBins.indices) {

            // Powers are averaged in the linear domain, not in dB: band of 60 dB and 70 dB give
            // (1e6 + 1e7) / 2 = 5.5e6, which is about 67.4 dB.
            if (freqBins[index] < this.bandUpperLimits[band]) {
                bandPower += 10f.pow(freqDBs[index]/10f)
                bandPeakPower += 10f.pow(freqPeaks[index]/10f)
                binCount++
            } else {
                // A band that received no bins gives 0/0 = NaN here, which drawBars draws as zero
                // segments.
                this.bandDbs[band] = 10f*log10(bandPower/binCount)
                this.bandPeaks[band] = 10f*log10(bandPeakPower/binCount)
                // Bins above the last band's upper limit are left out.
                if (band >= this.bandUpperLimits.size - 1)
                    break
                // A bin can lie above the limits of several narrow bands; those hold no bin and
                // are passed over.
                do band++ while (band < this.bandUpperLimits.size - 1 && freqBins[index] >= this.bandUpperLimits[band])
                // The bin that closed the previous band is the first member of the new one, hence
                // binCount starts at 1.
                bandPower = 10f.pow(freqDBs[index]/10f)
                bandPeakPower = 10f.pow(freqPeaks[index]/10f)
                binCount = 1
            }

            // No later bin will close the band that is still open, so the last bin writes it out
            // here.
            if (index == freqBins.size-1) {
                this.bandDbs[band] = 10f*log10(bandPower/binCount)
                this.bandPeaks[band] = 10f*log10(bandPeakPower/binCount)
            }

            if (position > index && position <= index + 1) {
                this.selectedBand = band
            }
        }

        // Update peak
        if (this.peakDb < this.bandDbs[this.selectedBand]) {
            this.peakBand = this.selectedBand
            this.peakFrequency = this.selectedFrequency
            this.peakDb = this.bandDbs[this.selectedBand]
        }

        invalidate()
    }

    //
    // < View overrides
    //

    override fun onDraw(canvas: Canvas) {
        // The grid is drawn first so the bars paint over it. Other modes draw bars only.
        super.onDraw(canvas)
        if (this.displayMode == DetailLevel.Detailed) {
            drawGrid(canvas)
        }
        drawBars(canvas)
    }

    /**
     * Switches between the detailed layout (grid, card colour, labels) and the white bars-only
     * layout, then redraws.
     */
    fun setDisplayMode(mode: DetailLevel) {
        displayMode = mode
        invalidate()
    }

    //
    // < dB range shown by the grid
    //

    private val BarGraphView.rangeOfDbGrid: ClosedFloatingPointRange<Float>
        get() = (-30f..130f)
}
