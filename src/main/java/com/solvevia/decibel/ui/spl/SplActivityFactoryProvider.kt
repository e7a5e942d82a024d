/*
 * Returns, on each call, the host activity's default ViewModel factory; requireActivity throws if
 * the fragment is detached at that moment.
 */
package com.solvevia.decibel.ui.spl

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class SplActivityFactoryProvider(
		private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
	override operator fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
