/*
 * Exercises the camera tab of MainActivity with BlankCamera shadowing CameraView, and with native
 * graphics so pictures hold real pixels. openCamera grants the camera, launches past onboarding
 * with or without the microphone, selects the camera tab and, when the microphone is on, waits for
 * the camera to open. takePicture adds a 1 kHz tone, notes the instantaneous level and where its
 * label sits inside the camera view, captures, and waits for the preview screen's share button to
 * show. The tests cover saving with the level drawn in, sharing, the rating prompt, the location
 * and filter controls, a late microphone grant and leaving the tab.
 */
package com.solvevia.decibel

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageButton
import androidx.core.view.children
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import app.databinding.CameraFragmentBinding
import app.databinding.PreviewPictureBinding
import com.google.android.material.chip.Chip
import com.otaliastudios.cameraview.filter.Filters
import com.solvevia.base.services.ToneSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [BlankCamera::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraTest {
    private fun openCamera(microphone: Boolean = true): Pair<MainActivity, CameraFragmentBinding> {
        shadowOf(Host.app).grantPermissions(Manifest.permission.CAMERA)
        val activity = Host.launchAfterOnboarding(microphone)
        activity.binding.bottomNavBar.selectedItemId = R.id.nav_item_camera
        Host.idle()
        val binding = DataBindingUtil.getBinding<CameraFragmentBinding>(Host.screen(activity))!!
        // Without the microphone the camera is expected to stay closed, so there is no wait.
        if (microphone) Host.waitFor { binding.cameraView.isOpened }
        return activity to binding
    }

    /** The level shown when the picture is taken, with its place in the camera view. */
    private class Level(val value: Float, val place: Rect, val width: Int, val height: Int)

    /** Takes a picture with a tone on the microphone and waits for the preview's file. */
    private fun takePicture(): Triple<MainActivity, Level, PreviewPictureBinding> {
        ShadowAudioRecord.setSource(ToneSource(1000.0, 0.3))
        val (activity, camera) = openCamera()
        Host.waitReal(1.5)
        val label = activity.findViewById<TextView>(R.id.instantaneousLabel)
        val at = IntArray(2).also { label.getLocationInWindow(it) }
        val origin = IntArray(2).also { camera.cameraView.getLocationInWindow(it) }
        /**
         * The label's window position minus the camera view's gives its rectangle inside that
         * view; for example, a label at (100, 300) and a view at (0, 80) give a top-left of (100,
         * 220).
         */
        val place = Rect(at[0] - origin[0], at[1] - origin[1], at[0] - origin[0] + label.width, at[1] - origin[1] + label.height)
        val level = Level(label.text.toString().toFloat(), place, camera.cameraView.width, camera.cameraView.height)
        Host.tap(camera.captureButton)
        Host.waitFor { activity.navHostFragment.navController.currentDestination?.id == R.id.fragment_preview_picture }
        val preview = DataBindingUtil.getBinding<PreviewPictureBinding>(Host.screen(activity))!!
        Host.waitFor { preview.shareButton.visibility == View.VISIBLE }
        return Triple(activity, level, preview)
    }

    private fun previewFile(activity: MainActivity) =
        File(activity.getExternalFilesDir("Pictures"), "decibelx_preview_picture.jpg")

    /** The brightness span inside the level's place on the picture: text spans it, a blank frame does not. */
    private fun contrastUnder(level: Level, picture: Bitmap): Int {
        // This is the view-to-picture scale; for example, a 360 px view over a 720 px picture
        // gives 2.
        val sx = picture.width.toFloat() / level.width
        val sy = picture.height.toFloat() / level.height
        val lights = mutableListOf<Int>()
        for (x in (level.place.left * sx).toInt() until (level.place.right * sx).toInt())
            for (y in (level.place.top * sy).toInt() until (level.place.bottom * sy).toInt())
                // Brightness is the sum of the red, green and blue bytes of the ARGB int, from 0
                // to 765.
                picture.getPixel(x, y).let { lights.add((it shr 16 and 255) + (it shr 8 and 255) + (it and 255)) }
        // An empty rectangle leaves lights empty, and max() then throws.
        return lights.max() - lights.min()
    }

    @Test
    fun aPictureTakenWithAToneReachesThePreviewAndIsSavedWithItsLevel() {
        val (activity, level, preview) = takePicture()
        // A level above 40 shows the tone was heard when the picture was taken.
        assertTrue(level.value > 40)
        assertTrue(preview.capturedImageView.drawable != null)
        val saved = ByteArrayOutputStream()
        // The stream is registered for the first inserted image's URI, id 1, so the gallery save
        // writes into saved.
        shadowOf(activity.contentResolver).registerOutputStream(
            Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved)
        shadowOf(activity.mainLooper).idleFor(java.time.Duration.ofMillis(100))
        preview.titleToolbar.menu.performIdentifierAction(R.id.action_save_to_gallery, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idle()
        val picture = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size())
        // The same length as the preview file means the gallery copy is that file's bytes.
        assertEquals(previewFile(activity).length(), saved.size().toLong())
        // A span over 200 of 765 means the level's text is drawn into the picture rather than a
        // blank frame.
        assertTrue(contrastUnder(level, picture) > 200)
    }

    @Test
    fun shareStartsTheShareSheetWithThePictureAndBackAfterTwoSharesAsksForARating() {
        val (activity, _, preview) = takePicture()
        preview.shareButton.performClick()
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The stream is the FileProvider URI of the preview file under the app's provider
        // authority.
        assertEquals(FileProvider.getUriForFile(activity, "com.solvevia.decibel.provider", previewFile(activity)),
            share.getParcelableExtra(Intent.EXTRA_STREAM))
        preview.shareButton.performClick()
        // The toolbar's first ImageButton child is taken as its navigation button.
        preview.titleToolbar.children.first { it is ImageButton }.performClick()
        Host.idle()
        assertEquals(R.id.fragment_camera, activity.navHostFragment.navController.currentDestination?.id)
        // Two shares followed by going back leave the camera screen asking the rating question
        // with the app name.
        assertEquals(activity.getString(R.string.ids_enjoying_app, activity.getString(R.string.ids_app_name)), Host.dialogMessage())
    }

    @Test
    fun onceOpenTheCameraKeepsTheLocationButtonHiddenWhileLocationIsAllowed() {
        shadowOf(Host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val (_, camera) = openCamera()
        // With location already allowed, the overlays button is shown and the location button is
        // gone.
        assertEquals(View.VISIBLE, camera.overlaysButton.visibility)
        assertEquals(View.GONE, camera.autoLocationButton.visibility)
    }

    @Test
    fun aLockedFilterMeetsTheUpgradeDialogForAFreeUserAndAnOpenOneApplies() {
        val (_, camera) = openCamera()
        val chips = camera.filterChipGroup
        assertEquals(View.GONE, camera.filterChipScrollView.visibility)
        Host.tap(camera.filtersButton)
        assertTrue(chips.isShown)
        (chips.getChildAt(chips.childCount - 1) as Chip).performClick()
        assertEquals(Host.app.getString(R.string.ids_pro_upgrade_notice), Host.dialogMessage())
        // The refused chip leaves the selection on the first chip and the filter at NONE.
        assertEquals(chips.getChildAt(0).id, chips.checkedChipId)
        assertEquals(Filters.NONE.newInstance().javaClass, camera.cameraView.filter.javaClass)
        (chips.getChildAt(1) as Chip).performClick()
        // The second chip is open and applies the second filter of Filters.
        assertEquals(Filters.values()[1].newInstance().javaClass, camera.cameraView.filter.javaClass)
    }

    @Test
    fun allowingTheMicrophoneOnTheCameraScreenOpensTheCameraForAPicture() {
        val (activity, camera) = openCamera(microphone = false)
        // Half a second shows that the camera stays closed with no microphone.
        Host.waitReal(0.5)
        assertFalse(camera.cameraView.isOpened)
        Host.tap(camera.enableAudioPermissionButton)
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(Host.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The grant is delivered by hand, since Robolectric records the request without answering
        // it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        Host.waitFor { camera.cameraView.isOpened }
        Host.tap(camera.captureButton)
        Host.waitFor { activity.navHostFragment.navController.currentDestination?.id == R.id.fragment_preview_picture }
    }

    @Test
    fun closeThenAnotherTabStaysOnThatTab() {
        val (activity, camera) = openCamera()
        Host.tap(camera.closeButton)
        activity.binding.bottomNavBar.selectedItemId = R.id.nav_item_data
        Host.idle()
        // Three seconds of looper time let any delayed navigation run before the check.
        shadowOf(activity.mainLooper).idleFor(java.time.Duration.ofSeconds(3))
        assertEquals(R.id.fragment_data, activity.navHostFragment.navController.currentDestination?.id)
    }
}
