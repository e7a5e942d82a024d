package com.solvevia.decibel

import android.view.View
import com.pixplicity.easyprefs.library.Prefs
import settings.ColorTheme
import settings.resolveThemeAttribute
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun firstRunOpensTheWelcomeScreenWithoutTheBottomBar() {
        val activity = Host.launch()
        assertEquals(R.id.fragment_welcome, activity.navHostFragment.navController.currentDestination?.id)
        assertEquals(View.GONE, activity.binding.bottomNavBar.visibility)
    }

    @Test
    fun theSavedThemeIsTheOneApplied() {
        Prefs.putInt("settingKeyTheme", ColorTheme.Light.ordinal)
        val light = Host.launch().resolveThemeAttribute(R.attr.myTextColor)
        Prefs.putInt("settingKeyTheme", ColorTheme.Red.ordinal)
        val red = Host.launch().resolveThemeAttribute(R.attr.myTextColor)
        assertEquals(0xFF212121.toInt(), light)
        assertEquals(0xFFFF8A80.toInt(), red)
    }
}
