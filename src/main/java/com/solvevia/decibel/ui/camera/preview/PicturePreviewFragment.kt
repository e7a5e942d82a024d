/*
 * Shows a freshly taken picture held in the activity-scoped view model and lets the user share it
 * or save it to the gallery. onCreateView inflates the binding and runs initUI, which hides the
 * share controls, starts the share button's pulse, decodes a bitmap for display and then writes
 * the raw picture to a temp file in the background. When the write finishes, onPreviewWritten
 * shows the share button and the save menu item. The share and save handlers both read tempFile,
 * and onDestroyView deletes that file and stops the animation. Each share adds to a counter in
 * Prefs, and navigateBack reads that counter when the user leaves the screen.
 */
package com.solvevia.decibel.ui.camera.preview

import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import app.calibration.ActivityViewModel
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.CameraUtils
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import app.databinding.PreviewPictureBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import androidx.navigation.fragment.findNavController
import com.pixplicity.easyprefs.library.Prefs
import settings.saveMedia
import java.io.File

class PicturePreviewFragment : Fragment() {
    // view model shared with the hosting activity
    private val viewModelLazy: Lazy<ActivityViewModel> = createViewModelLazy(
        ActivityViewModel::class,
        { requireActivity().viewModelStore },
        factoryProducer = { requireActivity().defaultViewModelProviderFactory }
    )

    private val activityViewModel get() = viewModelLazy.value

    /**
     * This field is assigned in captureAndWritePreview before the asynchronous write completes, so
     * every reader also checks exists(). It stays null when the view model holds no camera result.
     */
    private var tempFile: File? = null

    private lateinit var binding: PreviewPictureBinding

    // The share button's pulse, cancelled with the view
    private var animator: ValueAnimator? = null

    private fun initUI() {
        binding.shareButton.visibility = View.GONE

        // menu item
        val resources = binding.titleToolbar.menu
        val item = resources.findItem(R.id.action_save_to_gallery)
        // The menu is inflated later, on the first options-menu pass, so the item may be absent.
        item?.isVisible = false

        binding.shareButton.setOnClickListener { onShareClicked(it) }

        // The scale runs from 1.0 to 1.1 over 500 ms and back again, repeating until onDestroyView
        // cancels it. It starts while the button is still GONE, so the pulse only shows once the
        // file has been written.
        val animator = ValueAnimator.ofFloat(1f, 1.1f)
        animator.duration = 500
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.REVERSE
        animator.addUpdateListener { pulseShareButton(it) }
        this.animator = animator
        animator.start()

        setHasOptionsMenu(true)
        (activity as AppCompatActivity?)!!.setSupportActionBar(binding.titleToolbar)
        // navigate back when navigation up icon is clicked; set after setSupportActionBar, which
        // replaces the toolbar's navigation listener
        binding.titleToolbar.setNavigationOnClickListener { onNavigationClicked(it) }

        // With no camera result there is nothing to show or write, so the method returns early and
        // the share button and save item stay hidden.
        val listener = activityViewModel.cameraListener
        if (listener == null) {
            Toast.makeText(requireContext(), "Capture error, please try again!", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            // This asks for a bitmap bounded by 2000 by 2000 pixels, which arrives through the
            // callback into showBitmap.
            listener.toBitmap(2000, 2000) { showBitmap(it) }
        } catch (e: UnsupportedOperationException) {
            // A solid green fill stands in for the image when this format cannot be decoded for
            // display. The file is still written afterwards, so sharing and saving keep working.
            binding.capturedImageView.setImageDrawable(ColorDrawable(Color.GREEN))
            Toast.makeText(requireContext(), "Can't preview this format: " + listener.format, Toast.LENGTH_LONG).show()
        }

        captureAndWritePreview()
    }

    private fun pulseShareButton(it: ValueAnimator) {
        val value = it.animatedValue
        // animatedValue is typed as Any, and ofFloat makes it a Float.
        val valueFloat: Float = (value as Float?)!!
        binding.shareButton.scaleX = valueFloat
        binding.shareButton.scaleY = valueFloat
    }

    private fun onNavigationClicked(v: View?) {
        navigateBack()
    }

    private fun showBitmap(bitmap: Bitmap?) {
        binding.capturedImageView.setImageBitmap(bitmap)
    }

    private fun onShareClicked(v: View?) {
        shareTempFile()
    }

    private fun shareTempFile() {
        if (tempFile != null && tempFile!!.exists()) {
            val file = tempFile!!
            launchShareIntent(file)

            val firebaseAnalytics = Firebase.analytics
            val params = ParametersBuilder()
            params.param("screen_name", "PicturePreviewFragment")
            params.param("item_name", "share")
            firebaseAnalytics.logEvent("select_item", params.bundle)
        }
    }

    private fun navigateBack() {
        // The value read here is the share counter that launchShareIntent increments. Because of
        // the > 1 test, the rating prompt appears only after two or more shares: for example,
        // after the second share the count is 2, so leaving the screen shows the prompt.
        val appOpenCount = Prefs.getInt(getString(R.string.settingNumShareMedia), 0)
        if (appOpenCount > 1) {
            (activity as MainActivity).showRatingPrompt()
        }

        // pop back stack
        findNavController().navigateUp()
    }

    private fun onSaveCancelled(dialog: DialogInterface?, which: Int) {
        // empty
    }

    private fun saveToGallery(dialog: DialogInterface?, which: Int) {
        // Only a file that already exists on disk can be saved. The save item is hidden first, so
        // the same preview cannot be saved twice from this view.
        if (tempFile != null && tempFile!!.exists()) {
            // menu item
            val resources = binding.titleToolbar.menu
            val item = resources.findItem(R.id.action_save_to_gallery)
            item?.isVisible = false

            val file = tempFile!!
            requireContext().saveMedia(
                0,
                file.absolutePath,
                "decibelx"
            )

            val firebaseAnalytics = Firebase.analytics
            val params = ParametersBuilder()
            params.param("screen_name", "PicturePreviewFragment")
            params.param("item_name", "save_picture_to_gallery")
            firebaseAnalytics.logEvent("select_item", params.bundle)
        } else {
            // This is reached when no preview file was created or it has been removed.
            Toast.makeText(requireContext(), getString(R.string.ids_error), Toast.LENGTH_SHORT).show()
        }
    }

    private  fun showSaveDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(String.format("%s", resources.getString(R.string.ids_save_to_gallery_asking)))
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { dialog, which -> onSaveCancelled(dialog, which) }
            .setPositiveButton(resources.getString(R.string.ids_save)) { dialog, which -> saveToGallery(dialog, which) }
            .show()
    }

