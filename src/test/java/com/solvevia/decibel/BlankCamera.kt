/*
 * Shadows CameraView's engine and preview factories for tests that list this class in @Config. The
 * engine factory registers the camera info and camcorder profile with Robolectric's shadows before
 * returning a Device, so they exist whenever an engine is made. The preview factory returns a
 * Surface. Device answers a picture snapshot at once by encoding a frame of the uncropped output
 * size as JPEG, and Surface reports its surface on layout.
 */
package com.solvevia.decibel

// Stand-in for the phone's camera device and its GL surface, which Robolectric lacks (a Robolectric
// shadow of CameraView's engine and preview factories): CameraView keeps its Camera1 engine over
// Robolectric's android.hardware.Camera, with one back camera and its camcorder profile registered;
// the preview's surface is the laid-out view; a picture snapshot is a blank frame of the preview size
// with the overlay drawn on it, as the GL snapshot does on a phone. It records no video.

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Camera
import android.media.CamcorderProfile
import android.opengl.GLSurfaceView
import android.view.ViewGroup
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Engine
import com.otaliastudios.cameraview.controls.Preview
import com.otaliastudios.cameraview.engine.Camera1Engine
import com.otaliastudios.cameraview.engine.CameraEngine
import com.otaliastudios.cameraview.engine.offset.Reference
import com.otaliastudios.cameraview.overlay.Overlay
import com.otaliastudios.cameraview.preview.CameraPreview
import com.otaliastudios.cameraview.preview.GlCameraPreview
import com.otaliastudios.cameraview.size.AspectRatio
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowViewGroup
import java.io.ByteArrayOutputStream

/**
 * isInAndroidSdk = false tells Robolectric that CameraView is a library class, not part of the
 * framework.
 */
@Implements(CameraView::class, isInAndroidSdk = false)
class BlankCamera : ShadowViewGroup() {
    @Implementation
    protected fun instantiateCameraEngine(engine: Engine, callback: CameraEngine.Callback): CameraEngine {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { orientation = 90 })
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
            ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_LOW, 2, 2, 1_000_000, 30, 640, 480, 3, 96_000, 44100, 1))
        return Device(callback)
    }

    @Implementation
    protected fun instantiatePreview(preview: Preview, context: Context, container: ViewGroup): CameraPreview<*, *> =
        Surface(context, container)

    class Device(callback: CameraEngine.Callback) : Camera1Engine(callback) {
        override fun onTakePictureSnapshot(stub: PictureResult.Stub, outputRatio: AspectRatio, doMetering: Boolean) {
            // The !! needs a preview size to be known when the snapshot is asked for.
            val size = getUncroppedSnapshotSize(Reference.OUTPUT)!!
            val frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
            // Only overlays drawn for the PICTURE_SNAPSHOT target land on the frame; with no
            // overlay the frame stays blank.
            overlay?.drawOn(Overlay.Target.PICTURE_SNAPSHOT, Canvas(frame))
            stub.size = size
            stub.data = ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            // The result is delivered synchronously, with no error.
            onPictureResult(stub, null)
        }
    }

    class Surface(context: Context, parent: ViewGroup) : GlCameraPreview(context, parent) {
        override fun onCreateView(context: Context, parent: ViewGroup): GLSurfaceView =
            super.onCreateView(context, parent).apply {
                // Each layout checks hasSurface, so the surface is reported at the view's size
                // until there is one, and later layouts do nothing.
                addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                    if (!hasSurface()) dispatchOnSurfaceAvailable(view.width, view.height)
                }
            }
    }
}
