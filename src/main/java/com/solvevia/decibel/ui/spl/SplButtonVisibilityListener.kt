/*
 * When an animation ends, shows the button or sets it GONE, freeing its layout space, according to
 * the flag fixed at construction.
 */
package com.solvevia.decibel.ui.spl

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.ImageButton

class SplButtonVisibilityListener(
		private val button: ImageButton,
		private val visible: Boolean
) : AnimatorListenerAdapter() {
	override fun onAnimationEnd(animation: Animator) {
		button.visibility = if (visible) View.VISIBLE else View.GONE
	}
}
