/*
 * Checks the theme radio button that matches the preview page the user swipes to, treating each
 * page position as a theme ordinal; positions that match no theme are ignored.
 */
package com.solvevia.decibel.ui.onboarding.select_theme

import androidx.viewpager2.widget.ViewPager2

import com.solvevia.decibel.R

import app.databinding.SubscriptionSelectThemeBinding
import settings.ColorTheme as AppTheme

class ThemePageChangeCallback(private val binding: SubscriptionSelectThemeBinding) :
    ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        val radioButtonID = when (position) {
            AppTheme.Light.ordinal -> R.id.themeLightRadioButton
            AppTheme.Dark.ordinal -> R.id.themeDarkRadioButton
            AppTheme.Red.ordinal -> R.id.themeRedRadioButton
            else -> return
        }
        // Skipping a button that is already checked avoids re-firing the group's listener and its
        // pager update.
        if (binding.themeRadioGroup.checkedRadioButtonId == radioButtonID) {
            return
        }
        binding.themeRadioGroup.check(radioButtonID)
    }
}
