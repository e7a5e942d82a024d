package com.solvevia.decibel.ui.spl

import android.view.ViewTreeObserver
import app.databinding.SplMeterFragmentBinding
import settings.mapRange

class SplLogoLayoutListener(
		private val binding: SplMeterFragmentBinding,
		private val fragment: SplFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Runs after layout, when view sizes are known, so pivots and positions can use them.
	 */
	override fun onGlobalLayout() {
		// Set gauge's pivot point to center of bottom edge
		binding.gaugeNeedle.pivotX = binding.gaugeNeedle.width / 2f
		binding.gaugeNeedle.pivotY = binding.gaugeNeedle.height.toFloat()

		binding.gaugeNeedle.rotation = -60f

		// Map the level from the -30..130 range onto the view height, bottom to top
		val centerY = mapRange(
				fragment.splViewModel.level(),
				-30f, 130f,
				fragment.binding.topGraphViewPager.height.toFloat(), 0f
		)
		binding.loudNoiseAlarmButton.y = centerY - binding.loudNoiseAlarmButton.height / 2
		// Centres the line on the button's vertical middle.
		binding.loudNoiseAlarmLine.y = binding.loudNoiseAlarmButton.y + binding.loudNoiseAlarmButton.height / 2

		// Removed after the first pass, so later layouts never move the needle or button again.
		binding.gaugeNeedle.viewTreeObserver.removeOnGlobalLayoutListener(this)
	}
}
