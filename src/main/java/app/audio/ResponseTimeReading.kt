package app.audio

import java.io.Serializable

/**
 * Holds a response time and its level in dB.
 */
class ResponseTimeReading(val responseTime: Float, val decibels: Float) : Serializable {

    /**
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    override fun toString(): String {
        return String.format("Response time: %.1f, dB: %.1f", responseTime, decibels)
    }
}
