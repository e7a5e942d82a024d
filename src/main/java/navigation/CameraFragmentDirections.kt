/*
 * Builds the navigation actions from the camera screen to the picture and video preview screens;
 * neither carries arguments, so each wraps only its action id.
 */
package navigation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.solvevia.decibel.R

class CameraFragmentDirections {
    companion object {
        fun actionOpenCameraPreview(): NavDirections = ActionOnlyNavDirections(R.id.action_camera_to_preview_picture)

        fun actionOpenVideoPreview(): NavDirections = ActionOnlyNavDirections(R.id.action_camera_to_preview_video)
    }
}
