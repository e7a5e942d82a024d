package com.solvevia.decibel

import android.view.View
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
}
