package com.solvevia.decibel.ui.spl.minimal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.MinimalSplBinding
import c1.d_2
import com.google.firebase.analytics.FirebaseAnalytics
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import qa.SplMinimalDirections

class SplMinimalFragment : Fragment() {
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
		val mainActivity = activity as MainActivity
		// Bound to the view lifecycle, so updates stop once the view is destroyed; with no
		// service, the label is never updated.
		mainActivity.service?.responseTimeResults?.observe(viewLifecycleOwner) {
			// One decimal in the default locale, e.g. 63.27 shows as 63.3.
			binding.instantaneousValueLabel.text = String.format("%.1f", it.current)
		}
	}


	/*
		Button Actions
	 */
	private fun onButtonClose() {

		// Leave this screen if it is the current destination
		val navCurrentDestination = d_2.a(this).B()
		// A second tap after leaving no longer matches this destination, so navigation runs only
		// once.
		if (navCurrentDestination != null && navCurrentDestination.s() == R.id.fragment_spl_minimal) {
			val action = SplMinimalDirections.actionBack()
			d_2.a(this).Q(action)
		}

		//
		// Log the button event
		//
		val bundle = t5.b_2().apply {
			b(
				FirebaseAnalytics.Param.ITEM_NAME,
				"spl_button_minimal_close"
			)
		}
		t5.a_2.a(s7.a_2.a).logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle.a())
	}
}
