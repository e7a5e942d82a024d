/*
 * Runs a camera screen that overlays live sound-meter readings (current, average, max and peak
 * values, elapsed time, date, time, location and an optional graph) on the preview and on picture
 * and video snapshots. onCreateView inflates the layout and runs initUI, which wires the controls,
 * builds the filter chips, attaches the overlay and sets up the camera when permission is already
 * held. It then registers observers for permission results, overlay preferences and the service's
 * meter data. Captures end in camera listener callbacks that store the result on the
 * activity-scoped view model and navigate to a preview screen. overlayBinding is created inside
 * initUI, so the observer setup must follow it.
 */
package com.solvevia.decibel.ui.camera

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.chip.Chip
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraUtils
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Mode
import com.otaliastudios.cameraview.filter.Filters
import com.otaliastudios.cameraview.overlay.OverlayLayout
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import app.databinding.CameraFragmentBinding
import app.databinding.CameraOverlayBinding
import dialogs.OverlayConfigsSheet
import navigation.CameraFragmentDirections
import timber.log.Timber
import com.pixplicity.easyprefs.library.Prefs
import settings.AspectRatio
import settings.DetailLevel
import settings.MeasureDuration
import com.solvevia.base.utilities.booleanLiveData
import settings.formatDuration
import com.solvevia.base.utilities.intLiveData
import settings.openAppSettingsFrom
import settings.showPremiumRequiredDialog
import com.solvevia.base.utilities.stringLiveData
import app.calibration.ActivityViewModel
import java.io.File
import java.text.DateFormat
import java.util.Date

/**
 * Every `activity as MainActivity` cast here throws if the fragment is hosted by any other
 * activity, so it must live in MainActivity.
 */
class CameraFragment: Fragment() {

    /**
     * Assigned first thing in onCreateView; any method here that runs before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragmentBinding: CameraFragmentBinding
    /**
     * Inflated in initUI, not in onCreateView directly, so observeOverlayPreferences,
     * observeSplMeter and updateOverlayLayout can only run after initUI.
     */
    private lateinit var overlayBinding: CameraOverlayBinding

    /**
     * Stays null until the camera opens and applyCameraOptions stores the options; switchCamera
     * and cycleFlash do nothing while it is null.
     */
    private var cameraOptions: CameraOptions? = null
    /**
     * Kept so stopRecordingProgress can cancel the arc animation when recording ends early; it is
     * replaced on each new recording and never cleared.
     */
    private var recordingAnimator: Animator? = null

    /**
     * Position of the applied filter, both in Filters.values() and among filterChipGroup's
     * children, which are added in the same order; used to re-check the previous chip when a
     * locked one is refused.
     */
    private var filterIndex = 0
    /**
     * Drives both the ratio icon and the camera view's dimension ratio; initUI applies this
     * starting value after a delay.
     */
    private var aspectRatio = AspectRatio.k3x4

