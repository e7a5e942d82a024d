/*
 * Builds frequency weighting tables from closed-form gain curves, keeping one lazily filled
 * FloatArray per FFT size. Each object passes its curve as a lambda. table computes size / 2
 * entries on the first request for a size and returns the cached array afterwards, and
 * @Synchronized keeps concurrent first calls from building it twice.
 */
package weighting

import kotlin.math.log10
import kotlin.math.sqrt

/**
 * Frequency weightings in dB for the bins of a 44.1 kHz FFT of each size (bin i is at
 * i * 44100 / size Hz), from the curves of IEC 61672 (A, B, C) and ITU-R 468 (D).
 */
abstract class WeightingCurveTable(private val gain: (Double) -> Double) {
    private val tables = HashMap<Int, FloatArray>()

    @Synchronized
    private fun table(size: Int) = tables.getOrPut(size) {
        // Entry i is the gain at i * 44100 / size Hz; for example, entry 23 of size 1024 is at
        // about 990.5 Hz. Entry 0 is 0 Hz, where every curve takes log10(0), which is negative
        // infinity.
        FloatArray(size / 2) { gain(it * 44100.0 / size).toFloat() }
    }

    fun size1024() = table(1024)
    fun size2048() = table(2048)
    fun size4096() = table(4096)
    fun sizeDefault() = table(8192)
}

private fun sq(x: Double) = x * x

object WeightingTableA : WeightingCurveTable({ f ->
    val r = sq(12194.0) * sq(sq(f)) /
            ((sq(f) + sq(20.6)) * sqrt((sq(f) + sq(107.7)) * (sq(f) + sq(737.9))) * (sq(f) + sq(12194.0)))
    /**
     * The added constant brings the curve to about 0 dB at 1 kHz.
     */
    20 * log10(r) + 2.0
})

object WeightingTableB : WeightingCurveTable({ f ->
    val r = sq(12194.0) * f * sq(f) / ((sq(f) + sq(20.6)) * sqrt(sq(f) + sq(158.5)) * (sq(f) + sq(12194.0)))
    20 * log10(r) + 0.17
})

object WeightingTableC : WeightingCurveTable({ f ->
    val r = sq(12194.0) * sq(f) / ((sq(f) + sq(20.6)) * (sq(f) + sq(12194.0)))
    20 * log10(r) + 0.06
})

object WeightingTableD : WeightingCurveTable({ f ->
    val h1 = -4.737338981378384e-24 * Math.pow(f, 6.0) + 2.043828333606125e-15 * Math.pow(f, 4.0) -
            1.363894795463638e-7 * sq(f) + 1
    val h2 = 1.306612257412824e-19 * Math.pow(f, 5.0) - 2.118150887518656e-11 * Math.pow(f, 3.0) +
            5.559488023498642e-4 * f
    18.2 + 20 * log10(1.246332637532143e-4 * f / sqrt(sq(h1) + sq(h2)))
})
