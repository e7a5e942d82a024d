/*
 * Checks DosimeterState through recordSample(level in dB, seconds) and reads back its dose,
 * threshold, band index and durations. Each test starts from reset() on a state built over a
 * conflated channel.
 */
package app.audio

import kotlinx.coroutines.channels.Channel
import org.junit.Assert.assertEquals
import org.junit.Test
import settings.ExchangeRate
import settings.ExposureCriterion
import settings.ExposureStandard

class DosimeterStateTest {
    private val dosimeter = DosimeterState(Channel(Channel.CONFLATED)).apply { reset() }

    @Test
    fun standardsSetTheirCriterionAndExchangeRate() {
        dosimeter.recordSample(95f, 3600f)
        assertEquals(ExposureCriterion.dB85, dosimeter.threshold)
        // The default is an 85 dB criterion with a 3 dB exchange rate: 95 dB allows 8 / 2^(10/3) ≈
        // 0.794 h, so one hour is about 126%.
        assertEquals(100 / (8 / Math.pow(2.0, 10 / 3.0)), dosimeter.dose.toDouble(), 0.01)
        // Changing the standard recomputes the dose from the recorded time under the new criterion
        // and exchange rate.
        dosimeter.standard = ExposureStandard.OSHA
        assertEquals(ExposureCriterion.dB90, dosimeter.threshold)
        assertEquals(ExchangeRate.dB5, dosimeter.exchangeRate)
        // One hour at 95 dB is a quarter of OSHA's allowance: 200% over the shift, a TWA of 80 dB.
        assertEquals(25f, dosimeter.dose, 0.01f)
        assertEquals(200f, dosimeter.projectedDose, 0.01f)
        assertEquals(80f, dosimeter.twa, 0.01f)
    }

    @Test
    fun levelsSelectTheirBandAndOnlyThoseAboveTheCriterionAddDose() {
        dosimeter.recordSample(80f, 600f)
        // -1 means no band; below, 140 dB selects band 0 and 88 dB selects band 7.
        assertEquals(-1, dosimeter.exposedRangeIndex)
        assertEquals(0f, dosimeter.dose)
        dosimeter.recordSample(140f, 1f)
        assertEquals(0, dosimeter.exposedRangeIndex)
        dosimeter.recordSample(88f, 60f)
        assertEquals(7, dosimeter.exposedRangeIndex)
        assertEquals(60f, dosimeter.exposureDurations[7])
        dosimeter.reset()
        assertEquals(0f, dosimeter.dose)
        assertEquals(0f, dosimeter.exposureDurations[7])
    }
}
