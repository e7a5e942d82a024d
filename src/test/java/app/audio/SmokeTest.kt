package app.audio

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test fun runs() { assertEquals(8, WindowFunctions.hann(FloatArray(8) { 1f }).size) }
}
