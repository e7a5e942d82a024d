/*
 * Gives the argument-free navigation action that leads from the microphone permission screen to
 * the paywall.
 */
package navigation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.solvevia.decibel.R

class MicPermissionDirections {
    companion object {
        fun toPaywall(): NavDirections = ActionOnlyNavDirections(R.id.action_mic_permission_to_paywall)
    }
}
