/*
 * Maps a dose percentage to a theme colour attribute through three ascending thresholds, chosen by
 * levelFor.
 */
package app.exposure

import com.solvevia.decibel.R

/** The colours of a dose: safe up to half the allowance, a warning up to all of it, then harmful. */
object ExposureLevels {
    private val levels = listOf(
        ExposureDoseScale(50f, R.attr.scaleLevel1Color),
        ExposureDoseScale(100f, R.attr.scaleLevel4Color),
        ExposureDoseScale(Float.MAX_VALUE, R.attr.scaleLevel7Color)
    )

    fun levels() = levels

    /**
     * Takes the first threshold at or above percent: 30 gives level 1, 75 gives level 4 and 150
     * gives level 7. A value that no threshold covers, such as NaN, falls back to the last level.
     */
    fun levelFor(percent: Float) = levels.firstOrNull { percent <= it.exposedPercent } ?: levels.last()
}
