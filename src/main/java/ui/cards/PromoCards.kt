/*
 * Holds two AppCard entries, one keyed "premium" and one keyed by a package name, each built from
 * drawable and string resources with null as its fifth argument.
 */
package ui.cards

import com.solvevia.decibel.R

/** The cards the Settings tab shows free users: premium first, then the developer's other apps. */
object PromoCards {
    val cards = listOf(
        AppCard("premium", R.drawable.ic_nav_spl, R.string.ids_premium_membership, R.string.ids_premium_card_desc,
            null, R.string.ids_upgrade),
        AppCard("com.solvevia.example.tools", R.drawable.ic_calibration, R.string.ids_more_apps, R.string.ids_more_apps_desc,
            null, R.string.ids_get)
    )
}
