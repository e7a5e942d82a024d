/*
 * Producer that returns the same fragment it was built with on every call.
 */
package com.solvevia.decibel.ui.spl

import androidx.fragment.app.Fragment

class SplFragmentProvider(private val fragment: Fragment) : () -> Fragment {
	override operator fun invoke(): Fragment = fragment
}
