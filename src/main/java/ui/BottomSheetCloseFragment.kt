/*
 * Shows the hearing information layout as a bottom sheet that opens fully expanded and cannot be
 * dragged, with a close button that dismisses it.
 */
package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.HearingInfoDialogBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BottomSheetCloseFragment : BottomSheetDialogFragment() {

    private lateinit var binding: HearingInfoDialogBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is inflated without attaching to the container, because the dialog fragment
        // attaches the returned root itself.
        binding = HearingInfoDialogBinding.inflate(inflater, container, false)
        binding.closeButton.setOnClickListener { onButtonClose() }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (dialog as? BottomSheetDialog)?.behavior?.run {
            isDraggable = false
            peekHeight = 0
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun onButtonClose() {
        dismiss()
    }
}
