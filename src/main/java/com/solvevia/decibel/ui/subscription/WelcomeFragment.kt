/*
 * Shows the onboarding welcome screen, whose one button moves on to language selection and logs a
 * select_content analytics event.
 */
package com.solvevia.decibel.ui.subscription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.solvevia.decibel.R
import app.databinding.SubscriptionWelcomeBinding
import navigation.WelcomeDirections

class WelcomeFragment : Fragment() {
    private lateinit var binding: SubscriptionWelcomeBinding

    private fun initUI() {
        binding.continueButtonView.setOnClickListener { b -> onGetStartedClicked(b) }
    }

    // region Callbacks
    private fun onGetStartedClicked(view: View) {
        val currentDestination = findNavController().currentDestination
        // The destination check stops a repeated tap, after navigation has already moved on, from
        // using toSelectLanguage from another destination, which would throw.
        if (currentDestination?.id == R.id.fragment_welcome) {
            val action = WelcomeDirections.toSelectLanguage()
            findNavController().navigate(action)
        }


        // Analytics
        val analytics = Firebase.analytics
        val bundle = ParametersBuilder()
        bundle.param(
            "item_name", "WelcomeFragment"
        )
        bundle.param(
            "source", "WelcomeFragment"
        )
        // Logged on every tap, even when the destination check skipped navigation.
        analytics.logEvent("select_content", bundle.bundle)
    }
    // endregion Callbacks

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = SubscriptionWelcomeBinding.inflate(inflater, container, false)
        initUI()

        return binding.root
    }

}
