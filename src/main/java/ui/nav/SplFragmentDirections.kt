/*
 * Builds navigation directions for the three actions leaving SplFragment, each an
 * ActionOnlyNavDirections that wraps an action id from R.id and carries no arguments.
 */
package ui.nav

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.solvevia.decibel.R

/**
 * The private constructor means the companion's factory functions are the only way to get these
 * directions.
 */
public class SplFragmentDirections private constructor() {
  public companion object {
    public fun actionSplFragmentToCalibrationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_spl_fragment_to_calibration_fragment)

    public fun actionSplFragmentToLoudNoiseDetectionFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_spl_fragment_to_loud_noise_detection_fragment)

    public fun actionSplFragmentToSplMinimalFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_spl_fragment_to_spl_minimal_fragment)
  }
}
