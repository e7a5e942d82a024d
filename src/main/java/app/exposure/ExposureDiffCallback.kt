/*
 * Tells ListAdapter that two ranges are the same row when their levels match, and unchanged only
 * when equals holds.
 */
package app.exposure

import androidx.recyclerview.widget.DiffUtil

internal class ExposureDiffCallback : DiffUtil.ItemCallback<ExposureRange>() {
    override fun areItemsTheSame(oldItem: ExposureRange, newItem: ExposureRange): Boolean = oldItem.level == newItem.level
    override fun areContentsTheSame(oldItem: ExposureRange, newItem: ExposureRange): Boolean = oldItem == newItem
}
