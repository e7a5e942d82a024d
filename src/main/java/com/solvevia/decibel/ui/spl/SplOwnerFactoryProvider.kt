/*
 * Chooses a ViewModel factory on each call: it invokes ownerProducer and uses that owner's default
 * factory if it has one, otherwise falls back to the fragment's default factory.
 */
package com.solvevia.decibel.ui.spl

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class SplOwnerFactoryProvider(
		private val ownerProducer: () -> ViewModelStoreOwner,
		private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
	override operator fun invoke(): ViewModelProvider.Factory =
		(ownerProducer() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
}
