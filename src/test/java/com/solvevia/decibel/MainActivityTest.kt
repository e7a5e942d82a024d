/*
 * Robolectric tests of MainActivity's start-up: the first-run destination, bottom-bar navigation
 * after onboarding, the saved theme, and a location request after a trip to the background. Each
 * test launches through Host, which stops the last service and drops the database. Preferences and
 * shadow state set before a launch decide which screen and theme it opens with.
 */
package com.solvevia.decibel

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.view.View
import com.solvevia.decibel.services.FetchAddressIntentService
import org.robolectric.Shadows.shadowOf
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
    fun afterOnboardingTheSplTabOpensAndEachBottomItemOpensItsTab() {
        val activity = Host.launchAfterOnboarding()
        val navigation = activity.navHostFragment.navController
        assertEquals(R.id.fragment_spl, navigation.currentDestination?.id)
        assertEquals(View.VISIBLE, activity.binding.bottomNavBar.visibility)
        // The SPL item comes last, so the loop also checks the way back to the starting tab.
        for ((item, destination) in listOf(R.id.nav_item_data to R.id.fragment_data,
                R.id.nav_item_dosimeter to R.id.fragment_dosimeter, R.id.nav_item_settings to R.id.fragment_settings,
                R.id.nav_item_camera to R.id.fragment_camera, R.id.nav_item_spl to R.id.fragment_spl)) {
            activity.binding.bottomNavBar.selectedItemId = item
            Host.idle()
            assertEquals(destination, navigation.currentDestination?.id)
        }
    }

    @Test
    fun theSavedThemeIsTheOneApplied() {
        // Two launches in one test. Each reads the theme preference as it starts, so changing it
        // between them gives each activity its own text colour.
        Prefs.putInt("settingKeyTheme", ColorTheme.Light.ordinal)
        val light = Host.launch().resolveThemeAttribute(R.attr.myTextColor)
        Prefs.putInt("settingKeyTheme", ColorTheme.Red.ordinal)
        val red = Host.launch().resolveThemeAttribute(R.attr.myTextColor)
        assertEquals(0xFF212121.toInt(), light)
        assertEquals(0xFFFF8A80.toInt(), red)
    }

    @Test
    fun aLocationAskedForAfterATripToTheBackgroundGoesToTheAddressLookup() {
        shadowOf(Host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(Host.app.getSystemService(LocationManager::class.java))
        // The GPS provider is enabled and given a location before launch, so a location is already
        // known when updates are requested.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.2; longitude = 16.4 })
        val activity = Host.launchAfterOnboarding()
        // Pause, stop, restart, start and resume run a full trip to the background and back, and
        // the request is made only after it.
        Host.controller.pause().stop().restart().start().resume()
        activity.startLocationUpdates()
        Host.idle()
        // The last started service is the address lookup, and the location's latitude travels in
        // its intent extra.
        val lookup = shadowOf(activity).allStartedServices.last()
        assertEquals(FetchAddressIntentService::class.java.name, lookup.component!!.className)
        assertEquals(48.2, lookup.getParcelableExtra<Location>("com.solvevia.decibel.LOCATION_ADDRESS_DATA_EXTRA")!!.latitude, 1e-6)
    }
}
