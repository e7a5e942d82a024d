/*
 * Feeds a pager one full-page theme preview image per position, taken from a fixed array of
 * drawables. The item count is the array's length, so the pager offers exactly as many pages as
 * there are previews.
 */
package themepager

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.databinding.ThemePreviewItemBinding
import com.solvevia.decibel.R

/**
 * One preview page per theme. Page index equals the ColorTheme ordinal (Light, Dark, Red).
 */
class ThemePagerAdapter : RecyclerView.Adapter<ThemePagerAdapter.PreviewHolder>() {
    /**
     * Position selects the drawable directly. A theme added elsewhere therefore needs its preview
     * at the matching index here, or its page would show another theme's picture or be missing.
     */
    private val previews = intArrayOf(
        R.drawable.theme_preview_light,
        R.drawable.theme_preview_dark,
        R.drawable.theme_preview_red,
    )

    class PreviewHolder(val binding: ThemePreviewItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewHolder =
        PreviewHolder(ThemePreviewItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: PreviewHolder, position: Int) {
        holder.binding.themePreviewImage.setImageResource(previews[position])
    }

    override fun getItemCount(): Int = previews.size
}
