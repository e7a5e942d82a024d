/*
 * Shows the first onboarding screen, locked to sensor portrait, whose continue button moves the
 * navigation graph on to language selection and logs an analytics event. onCreateView inflates the
 * binding before initUI wires the button, so the click handler can rely on the binding being set.
 */
package com.solvevia.decibel.ui.onboarding

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.solvevia.decibel.R
import databinding.OnBoardingWelcomeBinding

class OnBoardingWelcomeFragment : Fragment() {

    private lateinit var binding: OnBoardingWelcomeBinding

    private fun onContinueClicked(view: View) {
        // The block runs only while the lifecycle is at least STARTED and is suspended otherwise.
        lifecycleScope.launchWhenStarted {
            // After the first navigate the current destination is no longer the welcome screen, so
            // this check keeps a repeated tap from navigating twice.
            if (findNavController().currentDestination?.id == R.id.fragment_onboarding_welcome) {
                val action = OnBoardingWelcomeFragmentDirections.actionFragmentOnboardingWelcomeToFragmentOnboardingSelectLanguage()
                findNavController().navigate(action)
            }
            // Logged on every tap, even when navigation is skipped.
            Firebase.analytics.logEvent("onboarding_welcome_btn_continue") { }
        }
    }

    private fun initUI() {
        binding.btnContinue.setOnClickListener { view ->
            onContinueClicked(view)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        // Inflate the layout for this fragment
        binding = OnBoardingWelcomeBinding.inflate(inflater, container, false)
        initUI()
        return binding.root
    }
}
