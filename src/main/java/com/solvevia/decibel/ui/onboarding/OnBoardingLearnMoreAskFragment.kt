/*
 * Onboarding screen that asks whether to learn more, locking the host activity to sensor portrait
 * and wiring two buttons. Continue moves to the next onboarding destination and logs an analytics
 * event. Skip instead selects the bottom navigation tab saved in settings on the hosting
 * MainActivity and logs its own event. Both run in lifecycleScope once started and act only while
 * the nav controller's current destination is still this fragment.
 */
package com.solvevia.decibel.ui.onboarding

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import databinding.FragmentOnboardingLearnMoreAskBinding
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import settings.SettingsStore

class OnBoardingLearnMoreAskFragment : Fragment() {
    private lateinit var binding: FragmentOnboardingLearnMoreAskBinding

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentOnboardingLearnMoreAskBinding.inflate(inflater, container, false)

        // This sets the orientation on the whole activity, and nothing in this fragment resets it.
        requireActivity().requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        // initUI reads binding, so it must run after inflate has assigned it.
        initUI()
        return binding.root
    }

    private fun onContinueClicked(view: View) {
        navigateOnContinue()
    }

    private fun onSkipClicked(view: View) {
        navigateOnSkip()
    }

    private fun navigateOnContinue() {
        lifecycleScope.launchWhenStarted {
            val currentDest = findNavController().currentDestination

            // A second tap after navigation has left this screen would otherwise navigate again
            // from another destination.
            if (currentDest != null &&
                currentDest.id == R.id.fragment_onboarding_learn_more_ask
            ) {
                val action = OnBoardingDirections.toNext()
                findNavController().navigate(action)
            }

            // This event is logged on every Continue tap, even when the destination check skipped
            // navigation.
            Firebase.analytics.logEvent("onboarding_learn_ask_btn_continue") { }
        }
    }

    private fun navigateOnSkip() {
        lifecycleScope.launchWhenStarted {
            val currentDest = findNavController().currentDestination

            if (currentDest != null &&
                currentDest.id == R.id.fragment_onboarding_learn_more_ask
            ) {
                // If the host is not MainActivity, the cast gives null, so no tab is selected and
                // no skip event is logged.
                val mainActivity = activity as? MainActivity

                if (mainActivity != null) {
                    // Select the bottom navigation tab stored in settings, defaulting to the SPL tab
                    mainActivity.getMainBinding().bottomNavView.selectedItemId =
                        SettingsStore.getInt(
                            getString(R.string.settingKeyBottomNavSelectedId),
                            R.id.nav_item_spl
                        )

                    Firebase.analytics.logEvent("onboarding_learn_ask_btn_skip") { }
                }
            }
        }
    }

    private fun initUI() {
        binding.buttonContinue.setOnClickListener { view -> onContinueClicked(view) }
        binding.buttonSkip.setOnClickListener { view -> onSkipClicked(view) }
    }

}
