/*
 * Ties each checkbox in the overlay sheet to its own boolean preference, and the graph radio group
 * to an int preference. Every change is saved the moment it happens, so the fragment holds no
 * state of its own.
 */
package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import app.databinding.OverlayConfigsBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pixplicity.easyprefs.library.Prefs
import com.solvevia.decibel.R

/** What the camera overlay shows: each box turns one item on or off; the graph is bars or a spectrum. */
class OverlayConfigsSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = OverlayConfigsBinding.inflate(inflater, container, false)
        // Each entry pairs a box with its key's string resource and the default used before
        // anything is saved: location and graph start unchecked, the rest checked.
        val boxes = listOf(
            binding.optionOneCheckBox to (R.string.settingKeyOverlayShowInstantaneous to true),
            binding.lockCheckBox to (R.string.settingKeyOverlayShowDuration to true),
            binding.enabledCheckBox to (R.string.settingKeyOverlayShowAvg to true),
            binding.optionThreeCheckBox to (R.string.settingKeyOverlayShowMax to true),
            binding.optionFourCheckBox to (R.string.settingKeyOverlayShowPeak to true),
            binding.optionTwoCheckBox to (R.string.settingKeyOverlayShowLocation to false),
            binding.hideCheckBox to (R.string.settingKeyOverlayShowDate to true),
            binding.optionSixCheckBox to (R.string.settingKeyOverlayShowTime to true),
            binding.optionFiveCheckBox to (R.string.settingKeyOverlayShowGraph to false),
            binding.showCheckBox to (R.string.settingKeyOverlayShowCreatedBy to true)
        )
        for ((box: CheckBox, setting) in boxes) {
            val key = getString(setting.first)
            // The saved value is applied before the listener is attached, so setting the initial
            // state writes nothing back.
            box.isChecked = Prefs.getBoolean(key, setting.second)
            box.setOnCheckedChangeListener { _, checked -> Prefs.putBoolean(key, checked) }
        }
        val graphKey = getString(R.string.settingKeyOverlayGraphType)
        // modeRadioButton is stored as 0 and altRadioButton as 1; any saved value other than 0
        // selects altRadioButton. The initial check comes before the listener is set, so it is not
        // saved.
        binding.modeGroup.check(if (Prefs.getInt(graphKey, 0) == 0) binding.modeRadioButton.id else binding.altRadioButton.id)
        binding.modeGroup.setOnCheckedChangeListener { _, id -> Prefs.putInt(graphKey, if (id == binding.modeRadioButton.id) 0 else 1) }
        return binding.root
    }
}
