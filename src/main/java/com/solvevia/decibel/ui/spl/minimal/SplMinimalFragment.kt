/*
 * Shows a minimal sound-level screen with the live reading from the activity's service and a close
 * button. onCreateView inflates the binding, wires the close click, then observes the service's
 * LiveData under the view lifecycle, so updates stop when the view is destroyed. Closing navigates
 * back, then logs an analytics select-item event whether or not navigation happened.
 */
package com.solvevia.decibel.ui.spl.minimal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.MinimalSplBinding
import androidx.navigation.fragment.findNavController
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import navigation.SplMinimalDirections

class SplMinimalFragment : Fragment() {
	/**
	 * Set in onCreateView before initUI and observeSplMeter run, since both read it.
	 */
	private lateinit var binding: MinimalSplBinding

	/*
		Life Cycle
	 */
	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View? {
		// Obtain the view binding
		binding = MinimalSplBinding.inflate(inflater, container, false)
		initUI()
		observeSplMeter()

		return binding.root
	}


	/*
		UI Helpers
	 */
	private fun initUI() {
		binding.closeButton.setOnClickListener { onButtonClose() }
	}


	/*
		Update UI
	 */
	private fun observeSplMeter() {
		// Hard cast: this fragment must be hosted by MainActivity. If getService() returns null,
		// no observer is registered and the label never updates.
		val mainActivity = activity as MainActivity
		mainActivity.getService()?.responseTimeLiveData?.observe(viewLifecycleOwner) {
			// One decimal place in the default locale, e.g. 63.27 shows as "63.3".
			binding.instantaneousValueLabel.text = String.format("%.1f", it.current)
		}
	}


	/*
		Button Actions
	 */
	private fun onButtonClose() {

		// Leave this screen if it is the current destination
		val navCurrentDestination = findNavController().currentDestination
		// Only fires the back action while this screen is still the current destination, so a
		// second tap after navigation has moved on does nothing.
		if (navCurrentDestination != null && navCurrentDestination.id == R.id.fragment_spl_minimal) {
			val action = SplMinimalDirections.actionBack()
			findNavController().navigate(action)
		}

		//
		// Log the button event
		//
		val bundle = ParametersBuilder().apply {
			param(
				FirebaseAnalytics.Param.ITEM_NAME,
				"spl_button_minimal_close"
			)
		}
		Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle.bundle)
	}
}