    private fun captureAndWritePreview() {
        val listener = activityViewModel.cameraListener ?: return

        // Only JPEG and DNG map to a file extension, and any other format throws.
        val extension = when (listener.format) {
            PictureFormat.JPEG -> "jpg"
            PictureFormat.DNG -> "dng"
            else -> throw RuntimeException("Unknown format.")
        }
        // The file name is fixed, so each capture overwrites the previous preview that has the
        // same extension.
        val file = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath, "decibelx_preview_picture.$extension")
        tempFile = file

        // The callback gets the written file, or null when writing failed, and onPreviewWritten
        // handles both cases.
        CameraUtils.writeToFile(listener.data, file) { onPreviewWritten(it) }
    }

    private fun onPreviewWritten(file: File?) {
        // Checking the view guards the binding access below, because the callback can arrive after
        // onDestroyView.
        if (view == null) {
            // The screen was left while the file was written: onDestroyView has deleted the
            // preview already, so the late file is not kept either.
            file?.delete()
            return
        }
        if (file != null) {
            tempFile = file
            binding.shareButton.visibility = View.VISIBLE

            // menu item
            val resources = binding.titleToolbar.menu
            val item = resources.findItem(R.id.action_save_to_gallery)
            item?.isVisible = true
        } else {
            // When the write fails, the share button stays hidden and the save item keeps the
            // hidden state initUI gave it, so neither action can reach a missing file.
            binding.shareButton.visibility = View.GONE
            Toast.makeText(requireContext(), "Error while writing file.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun deleteTempFile() {
        if (tempFile != null && tempFile!!.exists()) {
            tempFile!!.delete()
        }
    }

    private fun launchShareIntent(file: File) {
        // increase the number of times the app has shared media
        val appOpenCount = Prefs.getInt(getString(R.string.settingNumShareMedia), 0)
        // This incremented count is what navigateBack compares against 1.
        Prefs.putInt(getString(R.string.settingNumShareMedia), appOpenCount + 1)

        // share the picture
        val builder = Intent(Intent.ACTION_SEND)
        builder.type = "image/*"

        builder.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(
                requireContext(),
                requireContext().packageName + ".provider",
                file
            )
        )
        builder.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(builder)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_camera_preview_appbar, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PreviewPictureBinding.inflate(inflater, container, false)

        initUI()

        return binding.root
    }

    override fun onDestroyView() {
        // The preview is deleted before the view goes away. A write that finishes later is deleted
        // in onPreviewWritten, so no preview file outlives the screen.
        deleteTempFile()
        animator?.cancel()
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            // Saving always goes through a confirmation dialog, whose positive button calls
            // saveToGallery and whose negative button does nothing.
            R.id.action_save_to_gallery -> {
                showSaveDialog()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
