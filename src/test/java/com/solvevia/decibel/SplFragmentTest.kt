package com.solvevia.decibel

import android.Manifest
import android.os.Looper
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SplFragmentTest {
    private fun waitReal(seconds: Double) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (System.currentTimeMillis() < end) {
            Host.idle()
            Thread.sleep(20)
        }
    }

    private fun openSpl(): Pair<MainActivity, SplMeterFragmentBinding> {
        Prefs.putBoolean("settingKeyHasFinishedOnBoarding", true)
        shadowOf(Host.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = Host.launch()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(R.id.fragment_spl, activity.navHostFragment.navController.currentDestination?.id)
        val view = activity.navHostFragment.childFragmentManager.primaryNavigationFragment!!.requireView()
        return activity to DataBindingUtil.getBinding(view)!!
    }

    @Test
    fun aToneShowsItsLevelAndStopFreezesIt() {
        ShadowAudioRecord.setSource(ToneSource(1000.0, 0.3))
        val (_, binding) = openSpl()
        binding.startStopButton.performClick()
        waitReal(1.5)
        val level = binding.instantaneousValueLabel.text.toString().toFloat()
        assertTrue(level > 40)
        binding.startStopButton.performClick()
        waitReal(0.5)
        val frozen = binding.instantaneousValueLabel.text
        waitReal(0.7)
        assertEquals(frozen, binding.instantaneousValueLabel.text)
    }
}
