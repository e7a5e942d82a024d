/*
 * Snapshot of a response-time measurement with current, min, max, average and peak.
 */
package app.audio

data class ResponseTimeResults(
        val responseTime: Float,
        val current: Float,
        val min: Float,
        val max: Float,
        val avg: Float,
        val peak: Float)
