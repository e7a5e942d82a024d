/*
 * Robolectric tests of onboarding: the welcome, language and microphone screens, the paywall at
 * the end, and the language and theme choices. Each test starts a fresh launch through Host and
 * drives the shown screen by clicking views found on Host.screen. The main looper is idled after
 * every click so navigation finishes before the destination is read. The microphone answer is
 * simulated by granting RECORD_AUDIO or not, then calling onRequestPermissionsResult with the last
 * request.
 */
package com.solvevia.decibel

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.RadioGroup
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OnboardingTest {
    private lateinit var activity: MainActivity

    /**
     * Null while the nav controller has no destination.
     */
    private fun destination() = activity.navHostFragment.navController.currentDestination?.id

    private fun click(id: Int) {
        // Views are looked up on the shown fragment's root, so an id that appears on several
        // screens resolves to the one on show.
        Host.screen(activity).findViewById<android.view.View>(id).performClick()
        Host.idle()
    }

    /** Welcome, then language, then the microphone screen. */
    private fun toMicrophoneScreen() {
        activity = Host.launch()
        assertEquals(R.id.fragment_welcome, destination())
        click(R.id.continueButton)
        assertEquals(R.id.fragment_select_language, destination())
        click(R.id.continueButton)
        assertEquals(R.id.fragment_mic_permission, destination())
    }

    /** The user answers the microphone prompt. */
    private fun answerMicrophone(allow: Boolean) {
        // The request is the last one the activity made, which here must come from the preceding
        // continue click.
        val request = shadowOf(activity).lastRequestedPermission!!
        assertTrue(Manifest.permission.RECORD_AUDIO in request.requestedPermissions)
        if (allow) shadowOf(Host.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // One result entry is given, answering the first requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(1) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
        Host.idle()
    }

    @Test
    fun aFirstRunGoesThroughTheMicrophoneToThePaywallAndTheSplTabThenStartsThere() {
        toMicrophoneScreen()
        // The first continue asks for the microphone and the answer is given. The second continue
        // finishes onboarding, adding the paywall over the SPL tab.
        click(R.id.continueButton)
        answerMicrophone(allow = true)
        click(R.id.continueButton)
        assertTrue(Prefs.getBoolean("settingKeyHasFinishedOnBoarding"))
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("PaywallFragment"))
        assertEquals(R.id.fragment_spl, destination())

        // A second launch checks that the finished flag is kept: after the three-second idle past
        // the splash, the SPL tab opens directly.
        activity = Host.launch()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(R.id.fragment_spl, destination())
    }

    @Test
    fun choosingTheSecondLanguageRelabelsTheBottomItems() {
        activity = Host.launch()
        click(R.id.continueButton)
        val languages = Host.screen(activity).findViewById<RadioGroup>(R.id.languageRadioGroup)
        // The second radio button is chosen by position. Its language relabels the bottom bar and
        // is stored as index 1.
        languages.check(languages.getChildAt(1).id)
        Host.idle()
        assertEquals("Medidor", activity.binding.bottomNavBar.menu.findItem(R.id.nav_item_spl).title.toString())
        assertEquals(1, Prefs.getInt("settingKeyLanguage"))
    }

    @Test
    fun withTheMicrophoneDeniedContinueDoesNotFinishOnboarding() {
        toMicrophoneScreen()
        click(R.id.continueButton)
        answerMicrophone(allow = false)
        // With the microphone denied, continue stays on the same screen and the flag stays false.
        click(R.id.continueButton)
        assertFalse(Prefs.getBoolean("settingKeyHasFinishedOnBoarding"))
        assertEquals(R.id.fragment_mic_permission, destination())
    }

    @Test
    fun theThemeScreenStoresTheChosenThemeAndRecreatesTheActivity() {
        activity = Host.launch()
        activity.navHostFragment.navController.navigate(R.id.fragment_select_theme)
        Host.idle()
        val pager = Host.screen(activity).findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.themePreviewPager)
        // Before any choice the preview pager shows the Dark page, so page indexes follow
        // ColorTheme's order.
        assertEquals(settings.ColorTheme.Dark.ordinal, pager.currentItem)
        Host.screen(activity).findViewById<RadioGroup>(R.id.themeRadioGroup).check(R.id.themeRedRadioButton)
        Host.idle()
        assertEquals(settings.ColorTheme.Red.ordinal, Prefs.getInt("settingKeyTheme"))
        // Choosing a theme stores it and recreates the activity, so the old instance ends up
        // destroyed and is used for nothing further.
        assertTrue(activity.isDestroyed)
    }
}
