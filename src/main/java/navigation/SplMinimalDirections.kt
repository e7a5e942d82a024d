/*
 * Gives the argument-free navigation action the spl_minimal screen uses to go back.
 */
package navigation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.solvevia.decibel.R

class SplMinimalDirections {
    companion object {
        fun actionBack(): NavDirections = ActionOnlyNavDirections(R.id.action_spl_minimal_back)
    }
}
