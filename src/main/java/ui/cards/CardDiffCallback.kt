package ui.cards

import androidx.recyclerview.widget.DiffUtil

/**
 * Compares [AppCard] items for [CardAdapter].
 */
class CardDiffCallback: DiffUtil.ItemCallback<AppCard>() {
  /**
   * Items match only when every constructor field is equal.
   */
  override fun areItemsTheSame(oldItem: AppCard, newItem: AppCard): Boolean {
    return oldItem == newItem
  }

  /**
   * Contents are compared by packageName alone.
   */
  override fun areContentsTheSame(oldItem: AppCard, newItem: AppCard): Boolean {
    return oldItem.packageName == newItem.packageName
  }
}
