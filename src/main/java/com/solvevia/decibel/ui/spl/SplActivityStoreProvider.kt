/*
 * Returns the host activity's ViewModelStore on each call; requireActivity throws if the fragment
 * is detached then.
 */
package com.solvevia.decibel.ui.spl

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class SplActivityStoreProvider(
		private val fragment: Fragment
) : () -> ViewModelStore {
	override operator fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
