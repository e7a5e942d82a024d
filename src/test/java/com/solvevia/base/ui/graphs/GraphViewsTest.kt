/*
 * Draws graph views onto Recorder, which keeps geometry instead of pixels, and checks that
 * geometry. The checks cover which octave bars rise, that the camera preview's spectrum stays
 * inside the view, that scale-chart bars have width, and that the waveform takes a buffer of
 * another length. Views are laid out by hand and drawn directly; BarGraphView is built on a
 * launched activity, the others on a themed context.
 */
package com.solvevia.base.ui.graphs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.ContextThemeWrapper
import com.pixplicity.easyprefs.library.Prefs
import com.solvevia.base.ui.custom_views.ScaleChartView
import com.solvevia.base.ui.graphs.bar.BarGraphView
import com.solvevia.base.ui.graphs.fft.FFTPreviewView
import com.solvevia.base.ui.graphs.wave.WaveformView
import com.solvevia.decibel.Host
import com.solvevia.decibel.R
import levels.ChartLevels
import octave.OctaveBandTables
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.BandWidth

@RunWith(RobolectricTestRunner::class)
class GraphViewsTest {
    private val themed = ContextThemeWrapper(Host.app, R.style.MyAppThemeDark)

    /** A canvas that keeps the rectangles and lines drawn on it. */
    private class Recorder(width: Int, height: Int) : Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)) {
        val rects = mutableListOf<RectF>()
        val lines = mutableListOf<RectF>()
        override fun drawRect(r: Rect, paint: Paint) { rects += RectF(r) }
        override fun drawRect(r: RectF, paint: Paint) { rects += RectF(r) }
        // A line is kept as RectF(x0, y0, x1, y1), so right is its end x, not a width.
        override fun drawLine(x0: Float, y0: Float, x1: Float, y1: Float, paint: Paint) { lines += RectF(x0, y0, x1, y1) }
    }

    /** The number of whole level segments drawn in each band of [bands] across a view of [width] by 400. */
    private fun segments(view: BarGraphView, bands: Int, width: Int): IntArray {
        val canvas = Recorder(width, 400)
        view.draw(canvas)
        // A level segment is 5 dB of a 160 dB span over 400 px, which is 12.5 px; rectangles under
        // half that are not counted.
        val segment = 400f / 160 * 5
        val bars = canvas.rects.filter { it.height() > segment / 2 }
        assertTrue(bars.all { it.top >= 0 && it.bottom <= 400 })
        // A bar belongs to the equal-width column that holds its left edge; for example, at 720 px
        // and 24 bands, a left of 50 falls in column 1.
        return IntArray(bands) { band -> bars.count { (it.left / (width.toFloat() / bands)).toInt() == band } }
    }

    @Test
    fun octaveBarsTakeTheBinsOfTheirOwnBandsAndStandInTheView() {
        val activity = Host.launchAfterOnboarding(microphone = false)
        val view = BarGraphView(activity)
        view.layout(0, 0, 720, 400)
        // The bins of a 1024-point FFT at 44.1 kHz: a 1 kHz tone over a 10 dB floor.
        val bins = FloatArray(511) { (it + 1) * 44100f / 1024 }
        // Index 22 is bin 23, at about 990.5 Hz.
        val dbs = FloatArray(511) { if (it + 1 == 23) 60f else 10f }
        // The selected band is a high one, near 13 kHz.
        view.updateBands(bins, dbs, dbs, 300f, 12900f)
        val thirds = segments(view, OctaveBandTables.thirdOctaveLabels().size, 720)
        assertEquals(OctaveBandTables.thirdOctaveLabels().indexOf("1k"), thirds.indices.maxByOrNull { thirds[it] })
        assertEquals(8, thirds.last())

        Prefs.putInt(activity.getString(R.string.settingKeyGraphOctaveType), BandWidth.Single.ordinal)
        // Idling lets main-thread work after the preference change run before the bars are
        // updated.
        Host.idle()
        view.updateBands(bins, dbs, dbs, 0f, 0f)
        val octaves = segments(view, OctaveBandTables.octaveLabels().size, 720)
        assertEquals(OctaveBandTables.octaveLabels().indexOf("1k"), octaves.indices.maxByOrNull { octaves[it] })
    }

    @Test
    fun theCameraPreviewDrawsAnySpectrumItIsGivenWithinItself() {
        val view = FFTPreviewView(themed)
        view.layout(0, 0, 400, 200)
        // These are zero levels over 5000 bins up to about 22 kHz; this draw only has to finish.
        view.setFrequencyData(FloatArray(5000) { it * 4.4f }, FloatArray(5000), FloatArray(5000), 0f, 0f)
        view.draw(Recorder(400, 200))
        // Bins past the last band's 22,050 Hz, as a higher sample rate gives.
        view.setFrequencyData(FloatArray(1100) { (it + 1) * 22f }, FloatArray(1100) { 40f }, FloatArray(1100), 0f, 0f)
        val canvas = Recorder(400, 200)
        view.draw(canvas)
        // 1100 bins of 22 Hz reach 24,200 Hz, yet more than 900 lines must be drawn and none may
        // pass x 400.
        assertTrue(canvas.lines.size > 900)
        assertTrue(canvas.lines.all { it.right <= 400 })
    }

    @Test
    fun scaleChartBarsGivenAfterLayoutHaveTheirWidth() {
        val view = ScaleChartView(themed)
        view.layout(0, 0, 300, 40)
        view.setChartLevelList(ChartLevels.levelList)
        val canvas = Recorder(300, 40)
        view.draw(canvas)
        // Each level must give one rectangle with width, even though the list is set after layout.
        assertEquals(ChartLevels.levelList.size, canvas.rects.count { it.width() > 0 })
    }

    @Test
    fun theWaveformTakesABufferOfAnotherLength() {
        val view = WaveformView(themed, null)
        repeat(2) { view.pushBuffer(FloatArray(1024)) }
        // The test passes if a 2048 buffer after two buffers of 1024 throws nothing.
        view.pushBuffer(FloatArray(2048) { 0.5f })
    }
}
