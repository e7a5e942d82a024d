/*
 * Holds one dosimeter row and turns its spent and allowed seconds into a single coloured dose
 * scale for ExposureView.
 */
package app.exposure

/**
 * One row of the dosimeter's table: a level in dB, the seconds allowed at it and the seconds spent
 * at it. Rows sort from the quietest level up.
 */
data class ExposureRange(val level: Int, val maxExposureDuration: Int, val exposedDuration: Int) : Comparable<ExposureRange> {
    /** How much of the allowed time has been spent, in the colour of that share. */
    val doseScales: List<ExposureDoseScale>
        get() {
            // Example: 1800 of 3600 seconds gives 50, which is still level 1 because the
            // comparison is at or below 50. An allowance of zero or less yields 0 instead of a
            // division by zero.
            val percent = if (maxExposureDuration > 0) 100f * exposedDuration / maxExposureDuration else 0f
            return listOf(ExposureDoseScale(percent, ExposureLevels.levelFor(percent).colorResId))
        }

    /**
     * Compares by level alone, so two rows at the same level compare as equal even when their
     * durations differ.
     */
    override fun compareTo(other: ExposureRange) = level.compareTo(other.level)
}
