/*
 * Runs the onboarding step where the user picks a color theme. A radio group and a horizontal
 * preview pager are kept in step with the theme stored in Prefs. initUI shows the stored theme in
 * both before it attaches any listener. After that, a radio change goes through onThemeChecked,
 * which saves the theme and moves the pager, and a swipe goes through ThemePageChangeCallback,
 * which checks the matching radio button. Continue marks onboarding as finished and heads to the
 * paywall.
 */
package com.solvevia.decibel.ui.onboarding.select_theme

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import androidx.core.app.ActivityCompat

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R

import app.calibration.ActivityViewModel
import app.databinding.SubscriptionSelectThemeBinding
import com.pixplicity.easyprefs.library.Prefs
import navigation.ThemeOnboardingDirections
import settings.ColorTheme as AppTheme
import settings.findNavControllerOrNull
import themepager.ThemePagerAdapter
import ui.cards.CardPageTransformer as ThemePageTransformer

class OnBoardingSelectThemeFragment : Fragment() {
    private lateinit var binding: SubscriptionSelectThemeBinding
    private val viewModel: ActivityViewModel by activityViewModels()

    /**
     * Dark counts as the stored theme when the key is missing, so picking Dark on a fresh install
     * writes nothing and does not recreate the activity; any other change writes the new ordinal
     * and recreates it.
     */
    private fun applyTheme(theme: AppTheme) {
        // Saved and applied as the settings screen does; restoring the stored theme recreates nothing.
        val key = getString(R.string.settingKeyTheme)
        if (Prefs.getInt(key, AppTheme.Dark.ordinal) == theme.ordinal) {
            return
        }
        Prefs.putInt(key, theme.ordinal)
        ActivityCompat.recreate(requireActivity())
    }

    private fun onNextClicked(view: View) {
        finishOnboarding()
    }

    private fun onThemeChecked(group: RadioGroup, checkedId: Int) {
        // Any other id, such as -1 when the group is cleared, leaves the stored theme and the
        // pager untouched.
        val theme = when (checkedId) {
            R.id.themeDarkRadioButton -> AppTheme.Dark
            R.id.themeLightRadioButton -> AppTheme.Light
            R.id.themeRedRadioButton -> AppTheme.Red
            else -> return
        }
        applyTheme(theme)
        // Pager pages are indexed by theme ordinal here; skipping the page already shown stops
        // this listener and the page callback from setting each other off.
        if (binding.themePreviewPager.currentItem == theme.ordinal) {
            return
        }
        binding.themePreviewPager.currentItem = theme.ordinal
    }

    private fun finishOnboarding() {
        val themeOrdinal = Prefs.getInt(
            getString(R.string.settingKeyTheme),
            AppTheme.Dark.ordinal,
        )
        @Suppress("WhenWithOnlyElse")
        val theme = when (themeOrdinal) {
            else -> {
                AppTheme.values()[themeOrdinal]
            }
        }
        // The finished flag is saved before navigation is attempted, so it stays set even if the
        // fragment never reaches RESUMED again.
        Prefs.putBoolean(
            getString(R.string.settingKeyHasFinishedOnBoarding),
            true,
        )

        (activity as? MainActivity)?.onOnboardingFinished()

        binding.continueButton.isEnabled = false

        // The block waits until the fragment is at least RESUMED before it navigates.
        lifecycleScope.launchWhenResumed {
            val navController = this@OnBoardingSelectThemeFragment.findNavController()
            // Navigates only while the select-theme destination is still current, so the paywall
            // action never fires from some other destination; the analytics event below is logged
            // either way.
            if (navController.currentDestination?.id ==
                R.id.fragment_select_theme
            ) {
                val action = ThemeOnboardingDirections.actionToPaywall()
                this@OnBoardingSelectThemeFragment.findNavControllerOrNull()
                    ?.navigate(action)
            }
            Firebase.analytics.logEvent("paywall_from_onboarding") {}
        }
    }

    private fun initUI() {
        binding.continueButton.setOnClickListener { onNextClicked(it) }

        // The stored ordinal indexes AppTheme.values() directly, so it must be a valid ordinal;
        // with nothing stored it is Dark's.
        val themeOrdinal = Prefs.getInt(
            getString(R.string.settingKeyTheme),
            AppTheme.Dark.ordinal,
        )
        @Suppress("WhenWithOnlyElse")
        val theme = when (themeOrdinal) {
            else -> {
                AppTheme.values()[themeOrdinal]
            }
        }
        applyTheme(theme)
        // The button is checked before the listener is attached below, so this first check does
        // not call onThemeChecked.
        when (theme) {
            AppTheme.Light -> {
                binding.themeRadioGroup.check(R.id.themeLightRadioButton)
            }

            AppTheme.Dark -> {
                binding.themeRadioGroup.check(R.id.themeDarkRadioButton)
            }

            AppTheme.Red -> {
                binding.themeRadioGroup.check(R.id.themeRedRadioButton)
            }
            else -> {}
        }

        binding.themeRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            onThemeChecked(group, checkedId)
        }

        val themePagerAdapter = ThemePagerAdapter()

        binding.themePreviewPager.adapter = themePagerAdapter
        binding.themePreviewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // With clipping off, neighbouring preview pages can draw outside the padding, and an
        // offscreenPageLimit of 3 keeps the pages on both sides laid out.
        binding.themePreviewPager.clipToPadding = false
        binding.themePreviewPager.clipChildren = false
        binding.themePreviewPager.offscreenPageLimit = 3

        val themePageTransformer = ThemePageTransformer()
        binding.themePreviewPager.setPageTransformer(themePageTransformer)
        // The pager starts on the stored theme's page, as the radio group does.
        binding.themePreviewPager.setCurrentItem(theme.ordinal, false)
        // Registered last, once the radio group and the pager both show the stored theme; from
        // here on, a swipe updates the radio group.
        binding.themePreviewPager.registerOnPageChangeCallback(ThemePageChangeCallback(binding))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = SubscriptionSelectThemeBinding.inflate(inflater, container, false)

        // Onboarding is shown in portrait orientation only
        requireActivity().requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        // binding must be assigned before this call, because initUI reads it throughout.
        initUI()

        return binding.root
    }
}
