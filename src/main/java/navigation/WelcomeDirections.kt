/*
 * Gives the argument-free navigation action from the welcome screen to language selection.
 */
package navigation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.solvevia.decibel.R

class WelcomeDirections {
    companion object {
        fun toSelectLanguage(): NavDirections = ActionOnlyNavDirections(R.id.action_welcome_to_select_language)
    }
}
