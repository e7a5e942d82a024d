package ui.nav

import a1.a_2
import a1.s_2

import com.solvevia.decibel.R

/**
 * The private constructor leaves only the companion factories, and each wraps one R.id action.
 */
public class SplFragmentDirections private constructor() {
  public companion object {
    public fun actionSplFragmentToCalibrationFragment(): s_2 =
        a_2(R.id.action_spl_fragment_to_calibration_fragment)

    public fun actionSplFragmentToLoudNoiseDetectionFragment(): s_2 =
        a_2(R.id.action_spl_fragment_to_loud_noise_detection_fragment)

    public fun actionSplFragmentToSplMinimalFragment(): s_2 =
        a_2(R.id.action_spl_fragment_to_spl_minimal_fragment)
  }
}
