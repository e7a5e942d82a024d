/*
 * Gives the argument-free navigation action from the language selection screen on to the
 * microphone permission screen.
 */
package navigation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.solvevia.decibel.R

class SelectLanguageDirections {
    companion object {
        fun toMicPermission(): NavDirections = ActionOnlyNavDirections(R.id.action_select_language_to_mic_permission)
    }
}
