/*
 * Gives the argument-free navigation action from the theme selection screen to the paywall.
 */
package navigation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.solvevia.decibel.R

class ThemeOnboardingDirections {
    companion object {
        fun actionToPaywall(): NavDirections = ActionOnlyNavDirections(R.id.action_select_theme_to_paywall)
    }
}
