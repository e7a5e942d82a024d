/*
 * Plays back the recorded video held in the activity-shared view model's cameraVideoResult and
 * lets the user share it or save it to the gallery. onCreateView inflates the binding and runs
 * initUI, which wires the player, the pulsing share button, the toolbar and the options menu;
 * onDestroyView cancels the pulse. Sharing goes through a FileProvider URI and bumps a share
 * counter in Prefs, which navigateBack reads to decide whether MainActivity shows a rating prompt.
 * Share and save both read the file from cameraVideoResult.
 */
package com.solvevia.decibel.ui.camera.preview

import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import app.databinding.PreviewVideoBinding
import com.pixplicity.easyprefs.library.Prefs
import settings.saveMedia
import app.calibration.ActivityViewModel
import java.io.File

class VideoPreviewFragment : Fragment() {

    private lateinit var binding: PreviewVideoBinding

    // The share button's pulse, cancelled with the view
    private var scaleAnimator: ValueAnimator? = null
    /**
     * activityViewModels scopes this to the host activity, so the capture result stored by another
     * screen of that activity is read here.
     */
    private val activityViewModel: ActivityViewModel by activityViewModels()

    private fun initUI() {
        binding.shareButton.setOnClickListener { shareVideo() }

        val capturedVideoView = binding.capturedVideoView
        // Without a capture result there is nothing to play; the toast below says so.
        activityViewModel.cameraVideoResult?.let { capturedVideoView.setVideoURI(Uri.fromFile(it.file)) }
        // Playback is started once below; tapping the view only restarts it when it is not already
        // playing.
        binding.capturedVideoView.setOnClickListener {
            if (!capturedVideoView.isPlaying) {
                capturedVideoView.start()
            }
        }

        // Match the view's aspect ratio to the recorded video
        capturedVideoView.setOnPreparedListener { mediaPlayer ->
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.containerLayout)
            // Cloning the layout first keeps every other constraint and changes only this view's
            // ratio, e.g. a 1920x1080 recording sets "1920:1080" so the view is not stretched.
            constraintSet.setDimensionRatio(
                capturedVideoView.id,
                "${mediaPlayer.videoWidth}:${mediaPlayer.videoHeight}"
            )
            constraintSet.applyTo(binding.containerLayout)
        }

        capturedVideoView.start()

        val animationDuration = 500L
        val scaleValues = floatArrayOf(1.0f, 1.1f) // Initial and target scales

        // The value runs from 1.0 to 1.1 and back, 500 ms each way, with no end; only the cancel
        // in onDestroyView stops it, through the field set below.
        val scaleAnimator = ValueAnimator.ofFloat(*scaleValues).apply {
            duration = animationDuration
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE

            addUpdateListener { animator ->
                val animatedValue = animator.animatedValue as Float
                binding.shareButton.scaleX = animatedValue
                binding.shareButton.scaleY = animatedValue
            }
        }

        this.scaleAnimator = scaleAnimator
        scaleAnimator.start()
        binding.titleToolbar.setNavigationOnClickListener { navigateBack() }
        // This makes onCreateOptionsMenu inflate the save action, which appears in the toolbar
        // once it is set as the support action bar.
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).setSupportActionBar(binding.titleToolbar)

        if (activityViewModel.cameraVideoResult == null) {
            Toast.makeText(
                requireContext(),
                "Capture error, please try again!",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun navigateBack() {
        // The counter is raised once per share in startShareIntent, so the rating prompt appears
        // only after two or more shares, e.g. a stored 2 passes and 1 does not.
        val share =
            Prefs.getInt(getString(R.string.settingNumShareMedia), 0)
        if (share > 1) {
            (activity as MainActivity).showRatingPrompt()
        }
        findNavController().navigateUp()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = PreviewVideoBinding.inflate(inflater, container, false)
        initUI()
        // Set click listeners...
        binding.titleToolbar.setNavigationOnClickListener { navigateBack() }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        scaleAnimator?.cancel()
    }

    private fun shareVideo() {
        startShareIntent(activityViewModel.cameraVideoResult!!.file)
        Firebase.analytics.logEvent("select_item") {
            param("screen_name", "VideoPreviewFragment")
            param("item_name", "share_video")
        }
    }

    private fun showSaveDialog() {
        val message = String.format(
            "%s",
            resources.getString(R.string.ids_save_to_gallery_asking)
        )
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(message)
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ -> }
            .setPositiveButton(resources.getString(R.string.ids_save)) { _, _ ->
                binding.titleToolbar.menu.findItem(R.id.action_save_to_gallery).setVisible(false)
                requireContext().saveMedia(
                    1,
                    activityViewModel.cameraVideoResult!!.file.absolutePath,
                    "decibelx"
                )
                Firebase.analytics.logEvent("select_item") {
                    param("screen_name", "VideoPreviewFragment")
                    param("item_name", "save_video_to_gallery")
                }
            }
            .show()
    }

    private fun startShareIntent(pictureFile: File) {
        // Read then write adds one to the stored count; with no value yet the default 0 becomes 1.
        Prefs.getInt(getString(R.string.settingNumShareMedia), 0)
            .let {
                Prefs.putInt(getString(R.string.settingNumShareMedia), it + 1)
            }
        // Use a FileProvider to share the video
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "video/*"

        // The authority must equal packageName plus ".provider" as declared for the app's
        // FileProvider; getUriForFile throws IllegalArgumentException for a file outside its
        // configured paths.
        val uri = FileProvider.getUriForFile(
            requireContext(),
            requireContext().packageName + ".provider",
            pictureFile
        )
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        // The receiving app gets read access to the content URI only through this flag, since it
        // cannot open the file path itself.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(shareIntent)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_camera_preview_appbar, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The save action is consumed here; any other item, such as a system one, is left to the
        // Fragment default.
        var ret = true
        when (item.itemId) {
            R.id.action_save_to_gallery -> showSaveDialog()
            else -> {
                ret = super.onOptionsItemSelected(item)
            }
        }
        return ret
    }
}
