package app.recordings

import androidx.recyclerview.widget.DiffUtil
import data.recording.Recording

/**
 * A DiffUtil callback that can compare two Recordings for the delta between the old
 * and the new list.
 */
class RecordingDiffCallback : DiffUtil.ItemCallback<Recording>() {

    override fun areItemsTheSame(oldItem: Recording, newItem: Recording): Boolean {
        // Rows match by id, so an edited recording is treated as a change instead of a removal
        // plus an insertion.
        return oldItem.timestamp == newItem.timestamp
    }

    override fun areContentsTheSame(oldItem: Recording, newItem: Recording): Boolean {
        // Uses Recording's equals.
        return oldItem == newItem
    }
}
