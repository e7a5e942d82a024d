/*
 * Snapshot of dosimeter readings sent over a channel after each recorded sample.
 */
package app.audio

data class DosimeterResults(
        val exposedRangeIndex: Int,
        val exposedDuration: Float,
        val dose: Float,
        val projectedDose: Float,
        val twa: Float)
