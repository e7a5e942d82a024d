/*
 * Robolectric tests of the dosimeter tab. A ToneSource drives the microphone and the service
 * records for real seconds. The dose and TWA kept in the service's dosimeterState are compared
 * with the texts on screen under NIOSH, then OSHA, then after a reset. openDosimeter stores a mic
 * gain, launches past onboarding and opens the tab, so it must run before anything touches
 * activity. The state object is read once and checked again later, which relies on the service
 * updating that same object.
 */
package com.solvevia.decibel

import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import app.databinding.DosimeterFragmentBinding
import com.pixplicity.easyprefs.library.Prefs
import com.solvevia.base.services.ToneSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import settings.ExposureCriterion
import settings.ExposureStandard

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DosimeterFragmentTest {
    private lateinit var activity: MainActivity

    private fun openDosimeter(): DosimeterFragmentBinding {
        // The gain is written before the launch so it is in place when the app starts.
        Prefs.putFloat("settingKeyMicGainOfDeviceValue", 130f)
        activity = Host.launchAfterOnboarding()
        activity.binding.bottomNavBar.selectedItemId = R.id.nav_item_dosimeter
        Host.idle()
        assertEquals(R.id.fragment_dosimeter, activity.navHostFragment.navController.currentDestination?.id)
        return DataBindingUtil.getBinding(Host.screen(activity))!!
    }

    /**
     * Picks a row of the latest list dialog by position and confirms it. Callers pass enum
     * ordinals, so the dialog's rows must follow the enum's order.
     */
    private fun chooseInDialog(position: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, position, 0)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idle()
    }

    @Test
    fun aLoudToneGivesTheDosimetersDoseAndTwaUnderEachStandardUntilReset() {
        ShadowAudioRecord.setSource(ToneSource(1000.0, 0.8))
        val binding = openDosimeter()
        val service = activity.getService()!!
        service.startRecording()
        // Two seconds of real audio with the main looper running. The short wait after pausing
        // lets the last values reach the screen.
        Host.waitReal(2.0)
        service.pauseRecording()
        Host.waitReal(0.3)
        val dosimeter = service.dosimeterState
        assertEquals(ExposureStandard.NIOSH, dosimeter.standard)
        assertTrue(dosimeter.dose > 0)
        // The screen shows one decimal, so the texts are compared with the same formatting of the
        // service's values.
        assertEquals(String.format("%.1f", dosimeter.dose), binding.doseValueText.text.toString())
        assertEquals(String.format("%.1f", dosimeter.twa), binding.twaValueText.text.toString())
        val nioshDose = dosimeter.dose

        binding.standardButton.performClick()
        // After switching to OSHA the threshold becomes 90 dB. A further half second of audio
        // under that standard still leaves the dose below the NIOSH figure.
        chooseInDialog(ExposureStandard.OSHA.ordinal)
        service.resumeRecording()
        Host.waitReal(0.5)
        service.pauseRecording()
        Host.waitReal(0.3)
        assertEquals(ExposureCriterion.dB90, dosimeter.threshold)
        assertTrue(dosimeter.dose < nioshDose)
        assertEquals(String.format("%.1f", dosimeter.dose), binding.doseValueText.text.toString())

        // Reset is an options item followed by a confirmation. Afterwards the dose is exactly zero
        // and the text shows the no-value placeholder.
        activity.navHostFragment.childFragmentManager.primaryNavigationFragment!!
            .onOptionsItemSelected(RoboMenuItem(R.id.action_dosimeter_reset))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idle()
        assertEquals(0f, dosimeter.dose)
        assertEquals("--.-", binding.doseValueText.text.toString())
    }

    @Test
    fun aFreeUserChoosingCustomMeetsTheUpgradeDialog() {
        val binding = openDosimeter()
        binding.standardButton.performClick()
        val standards = ShadowDialog.getLatestDialog() as AlertDialog
        // Custom is only clicked, not confirmed: for a free user the click alone brings up a
        // second dialog, the pro upgrade notice.
        standards.listView.performItemClick(null, ExposureStandard.Custom.ordinal, 0)
        Host.idle()
        val upgrade = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(upgrade !== standards)
        assertEquals(activity.getString(R.string.ids_pro_upgrade_notice), Host.dialogMessage())
    }
}