    /**
     * Only asks the activity for location permission and logs the tap; nothing here changes the
     * label, which showLocationLabel updates when the stored last-location address changes.
     */
    private fun fetchLocation() {

        (activity as MainActivity).requestLocationPermission()

        // Each analytics event in this class carries one ITEM_NAME parameter naming the control or
        // state that was chosen.
        val tracker = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "cam_fetch_location")
        }
        tracker.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
    }

    /**
     * Flips between the back and front cameras, and maps any other facing value to BACK; before
     * the camera has opened the tap is ignored.
     */
    private fun switchCamera() {
        if (cameraOptions == null) {
            return
        }

        fragmentBinding.cameraView.facing = when (fragmentBinding.cameraView.facing) {
            Facing.BACK -> Facing.FRONT
            Facing.FRONT -> Facing.BACK
            else -> Facing.BACK
        }

        // Redraws the capture, ratio and flash icons from the camera view's current state, since
        // the flash value read there can differ after the switch.
        updateControlIcons()

        Firebase.analytics.let { tracker ->
            val analyticsBundle = ParametersBuilder().apply {
                // The facing enum's name becomes part of the item, e.g. "cam_facing_FRONT" after
                // switching away from the back camera.
                param(FirebaseAnalytics.Param.ITEM_NAME, "cam_facing_${fragmentBinding.cameraView.facing}")
            }
            tracker.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
        }
    }

    /**
     * Tries the three capture actions in order: a picture in picture mode, stopping a running
     * video, or starting a video in video mode. Without camera permission it only requests it, and
     * taps before the camera opens are ignored.
     */
    private fun takePictureOrVideo() {

        if (!(activity as MainActivity).hasCameraPermission()) {
            (activity as MainActivity).requestCameraPermission()
            return
        }

        // takePictureSnapshot and takeVideoSnapshot need an opened camera, so taps during opening
        // are dropped rather than queued.
        if (!fragmentBinding.cameraView.isOpened) {
            return
        }

        // In picture mode this captures a picture unless one is already in progress. In video mode
        // a running video is stopped, or a new video snapshot is started.
        if (fragmentBinding.cameraView.mode == Mode.PICTURE && !fragmentBinding.cameraView.isTakingPicture) {

            // A snapshot of the preview; the overlay layout params set in initUI ask for the
            // overlay to be drawn on picture snapshots. Controls stay hidden until onPictureTaken
            // calls onPictureResult.
            fragmentBinding.cameraView.takePictureSnapshot()

            setControlsVisible(false)

            Firebase.analytics.let { tracker ->
                val analyticsBundle = ParametersBuilder().apply {
                    param(FirebaseAnalytics.Param.ITEM_NAME, "cam_take_picture")
                }
                tracker.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
            }

        } else if ( fragmentBinding.cameraView.isTakingVideo ) {
            // Ends a running recording in either mode; onVideoRecordingEnd then shows the wait
            // indicator until onVideoTaken delivers the file. A tap in picture mode while a
            // picture is still being taken matches none of the branches and does nothing.
            fragmentBinding.cameraView.stopVideo()

            setControlsVisible(false)

            Firebase.analytics.let { tracker ->
                val analyticsBundle = ParametersBuilder().apply {
                    // The video event is logged when recording stops, not when it starts.
                    param(FirebaseAnalytics.Param.ITEM_NAME, "cam_take_video")
                }
                tracker.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
            }

            Timber.d("stopVideo()")
        } else if (fragmentBinding.cameraView.mode == Mode.VIDEO) {
            // The same file name is used for every recording, so each new video replaces the last.
            // When getExternalFilesDir returns null, File receives a null parent and uses the bare
            // name as its path.
            val dir = requireContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES)
            val file = File(dir?.absolutePath, "decibelx_preview_video.mp4")

            // The setting stores a MeasureDuration ordinal, with Short as the default; it must be
            // a valid index into MeasureDuration.values() or the lookup below throws.
            val measureDurationOrdinal: Int = Prefs.getInt(
                getString(R.string.settingKeyCameraRecordingMaxDuration),
                MeasureDuration.Short.ordinal
            )

            val maxDuration = MeasureDuration.values()[measureDurationOrdinal].seconds

            // The snapshot API takes milliseconds, so a 30-second setting becomes 30000;
            // startRecordingProgress reads the same setting so the arc and the limit agree.
            fragmentBinding.cameraView.takeVideoSnapshot(file, maxDuration * 1000)

            setControlsVisible(false)

            Timber.d("takeVideoSnapshot()")
        }
    }
    /**
     * Uses the activity's permission request until the stored never-ask-again flag is set, and
     * from then on opens this app's system settings page instead.
     */
    private fun requestMicrophonePermission() {
        if (!Prefs.getBoolean(
                getString(R.string.settingKeyIsNeverAskAgainMicrophonePermission),
                false
            )
        ) {
            (activity as MainActivity).requestRecordAudioAccess()
        } else {
            openAppSettingsFrom(requireActivity())
        }
    }
    /**
     * Same decision as for the microphone, keyed on the camera flag, and bound to the
     * enable-camera button in initUI.
     */
    private fun requestCameraPermission() {
        if (!Prefs.getBoolean(
                getString(R.string.settingKeyIsNeverAskAgainCameraPermission),
                false
            )
        ) {
            (activity as MainActivity).requestCameraAccess()
        } else {
            openAppSettingsFrom(requireActivity())
        }
    }
    /**
     * Any visibility other than GONE (VISIBLE or INVISIBLE) becomes GONE, and GONE becomes
     * VISIBLE. The event is logged as VIEW_ITEM on both opening and closing.
     */
    private fun toggleFilterChips() {
        fragmentBinding.filterChipScrollView.visibility =
            if (fragmentBinding.filterChipScrollView.visibility == View.GONE)
                View.VISIBLE
            else
                View.GONE

        Firebase.analytics.let { tracker ->
            val analyticsBundle = ParametersBuilder().apply {
                param(FirebaseAnalytics.Param.ITEM_NAME, "cam_filters")
            }
            tracker.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, analyticsBundle.bundle)
        }

    }
    /**
     * Advances to the next entry of the camera's supported flash modes, wrapping to the first.
     * Example with supported [OFF, ON, AUTO]: current AUTO is at index 2, which equals size - 1,
     * so the else branch picks element 0, OFF. If the current mode is not in the set, the flash is
     * left as it is.
     */
    private fun cycleFlash() {
        cameraOptions?.let {
            for (i in 0 until it.supportedFlash.size) {
                if (it.supportedFlash.elementAt(i) == fragmentBinding.cameraView.flash) {
                    fragmentBinding.cameraView.flash = when (i) {
                        in 0 until it.supportedFlash.size - 1 -> it.supportedFlash.elementAt(i + 1)
                        else -> it.supportedFlash.elementAt(0)
                    }
                    // Stops after the first match so the mode just set is not matched again later
                    // in the same loop.
                    break
                }
            }
        } ?: return

        // The let block returns Unit, which is non-null, so the elvis return is taken only while
        // cameraOptions is null; otherwise the icon is refreshed and the new mode is logged.
        updateControlIcons()

        Firebase.analytics.let { tracker ->
            val analyticsBundle = ParametersBuilder().apply {
                param(FirebaseAnalytics.Param.ITEM_NAME, "cam_flash_${fragmentBinding.cameraView.flash}")
            }
            tracker.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
        }
    }

    /**
     * Opens the overlay settings bottom sheet through the activity's fragment manager; the same
     * tag string is used as the logged item name.
     */
    private fun showOverlayConfigs() {
        val bottomSheetDialog = OverlayConfigsSheet()
        bottomSheetDialog.show(requireActivity().supportFragmentManager, "OverlayConfigsBottomSheetDialog")

        Firebase.analytics.let { tracker ->
            val analyticsBundle = ParametersBuilder().apply {
                param(FirebaseAnalytics.Param.ITEM_NAME, "OverlayConfigsBottomSheetDialog")
            }
            tracker.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle.bundle)
        }
    }

    /**
     * Cycles 1:1 → 3:4 → 9:16 → 1:1, then resizes the preview and redraws the ratio icon. Because
     * this when yields a value, the compiler requires a branch for every AspectRatio constant.
     */
    private fun cycleAspectRatio() {
        val newAspectRatio = when (aspectRatio) {
            AspectRatio.k1x1 -> AspectRatio.k3x4
            AspectRatio.k3x4 -> AspectRatio.k9x16
            AspectRatio.k9x16 -> AspectRatio.k1x1
        }
        aspectRatio = newAspectRatio
        applyAspectRatioLayout(aspectRatio)
        updateControlIcons()

        Firebase.analytics.let { tracker ->
            val analyticsBundle = ParametersBuilder().apply {
                param(FirebaseAnalytics.Param.ITEM_NAME, "cam_ratio_$aspectRatio")
            }
            tracker.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
        }
    }

    /**
     * Only writes a debug log line; closing the camera changes no UI state here.
     */
    private fun logCameraClosed() = Timber.d("onCameraClosed")
    /**
     * Stores the options that switchCamera and cycleFlash wait for, and hides each control that
     * offers fewer than two choices. onCameraOpened calls setControlsVisible(true) first, so the
     * hiding done here is what remains on screen.
     */
    private fun applyCameraOptions(options: CameraOptions) {
        cameraOptions = options

        fragmentBinding.flashButton.visibility = when (options.supportedFlash.size < 2) {
            true -> View.GONE
            false -> View.VISIBLE
        }

        fragmentBinding.cameraFacingButton.visibility = when (options.supportedFacing.size < 2) {
            true -> View.GONE
            false -> View.VISIBLE
        }

        fragmentBinding.ratioButton.visibility = when (options.supportedPictureAspectRatios.size < 2) {
            true -> View.GONE
            false -> View.VISIBLE
        }

        updateControlIcons()
    }
    /**
     * Shows the controls again, drops the picture if a video is being recorded, and otherwise
     * hands the result to the preview screen through the shared view model.
     */
    private fun onPictureResult(result: PictureResult) {

        setControlsVisible(true)

        if (fragmentBinding.cameraView.isTakingVideo) {
            return
        }

        // Stored on the activity-scoped view model so the preview destination can read it after
        // navigation.
        activityViewModel.cameraListener = result
        val nav = NavHostFragment.findNavController(this@CameraFragment)
        // Navigates only while this fragment is the current destination, so a result arriving
        // after the user has left does not start a second navigation.
        if (nav.currentDestination?.id == R.id.fragment_camera) {
            val action =
                CameraFragmentDirections.actionOpenCameraPreview()

            NavHostFragment.findNavController(this@CameraFragment).navigate(action)
        }
    }
    /**
     * Same hand-off as onPictureResult, for video results, without the recording check.
     */
    private fun onVideoResult(result: VideoResult) {

        setControlsVisible(true)

        activityViewModel.cameraVideoResult = result
        val nav = NavHostFragment.findNavController(this@CameraFragment)
        if (nav.currentDestination?.id == R.id.fragment_camera) {
            val action =
                CameraFragmentDirections.actionOpenVideoPreview()

            NavHostFragment.findNavController(this@CameraFragment).navigate(action)
        }

        Timber.d("onCamVideoTaken")
    }

    /**
     * Null or empty addresses are ignored and leave the label as it was. A usable address is shown
     * when the show-location preference allows it (read here with default true), and the
     * auto-location button is hidden because an address is known.
     */
    private fun showLocationLabel(address: String?) {
        if ( address != null && address.isNotEmpty() ) {
            overlayBinding.locationLabel.visibility = when (
                Prefs.getBoolean(getString(R.string.settingKeyOverlayShowLocation), true) ) {
                    true -> {
                        View.VISIBLE
                    } else -> {
                        View.GONE
                    }
                }


            overlayBinding.locationLabel.text = address

            fragmentBinding.autoLocationButton.visibility = View.GONE
        }
    }
    /**
     * Binds the camera view to the view lifecycle so the library opens and closes it with the
     * view, starts in picture mode, attaches the activity's last known location when there is one,
     * and routes every camera event to this fragment's handlers.
     */
    private fun setupCameraView() {
        fragmentBinding.cameraView.apply {
            setLifecycleOwner(viewLifecycleOwner)
            mode = Mode.PICTURE

            if ( (activity as MainActivity).getLastLocation() != null ) {
                location = (activity as MainActivity).getLastLocation()
            }

            addCameraListener(object : CameraListener() {
                // Controls are shown before applyCameraOptions so that its hiding of single-choice
                // controls is applied last.
                override fun onCameraOpened(options: CameraOptions) {
                    super.onCameraOpened(options)
                    setControlsVisible(true)
                    applyCameraOptions(options)
                }
                override fun onCameraClosed() {
                    logCameraClosed()
                    super.onCameraClosed()
                }
                // Hides the wait indicator so a failed video does not leave it spinning; the other
                // controls keep their current visibility.
                override fun onCameraError(exception: CameraException) {
                    super.onCameraError(exception)

                    fragmentBinding.waitIndicator.visibility = View.GONE

                    Toast.makeText(
                        requireContext(),
                        "Capture error, please try again!",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onPictureTaken(result: PictureResult) {
                    super.onPictureTaken(result)
                    onPictureResult(result)
                }

                // Runs before onVideoTaken: the capture icon returns to record, the progress arc
                // is cancelled and hidden, and the wait indicator covers the time until the file
                // is ready.
                override fun onVideoRecordingEnd() {
                    super.onVideoRecordingEnd()

                    fragmentBinding.captureButton.setImageResource(R.drawable.btn_record)

                    stopRecordingProgress()

                    fragmentBinding.waitIndicator.visibility = View.VISIBLE
                }

                // Controls are hidden again here as well as in takePictureOrVideo, so a recording
                // started by any path hides them.
                override fun onVideoRecordingStart() {
                    super.onVideoRecordingStart()

                    fragmentBinding.captureButton.setImageResource(R.drawable.btn_record_stop)

                    startRecordingProgress()

                    setControlsVisible(false)
                }

                // Clears the wait indicator shown at recording end, then passes the result on for
                // navigation.
                override fun onVideoTaken(result: VideoResult) {
                    super.onVideoTaken(result)

                    fragmentBinding.waitIndicator.visibility = View.GONE
                    onVideoResult(result)
                }
            })
        }
    }
    /**
     * Derives three icons from current state: the capture icon from the camera view's mode, the
     * ratio icon from aspectRatio and the flash icon from the camera view's flash. A flash value
     * not listed leaves the flash icon unchanged.
     */
    private fun updateControlIcons() {

        when (fragmentBinding.cameraView.mode) {
            Mode.PICTURE -> fragmentBinding.captureButton.setImageResource(R.drawable.btn_capture)
            Mode.VIDEO -> fragmentBinding.captureButton.setImageResource(R.drawable.btn_record)
        }

        when (aspectRatio) {
            AspectRatio.k1x1 -> fragmentBinding.ratioButton.setImageResource(R.drawable.ic_cam_ratio_1x1)
            AspectRatio.k3x4 -> fragmentBinding.ratioButton.setImageResource(R.drawable.ic_cam_ratio_3x4)
            AspectRatio.k9x16 -> fragmentBinding.ratioButton.setImageResource(R.drawable.ic_cam_ratio_9x16)
        }


        when (fragmentBinding.cameraView.flash) {
            Flash.OFF -> fragmentBinding.flashButton.setImageResource(R.drawable.ic_cam_flash_off)
            Flash.ON -> fragmentBinding.flashButton.setImageResource(R.drawable.ic_cam_flash_on)
            Flash.AUTO -> fragmentBinding.flashButton.setImageResource(R.drawable.ic_cam_flash_auto)
            Flash.TORCH -> fragmentBinding.flashButton.setImageResource(R.drawable.ic_cam_flash_torch)
        }

    }
    /**
     * Builds the whole screen once from the permission state at creation time. It sets up the
     * camera only with camera access, starts the service's audio recording if allowed and not
     * already running, and wires every button. It also builds the filter chips, attaches the
     * overlay to the camera view and leaves the controls hidden until the camera opens. Later
     * permission changes are handled by observeViewModel.
     */
    private fun initUI() {

        val hasAudioAccess: Boolean = (activity as MainActivity).hasRecordAudioPermission()
        val hasCameraAccess: Boolean = (activity as MainActivity).hasCameraPermission()
        val hasLocationAccess: Boolean = (activity as MainActivity).hasLocationPermission()
        // False when the activity has no service or the service has no recorder yet.
        val isRecording = (activity as MainActivity).getService()?.audioRecorder?.isRecording ?: false


        fragmentBinding.apply {

            // Tapping the background closes the filter chip strip, if it is open.
            container.setOnClickListener {
                hideFilterChips(this)
            }

            cameraPermissionText.text =
                resources.getString(R.string.ids_camera_permission_explanation, getString(R.string.ids_app_name))
            cameraPermissionText.visibility = when (hasCameraAccess) {
                true -> View.GONE
                false -> View.VISIBLE
            }

            enableCameraPermissionButton.visibility = when (hasCameraAccess) {
                true -> View.GONE
                false -> View.VISIBLE
            }

            enableCameraPermissionButton.setOnClickListener {
                requestCameraPermission()
            }

            // Without access, camera setup waits for the permission observer in observeViewModel.
            if (hasCameraAccess) {
                setupCameraView()
            }

            audioPermissionText.text =
                resources.getString(R.string.ids_microphone_permission_explanation, getString(R.string.ids_app_name))

            audioPermissionText.visibility = when (hasAudioAccess) {
                true -> View.GONE
                false -> View.VISIBLE
            }

            enableAudioPermissionButton.visibility = when (hasAudioAccess) {
                true -> View.GONE
                false -> View.VISIBLE
            }

            enableAudioPermissionButton.setOnClickListener {
                requestMicrophonePermission()
            }

            // The isRecording check avoids restarting a recorder that is already running.
            if (hasAudioAccess && !isRecording) {
                (activity as MainActivity).getService()?.startRecording()
            }

            autoLocationButton.visibility = when (hasLocationAccess) {
                true -> View.GONE
                false -> View.VISIBLE
            }

            autoLocationButton.setOnClickListener {
                fetchLocation()
            }

            closeButton.setOnClickListener {
                onButtonClose()
            }

            ratioButton.setOnClickListener {
                cycleAspectRatio()
            }

            flashButton.setOnClickListener {
                cycleFlash()
            }

            // The facing button needs both a front and a back camera; applyCameraOptions may later
            // hide it again based on the opened camera's supported facings.
            val hasFrontAndBackCameras = CameraUtils.hasCameraFacing(
                requireContext(),
                Facing.FRONT
            ) && CameraUtils.hasCameraFacing(
                requireContext(),
                Facing.BACK
            )

            cameraFacingButton.visibility = when (hasFrontAndBackCameras) {
                true -> View.VISIBLE
                false -> View.GONE
            }
            cameraFacingButton.setOnClickListener {
                switchCamera()
            }

            overlaysButton.setOnClickListener {
                showOverlayConfigs()
            }

            filtersButton.setOnClickListener {
                toggleFilterChips()
            }

            captureButton.setOnClickListener {
                takePictureOrVideo()
            }

            // The progress arc and wait indicator appear only during and after video recording.
            recordingProgressSeekArc.visibility = View.GONE

            waitIndicator.visibility = View.GONE

            // Only selection matters: tab position 0 is picture mode and any other position is
            // video mode.
            cameraModeTab.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
                override fun onTabSelected(tab: TabLayout.Tab) {
                    onModeTabSelected(tab)
                }
                override fun onTabUnselected(tab: TabLayout.Tab) {  }
                override fun onTabReselected(tab: TabLayout.Tab) {  }
            })

            filterChipScrollView.visibility = View.GONE

            // Without a true premium value (false, or not loaded yet) the upper half of the
            // filters is locked: index i is locked when i >= size / 2. With 10 filters indices 5–9
            // are locked; with 11, size / 2 is 5, so 5–10 are locked. Premium is read only here,
            // so chips are not relabelled if it changes later.
            val lockedChipsList = MutableList(Filters.values().size) { i ->
                if (activityViewModel.premium.value != true) i >= Filters.values().size / 2 else false
            }

            // Chips are added in Filters.values() order, so a child's index in filterChipGroup
            // equals its filter index; the listener and filterIndex depend on this. Chip 0 starts
            // checked to match filterIndex 0.
            for (i in Filters.values().indices) {
                val chip = Chip(requireContext())
                val chipId = View.generateViewId() // each item needs an ID
                chip.id = chipId
                chip.isCheckable = true
                chip.text = Filters.values()[i].toString()
                if ( lockedChipsList[i] ) {
                    // The marker appended to the label is what the listener later checks to detect
                    // a locked filter; lockedChipsList is not consulted again.
                    chip.text = String.format("%s \uD83D\uDD12",  Filters.values()[i].toString())
                }
                if ( i == 0 ) {
                    chip.isChecked = true
                }
                filterChipGroup.addView(chip)
            }

            // Finds the checked chip by id and applies its filter. If the user is not premium and
            // the chip carries the lock marker, a premium dialog is shown, and its confirm action
            // opens the paywall and logs the source. The previous chip is then checked again. That
            // check fires this listener again, and the nested call re-applies the previous chip's
            // filter. An id that matches no child leaves everything unchanged.
            filterChipGroup.setOnCheckedChangeListener { group, checkedId ->
                for (i in 0 until group.childCount) {
                    val view: View = group.getChildAt(i)
                    val chipView = view as Chip
                    if (chipView.id == checkedId) {
                        if ( activityViewModel.premium.value != true ) {
                            if (chipView.text.contains("\uD83D\uDD12")) {
                                requireActivity().showPremiumRequiredDialog(getString(R.string.ids_pro_upgrade_notice)) { _, _ ->
                                    (activity as MainActivity).presentPaywall()

                                    Firebase.analytics
                                        .let { tracker ->
                                            val analyticsBundle = ParametersBuilder().apply {
                                                param(FirebaseAnalytics.Param.ITEM_NAME, "paywall_from_camera_filter")
                                            }
                                            tracker.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle.bundle)
                                        }
                                }

                                group.check(group.getChildAt(filterIndex).id)
                                return@setOnCheckedChangeListener
                            }
                        }
                        filterIndex = i
                        val filterType = Filters.values()[filterIndex]
                        // newInstance gives the camera view a fresh filter object for the chosen
                        // type.
                        cameraView.filter = filterType.newInstance()
                        return@setOnCheckedChangeListener
                    }
                }
            }

            // Inflated without a parent because it is attached to the camera view further down,
            // with overlay layout params.
            overlayBinding = CameraOverlayBinding.inflate (
                LayoutInflater.from(requireContext()),
                null,
                false
            )

            // The FFT graph starts hidden and the bar graph is set to preview detail; the graph
            // preference observers decide which one shows.
            overlayBinding.fftGraph.visibility = View.GONE
            overlayBinding.barGraph.setDisplayMode(DetailLevel.Preview)
            overlayBinding.durationLabel.text = formatDuration(0f)
            // The date is written only here, while the time label is refreshed with every meter
            // reading in observeSplMeter.
            overlayBinding.dateLabel.text = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date())
            overlayBinding.timeLabel.text = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(Date())

            // Starts from the last stored address, or hides the label when none is stored; the
            // observer below keeps it current from then on.
            val lastLocationAddress: CharSequence = Prefs.getString(getString(R.string.settingKeyLastLocationAddress), "")
            if ( lastLocationAddress.isNotEmpty() ) {
                overlayBinding.locationLabel.text = lastLocationAddress
            } else {
                overlayBinding.locationLabel.visibility = View.GONE
            }

            Prefs.getPreferences().stringLiveData(resources.getString(R.string.settingKeyLastLocationAddress), "").observe(viewLifecycleOwner) { address ->
                showLocationLabel(address)
            }

            // Fills the camera view, and the three flags ask for the overlay on the live preview,
            // on picture snapshots and on video snapshots alike.
            cameraView.addView(overlayBinding.rootView, OverlayLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                drawOnPreview = true
                drawOnPictureSnapshot = true
                drawOnVideoSnapshot = true
            })

            // Both calls need the overlay binding created above, so they cannot move ahead of it.
            updateControlIcons()
            updateOverlayLayout()

            // Controls stay hidden until onCameraOpened shows them.
            setControlsVisible( false)

            // The starting ratio is applied half a second later on the main looper rather than
            // during view creation.
            Handler(Looper.getMainLooper()).postDelayed({
                applyAspectRatioLayout(aspectRatio)
            }, 500)
        }
    }
    /**
     * Used by the background tap; it only ever hides the strip, unlike toggleFilterChips.
     */
    private fun hideFilterChips(binding: CameraFragmentBinding) {
        if (binding.filterChipScrollView.visibility != View.GONE ) {
            binding.filterChipScrollView.visibility = View.GONE
        }
    }
    /**
     * Reacts to permission results that the activity posts to the shared view model. A camera
     * grant reveals the camera and sets it up. A microphone grant starts the service's recording
     * if needed and reopens the camera.
     */
    private fun observeViewModel() {
        // Texts and the enable button follow the reported result; setupCameraView runs again only
        // when it is a grant that still holds.
        activityViewModel.cameraPermissionGranted.observe(viewLifecycleOwner) { isGranted ->
            // A stale answer (allowed in the system settings since) is not shown.
            if (isGranted != (activity as MainActivity).hasCameraPermission()) return@observe
            fragmentBinding.apply {
                cameraPermissionText.visibility = when (isGranted) {
                    true -> View.GONE
                    false -> View.VISIBLE
                }

                enableCameraPermissionButton.visibility = when (isGranted) {
                    true -> View.GONE
                    false -> View.VISIBLE
                }

                if (isGranted) {
                    setupCameraView()
                }
            }
        }

        // Unlike the camera observer, this one does not compare the result with the current
        // permission state.
        activityViewModel.hasMicrophonePermission.observe(viewLifecycleOwner) { isGranted ->
            fragmentBinding.apply {
                audioPermissionText.visibility = when (isGranted) {
                    true -> View.GONE
                    false -> View.VISIBLE
                }

                enableAudioPermissionButton.visibility = when (isGranted) {
                    true -> View.GONE
                    false -> View.VISIBLE
                }

                if (isGranted) {
                    val isRecording = (activity as MainActivity).getService()?.audioRecorder
                        ?.isRecording ?: false
                    if ( !isRecording ) {
                        (activity as MainActivity).getService()?.startRecording()
                    }
                    // The camera opens with its audio on only once the microphone is allowed.
                    if ((activity as MainActivity).hasCameraPermission()) cameraView.open()
                }
            }
        }

    }
    /**
     * Ties each overlay preference to a label's visibility, and most of them then recompute the
     * overlay constraints with updateOverlayLayout. The divider is shown only while a graph is
     * visible. The graph type chooses between the bar graph (type 0) and the FFT graph (any other
     * value). The created-by label mirrors the app name label.
     */
    private fun observeOverlayPreferences() {
        overlayBinding.let {
            Prefs.getPreferences().booleanLiveData(
                resources.getString(R.string.settingKeyOverlayShowInstantaneous),
                true
            )
                .observe(viewLifecycleOwner) { show ->
                    it.instantaneousLabel.visibility = when (show == true) {
                        true -> View.VISIBLE
                        else -> View.GONE
                    }

                    // Depends only on the graphs, not on the label just changed, so it stays GONE
                    // when both graphs are hidden.
                    it.dividerLine.visibility = when ( it.fftGraph.visibility == View.GONE && it.barGraph.visibility == View.GONE) {
                        false -> View.VISIBLE
                        else -> View.GONE
                    }

                    updateOverlayLayout()
                }

            Prefs.getPreferences().booleanLiveData(resources.getString(R.string.settingKeyOverlayShowDuration), true)
                .observe(viewLifecycleOwner) { show ->
                    it.durationLabel.visibility = when (show == true) {
                        true -> View.VISIBLE
                        else -> View.GONE
                    }

                    it.dividerLine.visibility = when (it.fftGraph.visibility == View.GONE && it.barGraph.visibility == View.GONE ) {
                        false -> View.VISIBLE
                        else -> View.GONE
                    }


                    updateOverlayLayout()
                }

            Prefs.getPreferences().booleanLiveData(resources.getString(R.string.settingKeyOverlayShowAvg), true)
                .observe(viewLifecycleOwner) { show ->
                    it.avgLabel.visibility = when (show == true) {
                        true -> View.VISIBLE
                        else -> View.GONE
                    }
                    updateOverlayLayout()
                }

            Prefs.getPreferences().booleanLiveData(resources.getString(R.string.settingKeyOverlayShowMax), true)
                .observe(viewLifecycleOwner) { show ->
                    it.maxLabel.visibility = when (show == true) {
                        true -> View.VISIBLE
                        else -> View.GONE
                    }
                    updateOverlayLayout()
                }

            Prefs.getPreferences().booleanLiveData(resources.getString(R.string.settingKeyOverlayShowPeak), true)
                .observe(viewLifecycleOwner) { show ->
                    it.peakLabel.visibility = when (show == true) {
                        true -> View.VISIBLE
                        else -> View.GONE
                    }
                    updateOverlayLayout()
                }

            Prefs.getPreferences().booleanLiveData(resources.getString(R.string.settingKeyOverlayShowDate), true)
                .observe(viewLifecycleOwner) { show ->
                    it.dateLabel.visibility = when (show == true) {
                        true -> View.VISIBLE
                        else -> View.GONE
                    }
                    updateOverlayLayout()
                }

            Prefs.getPreferences().booleanLiveData(resources.getString(R.string.settingKeyOverlayShowTime), true)
                .observe(viewLifecycleOwner) { show ->
                    it.timeLabel.visibility = when (show == true) {
                        true -> View.VISIBLE
                        else -> View.GONE
                    }
                    updateOverlayLayout()
                }

            // This observer reads the location preference with default false.
            Prefs.getPreferences().booleanLiveData(resources.getString(R.string.settingKeyOverlayShowLocation), false)
                .observe(viewLifecycleOwner) { show ->
                    it.locationLabel.visibility = when (show == true) {
                        true -> View.VISIBLE
                        else -> View.GONE
                    }
                    updateOverlayLayout()
                }

            // With the graph enabled, type 0 shows the bar graph and any other stored type shows
            // the FFT graph; disabling it hides both graphs and the divider.
            Prefs.getPreferences().booleanLiveData(resources.getString(R.string.settingKeyOverlayShowGraph), false)
                .observe(viewLifecycleOwner) { show ->
                    if (show == true) {
                        if (Prefs.getInt(resources.getString(R.string.settingKeyOverlayGraphType), 0) == 0) {
                            it.barGraph.visibility = View.VISIBLE
                            it.fftGraph.visibility = View.GONE
                        } else {
                            it.barGraph.visibility = View.GONE
                            it.fftGraph.visibility = View.VISIBLE
                        }
                        it.dividerLine.visibility = View.VISIBLE
                    } else {
                        it.barGraph.visibility = View.GONE
                        it.fftGraph.visibility = View.GONE
                        it.dividerLine.visibility = View.GONE
                    }
                    updateOverlayLayout()
                }

            // Type changes only take effect while the graph is enabled; otherwise both graphs stay
            // hidden and the layout is not recomputed. The FFT graph is shown exactly when the bar
            // graph is not.
            Prefs.getPreferences().intLiveData(resources.getString(R.string.settingKeyOverlayGraphType), 0)
                .observe(viewLifecycleOwner) { graphType ->
                    if (
                        Prefs.getBoolean(
                            resources.getString(R.string.settingKeyOverlayShowGraph),
                            false
                        )
                    ) {
                        it.barGraph.visibility =
                            if (graphType == 0) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        it.fftGraph.visibility =
                            when (it.barGraph.visibility == View.GONE) {
                                true -> View.VISIBLE
                                false -> View.GONE
                            }
                        updateOverlayLayout()
                    }
                }

            Prefs.getPreferences().booleanLiveData(resources.getString(R.string.settingKeyOverlayShowCreatedBy), true)
                .observe(viewLifecycleOwner) { show ->
                    it.appNameLabel.visibility = when (show == true) {
                        true -> View.VISIBLE
                        else -> View.GONE
                    }
                    // The created-by label is shown or hidden together with the app name label.
                    it.createdByLabel.visibility = when (it.appNameLabel.visibility == View.GONE) {
                        true -> View.GONE
                        else -> View.VISIBLE
                    }
                    updateOverlayLayout()
                }
            // Lays out the overlay once more after all observers are registered.
            updateOverlayLayout()
        }
    }
    /**
     * Feeds the service's live data into the overlay. If the activity has no service at this
     * moment, no observers are attached, and this method is not called again.
     */
    private fun observeSplMeter() {
        val binding = overlayBinding

        (activity as MainActivity).getService()?.let { service ->
            service.fftFrameLiveData.observe(viewLifecycleOwner, { data ->
                if (binding.fftGraph.visibility != View.GONE) {
                    binding.fftGraph.setFrequencyData(
                        data.freqBins,
                        data.freqDBs,
                        data.freqPeaks,
                        data.peakBin,
                        data.peakHz
                    )
                }
                if (binding.barGraph.visibility != View.GONE) {
                    binding.barGraph.updateBands(
                        data.freqBins,
                        data.freqDBs,
                        data.freqPeaks,
                        data.peakBin,
                        data.peakHz
                    )
                }
            })
        }

        (activity as MainActivity).getService()?.let { service ->
            service.responseTimeLiveData.observe(viewLifecycleOwner, { data ->
                // Readings outside this range are ignored
                if (!(data.current < -100f) && !(data.current > 200f)) {
                    binding.apply {
                        // The current reading keeps one decimal, while average, max and peak are
                        // truncated by toInt, so 72.9 shows as "MAX: 72".
                        instantaneousLabel.text = String.format("%.1f", data.current)
                        avgLabel.text = String.format("AVG: %d", data.avg.toInt())
                        maxLabel.text = String.format("MAX: %d", data.max.toInt())
                        peakLabel.text = String.format("PEAK: %d", data.peak.toInt())

                        // Elapsed time comes from the service's spectrum analyzer, not from the
                        // camera recording.
                        durationLabel.text = String.format(
                            "%s",
                            (activity as MainActivity).getService()?.spectrumAnalyzer
                                ?.let { analyzer -> formatDuration(analyzer.getElapsedSeconds()) }
                        )
                        timeLabel.text = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(Date())
                    }
                }
            })
        }

    }

    private fun onButtonClose() {
        // Pops this screen off the navigation stack.
        NavHostFragment.findNavController(this).navigateUp()
    }
    /**
     * Switches the camera view between picture and video mode, then redraws the capture icon to
     * match.
     */
    private fun onModeTabSelected(tab: TabLayout.Tab) {
        fragmentBinding.apply {
            cameraView.mode = when (tab.position) {
                0 -> Mode.PICTURE
                else -> Mode.VIDEO
            }
            updateControlIcons()

            Firebase.analytics.let { tracker ->
                val analyticsBundle = ParametersBuilder().apply {
                    param(FirebaseAnalytics.Param.ITEM_NAME,
                        if (tab.position == 0 ) "cam_mode_picture" else "cam_mode_video"
                    )
                }
                tracker.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
            }
        }
    }
    /**
     * Rewires the overlay's vertical chain according to whether a graph is visible. It starts from
     * a clone of the current constraints, so ones not touched here are kept. With a graph, the
     * divider sits under the duration label, or under the peak label when the instantaneous label
     * is hidden, followed by location and then date. Without one, the app name and date are pinned
     * to the parent's bottom and the location sits above the date. Margins are in pixels.
     */
    private fun updateOverlayLayout() {
        val binding = overlayBinding
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.contentLayout)

        if ( binding.fftGraph.visibility != View.GONE ||
            binding.barGraph.visibility != View.GONE
        ) {
            constraintSet.clear(binding.locationLabel.id, ConstraintSet.TOP)
            constraintSet.clear(binding.locationLabel.id, ConstraintSet.BOTTOM)
            constraintSet.connect(binding.locationLabel.id, ConstraintSet.TOP, binding.dividerLine.id, ConstraintSet.BOTTOM, 5)

            constraintSet.clear(binding.dateLabel.id, ConstraintSet.TOP)
            constraintSet.clear(binding.dateLabel.id, ConstraintSet.BOTTOM)
            constraintSet.connect(binding.dateLabel.id, ConstraintSet.TOP, binding.locationLabel.id, ConstraintSet.BOTTOM, 5)

            constraintSet.clear(binding.dividerLine.id, ConstraintSet.TOP)
            constraintSet.connect(binding.dividerLine.id, ConstraintSet.TOP,
                when (binding.instantaneousLabel.visibility == View.GONE) {
                    true -> binding.peakLabel.id
                    else -> binding.durationLabel.id
                }
                , ConstraintSet.BOTTOM, 5)
            constraintSet.applyTo(binding.contentLayout)
        } else {

            constraintSet.clear(binding.appNameLabel.id, ConstraintSet.TOP)
            constraintSet.clear(binding.appNameLabel.id, ConstraintSet.BOTTOM)
            // 0 here is ConstraintSet.PARENT_ID, so the bottom is tied to the content layout
            // itself.
            constraintSet.connect(binding.appNameLabel.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 5)

            constraintSet.clear(binding.dateLabel.id, ConstraintSet.TOP)
            constraintSet.clear(binding.dateLabel.id, ConstraintSet.BOTTOM)
            constraintSet.connect(binding.dateLabel.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 5)

            constraintSet.clear(binding.locationLabel.id, ConstraintSet.TOP)
            constraintSet.clear(binding.locationLabel.id, ConstraintSet.BOTTOM)
            constraintSet.connect(binding.locationLabel.id, ConstraintSet.BOTTOM, binding.dateLabel.id, ConstraintSet.TOP, 0)

            constraintSet.applyTo(binding.contentLayout)
        }
    }

    /**
     * Shows or hides every camera control together, regardless of what the opened camera supports.
     */
    private fun setControlsVisible( visible: Boolean) {
        fragmentBinding.apply {

            cameraModeTab.visibility = when (visible) {
                true -> View.VISIBLE
                else -> View.GONE
            }

            ratioButton.visibility = when (visible) {
                true -> View.VISIBLE
                else -> View.GONE
            }

            flashButton.visibility = when (visible) {
                true -> View.VISIBLE
                else -> View.GONE
            }

            cameraFacingButton.visibility = when (visible) {
                true -> View.VISIBLE
                else -> View.GONE
            }

            overlaysButton.visibility = when (visible) {
                true -> View.VISIBLE
                else -> View.GONE
            }

            filtersButton.visibility = when (visible) {
                true -> View.VISIBLE
                else -> View.GONE
            }

            // As in initUI, the location button stays hidden while location is allowed.
            autoLocationButton.visibility = when (visible && !(activity as MainActivity).hasLocationPermission()) {
                true -> View.VISIBLE
                else -> View.GONE
            }
        }
    }
    /**
     * Clones the container's current constraints so only the camera view's width:height ratio
     * changes; the strings are in W:H form, e.g. "9:16" for the tall preview.
     */
    private fun applyAspectRatioLayout(ratio: AspectRatio) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(fragmentBinding.container)

        val cameraViewId = fragmentBinding.cameraView.id

        when (ratio) {
            AspectRatio.k1x1 -> constraintSet.setDimensionRatio(cameraViewId, "1:1")
            AspectRatio.k3x4 -> constraintSet.setDimensionRatio(cameraViewId, "3:4")
            AspectRatio.k9x16 -> constraintSet.setDimensionRatio(cameraViewId, "9:16")
        }

        constraintSet.applyTo(fragmentBinding.container)
    }
    /**
     * Moves the arc from 0 to 100 over the same maximum duration that takePictureOrVideo passes to
     * the recording. With a 60-second setting the animation lasts 60000 ms, so the arc reads 50
     * after 30 seconds.
     */
    private fun startRecordingProgress() {
        fragmentBinding.recordingProgressSeekArc.visibility = View.VISIBLE

        val measureDurationOrdinal: Int = Prefs.getInt(
            getString(R.string.settingKeyCameraRecordingMaxDuration),
            MeasureDuration.Short.ordinal
        )
        val durationSeconds = MeasureDuration.values()[measureDurationOrdinal].seconds.toLong()

        val animator = ValueAnimator.ofInt(0, 100)
        animator.duration = durationSeconds * 1000
        animator.addUpdateListener {
            fragmentBinding.recordingProgressSeekArc.progress =
                it.animatedValue as Int
        }
        animator.start()

        recordingAnimator = animator
    }
    /**
     * Cancels the arc only while it is still running, then hides it whether or not the animation
     * had finished.
     */
    private fun stopRecordingProgress() {
        if (recordingAnimator?.isRunning == true) {
            recordingAnimator?.cancel()
        }
        fragmentBinding.recordingProgressSeekArc.visibility = View.GONE
    }
    /**
     * Shared by all fragments of the activity, which is how capture results and permission results
     * pass between this screen and others.
     */
    private val activityViewModel: ActivityViewModel by activityViewModels()

    /**
     * The binding must exist before initUI, and initUI must run before the observers because it
     * creates overlayBinding.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fragmentBinding = CameraFragmentBinding.inflate(inflater, container, false)

        initUI()

        observeViewModel()
        observeOverlayPreferences()
        observeSplMeter()

        // The value returned by the activity's requestCameraPermission decides whether the service
        // starts recording here.
        val hasCameraAccess = (activity as MainActivity).requestCameraPermission()
        if (hasCameraAccess ) {
            (activity as MainActivity).getService()?.startRecording()
        }

        return fragmentBinding.root
    }

}
