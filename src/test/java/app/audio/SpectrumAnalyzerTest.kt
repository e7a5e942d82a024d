/*
 * Feeds SpectrumAnalyzer buffers of synthetic samples and reads the FFTFrameResults it sends on a
 * conflated channel, so tryReceive always gets the newest frame. Z weighting is set first so that
 * band gains and timing are measured without a frequency curve.
 */
package app.audio

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.channels.Channel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.TimeWeighting
import settings.WeightingCurve
import settings.parseFrequencyBands
import kotlin.math.PI
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class SpectrumAnalyzerTest {
    private val frames = Channel<FFTFrameResults>(Channel.CONFLATED)
    private val analyzer = SpectrumAnalyzer(frames, Channel(Channel.CONFLATED)).apply {
        setWeightingType(WeightingCurve.TypeZ)
    }

    /** The level of the bin that holds a 1 kHz tone. */
    private fun toneBinLevel(): Float {
        // These are 2048 samples of a half-scale 1 kHz sine. Bins are 44100 / 2048 ≈ 21.5 Hz
        // apart, so the tone lands near bin 46, and the maximum over all bins finds it.
        analyzer.pushSamples(FloatArray(2048) { 0.5f * sin(2 * PI * 1000 * it / 44100).toFloat() })
        // getOrThrow fails the test if the push produced no frame.
        val frame = frames.tryReceive().getOrThrow()
        return frame.freqDBs.maxOrNull()!!
    }

    @Test
    fun calibrationBandsAddTheirGainAndBadProfilesAreRefused() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val plain = toneBinLevel()
        analyzer.setFrequencyBands(parseFrequencyBands(context,
            """[{"frequency":500,"gain":-3},{"frequency":2000,"gain":10},{"frequency":22050,"gain":0}]""")!!)
        assertEquals(plain + 10, toneBinLevel(), 0.01f)
        assertNull(parseFrequencyBands(context, "not a profile"))
    }

    @Test
    fun elapsedTimeCountsTheAudioProcessedAndNotAPause() {
        val second = FloatArray(44100)
        repeat(5) { analyzer.pushSamples(second) }
        Thread.sleep(500)
        repeat(5) { analyzer.pushSamples(second) }
        // Ten pushed seconds must read as 10 s whatever the 500 ms sleep, since the clock follows
        // the audio processed.
        assertEquals(10f, analyzer.getElapsedSeconds(), 0.25f)
    }

    @Test
    fun theHeldMaximumDecaysByTheTimeBetweenFrames() {
        analyzer.setResponseSpeed(TimeWeighting.Slow)
        analyzer.pushSamples(FloatArray(2048) { 0.5f * sin(2 * PI * 1000 * it / 44100).toFloat() })
        val frame = frames.tryReceive().getOrThrow()
        val bin = frame.freqDBs.indices.maxByOrNull { frame.freqDBs[it] }!!
        val held = frame.freqPeaks[bin]
        val start = System.currentTimeMillis()
        // Quiet frames within one response period: the held level falls 1 dB a second between them.
        repeat(8) {
            Thread.sleep(100)
            analyzer.pushSamples(FloatArray(2048))
        }
        val seconds = (System.currentTimeMillis() - start) / 1000f
        assertEquals(seconds, held - frame.freqPeaks[bin], 0.15f)
    }
}
