/*
 * Shows ChartLevels as a fixed list in a dialog. An anonymous adapter binds each row from the step
 * at the same index. Each row shows the step's colour, resolved from the current theme, its
 * rounded threshold, and its example sound. The close button dismisses the dialog.
 */
package scalechart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import bindings.DialogScaleChartReferencesBinding
import bindings.ListItemScaleChartBinding
import levels.ChartLevels
import settings.resolveThemeAttribute

/** The reference scale: each step's colour, its upper level and an everyday sound of that level. */
class ScaleChartReferencesDialog : DialogFragment() {

    private class Holder(val item: ListItemScaleChartBinding) : RecyclerView.ViewHolder(item.root)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogScaleChartReferencesBinding.inflate(inflater, container, false)
        /**
         * The list is never updated, so the adapter reads the shared levelList directly rather
         * than keeping a copy.
         */
        binding.referencesList.adapter = object : RecyclerView.Adapter<Holder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                Holder(ListItemScaleChartBinding.inflate(LayoutInflater.from(parent.context), parent, false))

            override fun getItemCount() = ChartLevels.levelList.size

            override fun onBindViewHolder(holder: Holder, position: Int) {
                val level = ChartLevels.levelList[position]
                // The colour is resolved at bind time from the dialog's own theme, so the swatches
                // follow whichever theme is active.
                holder.item.colorView.setBackgroundColor(requireContext().resolveThemeAttribute(level.colorAttr))
                // The threshold is formatted with no decimals in the default locale, so 30f shows
                // as "≤ 30 dB".
                holder.item.levelText.text = String.format("≤ %.0f dB", level.threshold)
                holder.item.titleText.setText(level.titleResId)
            }
        }
        binding.closeButton.setOnClickListener { dismiss() }
        return binding.root
    }
}
