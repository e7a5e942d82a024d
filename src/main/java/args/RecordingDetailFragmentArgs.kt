/*
 * Rebuilds the detail screen's argument from a navigation Bundle; a missing "recordingId" key
 * reads as 0, because Bundle.getLong defaults to 0.
 */
package args

import android.os.Bundle
import androidx.navigation.NavArgs

/** The recording detail screen's navigation argument: the row key of the recording to show. */
data class RecordingDetailFragmentArgs(val recordingId: Long) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = RecordingDetailFragmentArgs(bundle.getLong("recordingId"))
    }
}
