/*
 * Returns the ViewModelStore of whichever owner ownerProducer yields, calling the producer anew on
 * each invocation.
 */
package com.solvevia.decibel.ui.spl

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class SplOwnerStoreProvider(
		private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
	override operator fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
