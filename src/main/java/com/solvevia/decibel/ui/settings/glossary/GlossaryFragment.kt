/*
 * Shows the glossary settings screen: onCreateView inflates its layout binding and wires the
 * toolbar's navigation button to pop back up the navigation graph.
 */
package com.solvevia.decibel.ui.settings.glossary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.FragmentSettingsGlossaryBinding
import androidx.navigation.fragment.findNavController

class GlossaryFragment : Fragment() {

	/**
	 * Assigned only in onCreateView, so reading it before the view is created throws.
	 */
	private lateinit var binding: FragmentSettingsGlossaryBinding

	private fun navigateUp() {
		findNavController().navigateUp()
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		binding = FragmentSettingsGlossaryBinding.inflate(inflater, container, false)
		binding.titleToolbar.setNavigationOnClickListener { navigateUp() }
		return binding.root
	}
}
