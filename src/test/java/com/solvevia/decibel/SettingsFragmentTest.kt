/*
 * Robolectric tests of the Settings tab. Each test opens the tab from the bottom bar after
 * onboarding, picks a row in a list dialog through choose, and checks where the choice lands: the
 * spectrum analyzer's weighting and the SPL label, the theme of the recreated activity, or the
 * pro-upgrade dialog for a locked response time. Further tests cover the glossary round trip and
 * check that the promo card pager stops turning once the tab is left.
 */
package com.solvevia.decibel

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import app.databinding.FragmentSettingsBinding
import com.google.android.material.appbar.MaterialToolbar
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import settings.ColorTheme
import settings.TimeWeighting
import settings.WeightingCurve
import settings.resolveThemeAttribute

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SettingsFragmentTest {
    private lateinit var activity: MainActivity

    private fun openSettings(): FragmentSettingsBinding {
        activity = Host.launchAfterOnboarding()
        activity.binding.bottomNavBar.selectedItemId = R.id.nav_item_settings
        Host.idle()
        // Fails fast if the bottom bar did not reach Settings, before the binding lookup.
        assertEquals(R.id.fragment_settings, activity.navHostFragment.navController.currentDestination?.id)
        return DataBindingUtil.getBinding(Host.screen(activity))!!
    }

    /**
     * Clicks a row of the newest dialog's list by position and returns that same dialog. The
     * caller can then press its OK button or compare it with a dialog the click opened. Callers
     * pass enum ordinals, so the list rows must follow the enum's order.
     */
    private fun choose(position: Int): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, position, 0)
        Host.idle()
        return dialog
    }

    @Test
    fun aWeightingChosenReachesTheServiceAndTheSplLabel() {
        val binding = openSettings()
        binding.freqWeightingListItem.performClick()
        choose(WeightingCurve.TypeZ.ordinal).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idle()
        // The choice must reach the running service's analyzer, not just the stored setting.
        assertEquals(WeightingCurve.TypeZ, activity.getService()!!.spectrumAnalyzer.getWeightingType())
        activity.binding.bottomNavBar.selectedItemId = R.id.nav_item_spl
        Host.idle()
        assertEquals("dBZ", Host.screen(activity).findViewById<TextView>(R.id.freqWeightingButton).text.toString())
    }

    @Test
    fun theDarkThemeChosenIsAppliedAfterTheRecreate() {
        // Light is stored before launch, so the test starts from a known theme that differs from
        // Dark.
        Prefs.putInt("settingKeyTheme", ColorTheme.Light.ordinal)
        val binding = openSettings()
        val created = mutableListOf<Activity>()
        // Records each activity created from this point on; after OK, the last one is the activity
        // rebuilt with the new theme.
        Host.app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, b: Bundle?) { created.add(a) }
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        })
        binding.themeListItem.performClick()
        choose(ColorTheme.Dark.ordinal).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idle()
        // 0xFFEEEEEE is an opaque light grey that does not fit in an Int, so Kotlin types it as
        // Long; toInt() gives the same 32-bit ARGB color as an Int for the comparison.
        assertEquals(0xFFEEEEEE.toInt(), created.last().resolveThemeAttribute(R.attr.myTextColor))
    }

    @Test
    fun aFreeUserMeetsTheLockOnImpulse() {
        val binding = openSettings()
        binding.responseTimeListItem.performClick()
        val times = choose(TimeWeighting.Impulse.ordinal)
        val upgrade = ShadowDialog.getLatestDialog() as AlertDialog
        // An identity check proves the click opened a second dialog, instead of the list dialog
        // staying the newest one.
        assertTrue(upgrade !== times)
        assertEquals(activity.getString(R.string.ids_pro_upgrade_notice), Host.dialogMessage())
    }

    @Test
    fun theGlossaryOpensAndComesBack() {
        val binding = openSettings()
        binding.glossaryListItem.performClick()
        Host.idle()
        assertEquals(R.id.fragment_settings_glossary, activity.navHostFragment.navController.currentDestination?.id)
        val toolbar = Host.screen(activity).findViewById<MaterialToolbar>(R.id.titleToolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
            .first { it is android.widget.ImageButton }.performClick()
        Host.idle()
        assertEquals(R.id.fragment_settings, activity.navHostFragment.navController.currentDestination?.id)
    }

    @Test
    fun thePromoCardsStopTurningOnceTheSettingsAreLeft() {
        // The pager is kept from the Settings binding so it can still be read after the tab is
        // left.
        val pager = openSettings().cardViewPager
        activity.binding.bottomNavBar.selectedItemId = R.id.nav_item_spl
        Host.idle()
        // The page is read only after the switch to SPL, so the later comparison covers time spent
        // off the tab.
        val page = pager.currentItem
        // Past one 6 s turn of the cards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        // An unchanged page shows the turning timer stopped; one still running would have moved at
        // least once in 7 s.
        assertEquals(page, pager.currentItem)
    }
}
