package ui.cards

import androidx.recyclerview.widget.DiffUtil

/**
 * Compares [AppCard] items for [CardAdapter].
 */
class CardDiffCallback: DiffUtil.ItemCallback<AppCard>() {
  /**
   * Items are the same card when their packageName is.
   */
  override fun areItemsTheSame(oldItem: AppCard, newItem: AppCard): Boolean {
    return oldItem.packageName == newItem.packageName
  }

  /**
   * Contents match only when every constructor field is equal.
   */
  override fun areContentsTheSame(oldItem: AppCard, newItem: AppCard): Boolean {
    return oldItem == newItem
  }
}
