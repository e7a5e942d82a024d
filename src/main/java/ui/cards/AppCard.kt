/*
 * Describes one promotional card by package name and resource ids, each nullable so the adapter
 * can hide or default that part.
 */
package ui.cards

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class AppCard(
  val packageName: String?,
  @DrawableRes val iconResId: Int?,
  @StringRes val appNameResId: Int?,
  @StringRes val appDescResId: Int?,
  @DrawableRes val bkgImageResId: Int?,
  @StringRes val ctaResId: Int?
)
