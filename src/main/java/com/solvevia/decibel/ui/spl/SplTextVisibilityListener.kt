/*
 * When an animation ends, sets the text view VISIBLE or GONE per the constructor flag, so hidden
 * text takes no layout space.
 */
package com.solvevia.decibel.ui.spl

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.TextView

class SplTextVisibilityListener(
		private val view: TextView,
		private val visible: Boolean
) : AnimatorListenerAdapter() {
	override fun onAnimationEnd(animation: Animator) {
		view.visibility = if (visible) View.VISIBLE else View.GONE
	}
}
