/*
 * Robolectric tests of the SPL meter tab. ShadowAudioRecord is fed a ToneSource, the Start button
 * begins measuring, and after real-time waits the tests compare the level label, the service's
 * response-time value and its spectrum analyzer with what they expect. Settings are changed during
 * a measurement by writing Prefs keys directly, and their effect is then polled or awaited. Other
 * tests cover stop and resume, reset, the minimal view, the loud-noise notification and threshold,
 * the pro lock on a large FFT size, the save dialog and the wrap-around of the graph pager.
 */
package com.solvevia.decibel

import android.app.NotificationManager
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import settings.FftSize
import settings.WeightingCurve
import android.widget.TextView
import app.databinding.SplMeterFragmentBinding
import androidx.databinding.DataBindingUtil
import com.pixplicity.easyprefs.library.Prefs
import com.solvevia.base.services.ToneSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SplFragmentTest {
    private fun waitReal(seconds: Double) = Host.waitReal(seconds)

    /**
     * The app opens straight onto the SPL destination, so no navigation is needed. The returned
     * pair lets a test reach both the service and the views.
     */
    private fun openSpl(): Pair<MainActivity, SplMeterFragmentBinding> {
        val activity = Host.launchAfterOnboarding()
        assertEquals(R.id.fragment_spl, activity.navHostFragment.navController.currentDestination?.id)
        return activity to DataBindingUtil.getBinding(Host.screen(activity))!!
    }

    @Test
    fun aToneShowsItsLevelAndStopFreezesIt() {
        // The source is set before launch, so the app's recorder reads this tone from its first
        // buffer.
        ShadowAudioRecord.setSource(ToneSource(1000.0, 0.3))
        val (_, binding) = openSpl()
        binding.startStopButton.performClick()
        waitReal(1.5)
        // The label must parse as a number by now; before measuring or after a reset it shows
        // "--.-", which toFloat would reject.
        val level = binding.instantaneousValueLabel.text.toString().toFloat()
        // Only a loose floor: it shows that a real reading arrived, not its exact value.
        assertTrue(level > 40)
        binding.startStopButton.performClick()
        waitReal(0.5)
        val frozen = binding.instantaneousValueLabel.text
        waitReal(0.7)
        // Two reads 0.7 s apart after Stop must match, so a stopped meter no longer updates.
        assertEquals(frozen, binding.instantaneousValueLabel.text)
        // Doubling the second ToneSource argument from 0.3 to 0.6 and resuming must move the label
        // off the frozen value.
        ShadowAudioRecord.setSource(ToneSource(1000.0, 0.6))
        binding.startStopButton.performClick()
        waitReal(0.7)
        assertTrue(binding.instantaneousValueLabel.text != frozen)
        binding.resetButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idle()
        assertEquals("--.-", binding.instantaneousValueLabel.text.toString())
    }

    @Test
    fun theWeightingChosenChangesALowTonesLevel() {
        // The first argument works out to 5 × 44100 / 2048 ≈ 107.7, far below the 1000.0 used
        // elsewhere, which makes this the low tone the test name speaks of.
        ShadowAudioRecord.setSource(ToneSource(5 * 44100.0 / 2048, 0.3))
        val (activity, binding) = openSpl()
        binding.startStopButton.performClick()
        Host.waitForAudio(activity, 1.5f)
        // The level before the change is taken from the service's value, not from the label.
        val aWeighted = activity.getService()!!.responseTimeLiveData.value!!.current
        // The weighting is switched through Prefs while measuring is running, so the running meter
        // must pick up the change with no restart.
        Prefs.putInt("settingKeyFrequencyWeighting", WeightingCurve.TypeZ.ordinal)
        // The meter settles at the pace of the analysis, which a loaded machine slows.
        var flat = aWeighted
        // Allows up to 12 waits of 0.5 s (6 s in all). The loop stops early once the rise passes
        // 16.5, the low end of the 18.5 ± 2 window checked below; for example, a reading of 60.0
        // before the change needs more than 76.5 after it.
        for (i in 1..12) {
            waitReal(0.5)
            flat = binding.instantaneousValueLabel.text.toString().toFloat()
            if (flat - aWeighted > 16.5) break
        }
        assertEquals(18.5, (flat - aWeighted).toDouble(), 2.0)
    }

    @Test
    fun theMinimalViewShowsTheSameLevel() {
        ShadowAudioRecord.setSource(ToneSource(1000.0, 0.3))
        val (activity, binding) = openSpl()
        binding.startStopButton.performClick()
        waitReal(1.2)
        binding.instantaneousValueLabel.performClick()
        // A tap on the level label opens the minimal view; the wait lets that navigation finish.
        waitReal(0.6)
        assertEquals(R.id.fragment_spl_minimal, activity.navHostFragment.navController.currentDestination?.id)
        val minimal = activity.navHostFragment.childFragmentManager.primaryNavigationFragment!!.requireView()
        val shown = minimal.findViewById<TextView>(R.id.instantaneousValueLabel).text.toString().toFloat()
        // The minimal view's label and the service value may differ by up to 0.6, which allows for
        // an update between the two reads.
        assertEquals(activity.getService()!!.responseTimeLiveData.value!!.current, shown, 0.6f)
    }

    @Test
    fun aLevelOverTheThresholdAlertsOnlyWhenDetectionIsOn() {
        ShadowAudioRecord.setSource(ToneSource(1000.0, 0.5))
        val (activity, binding) = openSpl()
        // The shadow of the system NotificationManager keeps every notification posted, so it can
        // be searched below.
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        binding.startStopButton.performClick()
        waitReal(1.5)
        // Before the detection pref is written, no notification titled "Loud noise…" may appear,
        // even while the 0.5 tone plays.
        assertTrue(notifications.allNotifications.none { shadowOf(it).contentTitle?.startsWith("Loud noise") == true })
        // Detection is turned on during the measurement, and a matching notification must follow
        // within 1 s.
        Prefs.putBoolean("settingKeyLoudNoiseDetectionEnable", true)
        waitReal(1.0)
        assertTrue(notifications.allNotifications.any { shadowOf(it).contentTitle?.startsWith("Loud noise") == true })
    }

    @Test
    fun aFreeUserChoosingALockedFftSizeMeetsTheUpgradeDialog() {
        val (activity, binding) = openSpl()
        binding.fftSizeButton.performClick()
        val sizes = ShadowDialog.getLatestDialog() as AlertDialog
        // The 8192 size is chosen by its enum ordinal, as its row in the sizes list.
        sizes.listView.performItemClick(null, FftSize.S8192.ordinal, 0)
        Host.idle()
        val upgrade = ShadowDialog.getLatestDialog() as AlertDialog
        // The upgrade notice must be a new dialog, not the sizes list.
        assertTrue(upgrade !== sizes)
        assertEquals(activity.getString(R.string.ids_pro_upgrade_notice), Host.dialogMessage())
    }

    /** The SPL tab measuring a tone for a moment, started by a finger. */
    private fun measuringSpl(): Pair<MainActivity, SplMeterFragmentBinding> {
        ShadowAudioRecord.setSource(ToneSource(1000.0, 0.3))
        val (activity, binding) = openSpl()
        Host.tap(binding.startStopButton)
        waitReal(1.2)
        return activity to binding
    }

    @Test
    fun aFingerOnSaveOpensTheSaveDialogOnAFreshStart() {
        val (activity, binding) = measuringSpl()
        Host.tap(binding.saveButton)
        assertEquals(activity.getString(R.string.ids_new_records_name), Host.dialogMessage())
    }

    @Test
    fun resetThenCancelGoesOnMeasuring() {
        val (activity, binding) = measuringSpl()
        Host.tap(binding.resetButton)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Host.idle()
        val recorder = activity.getService()!!.audioRecorder
        assertTrue(recorder.isRecording && !recorder.isPaused)
        // Elapsed seconds must keep growing across 0.8 s, which shows measuring went on, not
        // merely that the recorder flags stayed set.
        val elapsed = activity.getService()!!.spectrumAnalyzer.getElapsedSeconds()
        waitReal(0.8)
        assertTrue(activity.getService()!!.spectrumAnalyzer.getElapsedSeconds() > elapsed)
    }

    @Test
    fun aShortTapOnTheLoudNoiseMarkerKeepsTheSavedThreshold() {
        Prefs.putBoolean("settingKeyLoudNoiseDetectionEnable", true)
        // Detection is on and the threshold is 75 before launch, so the marker starts from a
        // stored value.
        Prefs.putFloat("settingKeyLoudNoiseDetectionThreshold", 75f)
        val (activity, binding) = openSpl()
        Host.tap(binding.loudNoiseAlarmButton)
        assertEquals(R.id.fragment_loud_noise_detection, activity.navHostFragment.navController.currentDestination?.id)
        // A short tap only navigates; the stored 75 must survive it, within 0.5.
        assertEquals(75f, Prefs.getFloat("settingKeyLoudNoiseDetectionThreshold", 0f), 0.5f)
    }

    @Test
    fun theGraphButtonsReachTheLastPageAndWrapAround() {
        val (_, binding) = openSpl()
        val pager = binding.topGraphViewPager
        val last = pager.adapter!!.count - 1
        // Starting at page 0 means Previous has to wrap around.
        pager.currentItem = 0
        // A tap on the graph shows its controls.
        Host.tap(binding.floatingControlsClickView)
        // From page 0, Previous goes to the last index, count − 1; with four pages that is 3.
        Host.tap(binding.prevGraphButton)
        assertEquals(last, pager.currentItem)
        Host.tap(binding.nextGraphButton)
        // Next from the last page wraps back to 0.
        assertEquals(0, pager.currentItem)
        // That many taps on Next walk from 0 to the last page one step at a time; with four pages
        // that is three taps.
        repeat(last) { Host.tap(binding.nextGraphButton) }
        assertEquals(last, pager.currentItem)
    }
}
