/*
 * Builds argument-free navigation actions from the settings screen to the glossary and calibration
 * screens.
 */
package navigation

import com.solvevia.decibel.R
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class SettingsFragmentDirections {
    companion object {
        fun settingsToGlossary(): NavDirections = ActionOnlyNavDirections(R.id.action_settings_fragment_to_glossary_fragment)

        fun settingsToCalibration(): NavDirections = ActionOnlyNavDirections(R.id.action_settings_fragment_to_calibration_fragment)
    }
}
