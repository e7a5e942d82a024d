/*
 * Supplies the grid bands for the spectrum as a fresh list of eleven (frequency in Hz, label)
 * pairs on each call.
 */
package app.spectrum

/** The frequencies (Hz, label) that the spectrum grid marks, on a logarithmic or a linear axis. */
object FrequencyBands {
    fun logarithmBands() = arrayListOf(31.5f to "31.5", 63f to "63", 125f to "125", 250f to "250",
        500f to "500", 1000f to "1k", 2000f to "2k", 4000f to "4k", 8000f to "8k", 16000f to "16k", 22050f to "22k")

    /**
     * Steps run from 2000 to 22000 Hz. 22000 is under 22050, so the cap never changes a value in
     * this range.
     */
    fun linearBands() = ArrayList((1..11).map { (it * 2000f).coerceAtMost(22050f) to "${it * 2}k" })
}
