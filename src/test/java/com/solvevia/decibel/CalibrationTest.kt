/*
 * Drives the calibration screen of a launched MainActivity while ToneSource plays a 1 kHz tone at
 * 0.3 of full scale. openCalibration starts the meter on the SPL tab, opens calibration from its
 * button, waits 1.5 s of real time and returns the screen's data binding. Later steps read the
 * instantaneous value text and wait for more audio before comparing. The fixed screen qualifiers
 * give views a known size for taps and drags.
 */
package com.solvevia.decibel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import java.time.Duration
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import app.databinding.CalibrationBinding
import com.revenuecat.purchases.Purchases
import com.solvevia.base.services.ToneSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import settings.BandMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CalibrationTest {
    private lateinit var activity: MainActivity

    /** A tone measured on the SPL tab, then the calibration screen from its button. */
    private fun openCalibration(): CalibrationBinding {
        // The source is set before launch so the meter hears the tone from its first read.
        ShadowAudioRecord.setSource(ToneSource(1000.0, 0.3))
        activity = Host.launchAfterOnboarding()
        activity.findViewById<android.view.View>(R.id.startStopButton).performClick()
        activity.findViewById<android.view.View>(R.id.calibrationButton).performClick()
        Host.waitReal(1.5)
        assertEquals(R.id.fragment_calibration, activity.navHostFragment.navController.currentDestination?.id)
        return DataBindingUtil.getBinding(Host.screen(activity))!!
    }

    /**
     * The value text must parse as a float, or the test throws.
     */
    private fun level(binding: CalibrationBinding) = binding.instantaneousValueText.text.toString().toFloat()

    /** The level once the meter has followed a change. */
    private fun settledLevel(binding: CalibrationBinding): Float {
        Host.waitForAudio(activity, 1.0f)
        return level(binding)
    }

    @Test
    fun raisingTheMicGainOffsetRaisesTheLevel() {
        val binding = openCalibration()
        val before = level(binding)
        Host.drag(binding.containerScrollView, -1200f)
        val slider = binding.micGainSlider
        val side = (slider.width - slider.trackWidth) / 2f
        // The tap x is the side margin plus the track's fraction for 3; for example, a −10..10
        // range gives 13 / 20 = 0.65 of the track.
        Host.tap(slider, side + slider.trackWidth * (3f - slider.valueFrom) / (slider.valueTo - slider.valueFrom))
        assertEquals(3f, slider.value, 0.15f)
        // The reading should rise by the slider's value in dB, within 0.3 dB.
        assertEquals(before + slider.value, settledLevel(binding), 0.3f)
    }

    @Test
    fun aBandGainInLinearModeChangesTheLevel() {
        val binding = openCalibration()
        assertEquals(BandMode.Linear, binding.frequencyResponseView.mFrequencyResponseType)
        val before = level(binding)
        // Thirty clicks adding 3 dB means 0.1 dB a click, as the 0.5 after five clicks below also
        // shows.
        repeat(30) { binding.plusButton.performClick() }
        assertEquals(before + 3f, settledLevel(binding), 0.3f)
    }

    @Test
    fun aSavedProfileLoadedBackRestoresTheBands() {
        // Premium is granted before launch so the profile buttons are used as a premium user.
        Purchases.sharedInstance.grantEntitlementForTest("premium")
        val binding = openCalibration()
        repeat(5) { binding.plusButton.performClick() }
        // One file URI serves as the picker's answer for both save and load.
        val profile = Intent().setData(Uri.fromFile(File(activity.cacheDir, "profile.json")))
        Host.drag(binding.containerScrollView, -1200f)
        Host.tap(binding.saveProfileButton)
        // receiveResult answers the activity the tap started with RESULT_OK and that URI.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, profile)
        val fragment = activity.navHostFragment.childFragmentManager.primaryNavigationFragment!!
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_calibration_reset))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idle()
        assertEquals(0f, binding.frequencyResponseView.mBands.single().gain, 0.01f)
        Host.tap(binding.loadProfileButton)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, profile)
        // Loading the file restores the 0.5 saved after five clicks.
        assertEquals(0.5f, binding.frequencyResponseView.mBands.single().gain, 0.01f)
    }

    @Test
    fun aFreeUserMeetsTheLockOnOneThirdOctave() {
        val binding = openCalibration()
        binding.calibrationTypeButton.performClick()
        val types = ShadowDialog.getLatestDialog() as AlertDialog
        // Free users see the lock in the item's label.
        assertEquals("Octave 1/3 - 🔒", types.listView.adapter.getItem(BandMode.OctaveOneThird.ordinal).toString())
        types.listView.performItemClick(null, BandMode.OctaveOneThird.ordinal, 0)
        Host.idle()
        val upgrade = ShadowDialog.getLatestDialog() as AlertDialog
        // A new dialog, not the list, must carry the upgrade notice.
        assertTrue(upgrade !== types)
        assertEquals(activity.getString(R.string.ids_pro_upgrade_notice), Host.dialogMessage())
    }

    @Test
    fun aHeldGainButtonWhosePressIsCancelledStopsStepping() {
        val binding = openCalibration()
        val now = SystemClock.uptimeMillis()
        binding.plusButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // 400 ms of looper time while the button is held lets repeat steps fire before the cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        binding.plusButton.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_CANCEL, 10f, 10f, 0))
        val gain = binding.frequencyResponseView.mBands.single().gain
        assertTrue(gain > 0f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A further second of looper time must leave the gain exactly where the cancel left it.
        assertEquals(gain, binding.frequencyResponseView.mBands.single().gain, 0f)
    }
}
