/*
 * Shows exposure ranges in a RecyclerView, one row per level, and highlights at most one selected
 * row. ListAdapter diffs each submitted list with ExposureDiffCallback. onBindViewHolder fills the
 * row through the holder's bind, then picks the background theme attribute by comparing the row's
 * position with selectedIndex.
 */
package app.exposure

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import bindings.ListItemExposureLevelBinding
import com.solvevia.decibel.R
import settings.resolveThemeAttribute

class ExposureAdapter : ListAdapter<ExposureRange, RecyclerView.ViewHolder>(ExposureDiffCallback()) {

    /**
     * Changing the value rebinds both the previously selected row and the new one, so the old
     * highlight clears and the new one appears. For example, 2 to 5 notifies position 2, then
     * position 5. Assigning the current value does nothing.
     */
    var selectedIndex: Int = RecyclerView.NO_POSITION
        set(value) {
            if (field != value) {
                notifyItemChanged(field)
                field = value
                notifyItemChanged(field)
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ExposureViewHolder(ListItemExposureLevelBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val exposureRange = getItem(position)
        (holder as ExposureViewHolder).bind(exposureRange)
        // The background is set on every bind because holders are recycled. Without this, a reused
        // row could keep the selected color.
        val themeAttrId = when (selectedIndex) {
            position -> R.attr.selectedBackgroundColor
            else -> R.attr.backgroundColor
        }
        holder.binding.itemContainer.setBackgroundColor(holder.itemView.context.resolveThemeAttribute(themeAttrId))
    }

    inner class ExposureViewHolder(val binding: ListItemExposureLevelBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(exposureRange: ExposureRange) {
            binding.levelText.text = String.format("%d", exposureRange.level)
            binding.exposureView.maxExposureDuration = exposureRange.maxExposureDuration
            binding.exposureView.setDoseScales(exposureRange.doseScales)
            binding.executePendingBindings()
        }
    }
}
