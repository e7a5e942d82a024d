/*
 * Builds the navigation directions that open a recording's detail screen for a given id.
 */
package app.recordings

import android.os.Bundle
import androidx.navigation.NavDirections
import com.solvevia.decibel.R

class RecordingsNavigationActions {
    companion object {
        fun actionRecordingDetail(recordingId: Long): NavDirections = object : NavDirections {
            override fun getActionId() = R.id.action_data_to_recording_detail

            // The destination must read the id under the key "recordingId". A new Bundle is built
            // on every call.
            override fun getArguments() = Bundle().apply { putLong("recordingId", recordingId) }
        }
    }
}
