/*
 * Computes the band tables on each call from a band index k per fraction. Upper edges come from
 * the exact base-ten formula, and labels come from the R20 mantissas, with a "k" suffix from 1000
 * Hz up. For the octave, k runs from -5 to 4, giving centres from about 31.6 Hz to 15849 Hz.
 */
package octave

import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * The octave, 1/3-octave and 1/6-octave bands of IEC 61260 (base ten) from 25 Hz to 20 kHz:
 * exact upper band edges, and the nominal centre frequencies of ISO 266 as labels.
 */
object OctaveBandTables {
    // Mantissas of the ISO 266 preferred numbers (R20).
    private val r20 = floatArrayOf(1f, 1.12f, 1.25f, 1.4f, 1.6f, 1.8f, 2f, 2.24f, 2.5f, 2.8f,
        3.15f, 3.55f, 4f, 4.5f, 5f, 5.6f, 6.3f, 7.1f, 8f, 9f)

    /** Bands of 1/fraction octave: centre 1000 * 10^(3k / (10 fraction)), for k over the range. */
    private fun bandIndices(fraction: Int) = when (fraction) {
        1 -> -5..4
        3 -> -16..13
        else -> -32..26
    }

    /**
     * The centre is multiplied by 10^(3/(20·fraction)), half a band up. For example, octave k = 0
     * gives 1000 × 1.4125 ≈ 1412.5 Hz, and the third-octave edge is 1122 Hz.
     */
    private fun upperLimits(fraction: Int) = bandIndices(fraction).map { k ->
        (1000 * 10.0.pow(3.0 * k / (10 * fraction)) * 10.0.pow(3.0 / (20 * fraction))).toFloat()
    }.toFloatArray()

    private fun labels(fraction: Int) = bandIndices(fraction).map { k ->
        // The index of k's centre in twentieths of a decade.
        val step = 6 * k / fraction
        // For example, octave k = -5 gives step -30. floorMod then picks r20[10] = 3.15 and
        // floorDiv gives 10^1, so the label is "31.5". Third-octave k = 13 gives step 26, which
        // yields 20000 and the label "20k".
        val hz = r20[Math.floorMod(step, 20)] * 10f.pow(3 + Math.floorDiv(step, 20))
        when {
            hz >= 1000 -> format(hz / 1000) + "k"
            else -> format(hz)
        }
    }.toTypedArray()

    private fun format(value: Float): String {
        // Rounding to two decimals absorbs float error in products such as 3.15 × 10. Whole values
        // then print without ".0", so 1.0 prints as "1".
        val rounded = (value * 100).roundToInt() / 100f
        return if (rounded % 1 == 0f) rounded.toInt().toString() else rounded.toString()
    }

    /** The octave centres, 31.5 Hz to 8 kHz. */
    fun defaultFrequencies() = bandIndices(1).map { k -> (1000 * 10.0.pow(3.0 * k / 10)).toFloat() }

    fun octaveUpperLimits() = upperLimits(1)
    fun octaveLabels() = labels(1)
    fun thirdOctaveUpperLimits() = upperLimits(3)
    fun thirdOctaveLabels() = labels(3)
    fun sixthOctaveUpperLimits() = upperLimits(6)
    fun sixthOctaveLabels() = labels(6)
}
