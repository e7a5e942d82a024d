/*
 * Shows one stored recording and lets the user edit its name, location, device and notes, play its
 * audio, delete it, and export it as a zipped text table, a zipped HTML report or the bare audio
 * file. onCreateView gets the recording as LiveData from the activity's service repository, and
 * its observer fills every view, loads the serialized readings into the histogram and prepares a
 * MediaPlayer when the audio file exists. A shared TextWatcher and the isLoading and
 * hasUnsavedChanges flags decide when the save action appears and whether leaving asks to save.
 * Playback progress is a main-thread Handler loop run by updatePlayButton, updateProgress and
 * releasePlayer. Save, delete and every export read the current LiveData value, so they skip their
 * recording-specific work until the observer has received a recording.
 */
package com.solvevia.decibel.ui.data.recording_detail

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import args.RecordingDetailFragmentArgs
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import app.audio.ResponseTimeReading
import com.pixplicity.easyprefs.library.Prefs
import com.solvevia.base.utilities.RawResourceReader
import com.solvevia.base.utilities.stringLiveData
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import data.recording.Recording
import app.databinding.RecordingDetailBinding
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.NavHostFragment
import settings.ViewDetail
import settings.captureBitmap
import settings.encodeBitmapToBase64
import settings.encodeResourceToBase64
import settings.formatDuration
import settings.formatTimeText
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.text.DateFormat
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Mutable state is the binding, the player, the loaded duration and two edit flags; the binding is
 * assigned in onCreateView and every other method reads it, so none of them may run before the
 * view exists.
 */
class RecordingDetailFragment : Fragment() {

    private lateinit var binding: RecordingDetailBinding

    /**
     * Built lazily by NavArgsLazy from the Arguments supplier below, so the recordingId argument
     * is read on first access in onCreateView, and a fragment without arguments throws
     * IllegalStateException at that point.
     */
    private val recordingArgs: RecordingDetailFragmentArgs by NavArgsLazy(
        RecordingDetailFragmentArgs::class, Arguments(this)
    )
    /**
     * Stays null when the activity's service or repository is unavailable; the screen then keeps
     * its "--" placeholders and save, delete and the exports find no value to act on.
     */
    private var recording: LiveData<Recording>? = null

    // Media player
    private var mediaPlayer: MediaPlayer? = null

    // Media player updater
    private var durationMs = 0
    /**
     * Bound to the main looper so that the posted progress ticks run on the UI thread and may
     * touch views.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared Runnable instance, so that handler.removeCallbacks can cancel exactly the pending
     * tick; updateProgress reposts it, which turns it into a loop that runs until removed.
     */
    private val progressUpdater = Runnable {
        updateProgress()
    }

    // Unsaved changes
    private var isLoading = true
    /**
     * isLoading holds the save action hidden until the first recording arrives, and saveRecording
     * sets it back to true; hasUnsavedChanges is set by the watcher and the location observer and
     * decides whether leaving shows the save dialog.
     */
    private var hasUnsavedChanges = false

    /**
     * Supplies the export and save actions to the toolbar; the save action's visibility is
     * switched later by the text watcher and onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_recording_detail_appbar, menu)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment manager adds the returned root itself.
        binding = RecordingDetailBinding.inflate(inflater, container, false)

        // Observe recording object
        val recordingRepo = (activity as MainActivity).getService()?.repository
        // The cast throws ClassCastException under any other host activity; a null service or
        // repository leaves recording null via the safe calls.
        recording = recordingRepo?.getRecordingById((recordingArgs.recordingId))?.asLiveData()

        // Placeholders shown until the observer delivers a recording.
        binding.headerText.text = "--"
        binding.elapsedText.text = "--"

        // Change monitor
        val resultTextWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The observer's own setText calls land here too, so loading marks the screen as
                // changed; the observer clears the flag again afterwards.
                hasUnsavedChanges = true

                // The toolbar builds its menu a frame after the view; an edit before that shows no
                // save action.
                if (!isLoading) {
                    // findItem is called through a safe call because the menu may not hold the
                    // save item yet.
                    binding.titleToolbar.menu.findItem(R.id.action_save)?.isVisible = true
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        }

        // One watcher serves all four fields, so an edit in any of them counts as a change.
        binding.nameEditText.addTextChangedListener(resultTextWatcher)
        binding.locationEditText.addTextChangedListener(resultTextWatcher)
        binding.deviceEditText.addTextChangedListener(resultTextWatcher)
        binding.notesEditText.addTextChangedListener(resultTextWatcher)

        // Use last location
        binding.playButton.setOnClickListener(View.OnClickListener {
            showLastLocation()
        })

        // Play button
        binding.shareButton.setOnClickListener(View.OnClickListener {
            togglePlayback()
        })

        binding.saveButton.setOnClickListener(View.OnClickListener {
            confirmDeleteRecording()
        })

        // The histogram shows readings in preview mode on this screen.
        binding.histogramView.displayMode = ViewDetail.Preview

        // With no player yet this call changes nothing; the same method later starts and stops the
        // progress loop.
        updatePlayButton()

        // Load recording
        recording?.observe(viewLifecycleOwner) { rec ->
            if (rec != null) {
                // Each delivery refills every field, overwriting any edits that have not been
                // saved.
                binding.titleToolbar.title = rec.name
                binding.nameEditText.setText(rec.name)

                // Seek bar
                durationMs = (rec.duration?.toInt() ?: 0) * 1000
                binding.averageLabel.text = rec.duration?.let { formatDuration(it) }

                // Info
                val dateTime = rec.date
                // Without a date the info line is cleared rather than left with an earlier value.
                if (dateTime != null) {
                    val timeInstance: DateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM)
                    val dateInstance: DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)

                    // Time comes first and date second, both in the device locale's medium style,
                    // joined by a comma.
                    binding.infoText.text = String.format("%s, %s", timeInstance.format(dateTime), dateInstance.format(dateTime))
                } else {
                    binding.infoText.text = null
                }

                // Location
                binding.locationEditText.setText(rec.location)

                // Device
                binding.deviceEditText.setText(rec.device)

                // Notes
                binding.notesEditText.setText(rec.notes)

                // Spl meter
                binding.maxLabel.text = resources.getStringArray(R.array.freq_weighting_names)[rec.frequencyWeighting]
                // The stored integer settings index the resource arrays directly, so an index
                // outside an array throws ArrayIndexOutOfBoundsException here.
                binding.channelsText.text = resources.getStringArray(R.array.response_time_names)[rec.responseTime]

                // Formatted to one decimal in the default locale, so a calibration of 3.46 shows
                // as "3.5 dB".
                binding.levelText.text = String.format("%.1f dB", rec.calibration)

                // Dosimeter
                binding.formatText.text = resources.getStringArray(R.array.dosimeter_standard_names)[rec.dosimeterStandard]
                binding.removeLabel.text = resources.getStringArray(R.array.dosimeter_threshold_names)[rec.dosimeterThreshold]
                binding.minLabel.text = resources.getStringArray(R.array.dosimeter_doubling_rate_names)[rec.dosimeterExchangeRate]

                // Must follow the setText calls above: they fire the watcher, which sets
                // hasUnsavedChanges, so clearing both flags earlier would leave a freshly loaded
                // screen marked as changed.
                isLoading = false
                hasUnsavedChanges = false

                // Load histogram
                val histoFile = File(rec.histogramFilePath!!)
                // The !! on histogramFilePath throws NullPointerException for a recording without
                // a path, before the existence check is reached.
                if (histoFile.exists()) {
                    try {
                        // The file holds one serialized ArrayList; the as? cast gives null for any
                        // other type and leaves the histogram empty, while element types are not
                        // checked because of erasure.
                        ObjectInputStream(FileInputStream(File(rec.histogramFilePath!!))).use { inputStream ->
                            val histoData = inputStream.readObject() as? ArrayList<ResponseTimeReading>

                            if (null != histoData) {
                                binding.histogramView.setData(histoData.toList())
                            }
                        }
                    } catch (e: Exception) {
                        // Every exception is caught here; only ClassNotFoundException and
                        // IOException get a printed stack trace, and either way the screen
                        // continues without histogram data.
                        if (e is ClassNotFoundException || e is IOException) {
                            e.printStackTrace()
                        }
                    }
                }

                // Load audio file if exists
                val audioFile = File(rec.waveFilePath!!)
                if (audioFile.exists()) {
                    // Runs on every delivery; preparePlayer releases any earlier player before
                    // making a new one.
                    preparePlayer(rec.waveFilePath!!)

                    binding.shareButton.isClickable = true
                    binding.shareButton.setImageResource(R.drawable.ic_play)

                    // Replaces the earlier listener with the same toggle action, now that the
                    // audio is known to exist.
                    binding.shareButton.setOnClickListener(View.OnClickListener {
                        // Toggle playback
                        togglePlayback()
                    })
                } else {
                    // Set after any listener assignment on purpose, since assigning a click
                    // listener makes a view clickable again.
                    binding.shareButton.isClickable = false
                    binding.shareButton.setImageResource(R.drawable.ic_disable)
                }

                // The listener is reinstalled on each delivery and captures nothing from rec, so
                // every copy behaves the same.
                binding.playbackSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        if (fromUser) {
                            // Maps the bar fraction onto durationMs: progress 500 of max 1000 with
                            // durationMs 12000 gives 6000 ms.
                            val pos = (seekBar.progress.toFloat() / seekBar.max.toFloat()) * durationMs
                            mediaPlayer?.seekTo(pos.toInt())
                            // formatDuration takes seconds, so 6000 ms is passed as 6.0.
                            binding.headerText.text = formatDuration(pos / 1000.0f)
                        }
                    }

                    // Pausing and then calling updatePlayButton removes the pending tick, so the
                    // progress loop does not move the thumb during the drag.
                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                        // Pause playback
                        if (mediaPlayer?.isPlaying == true) {
                            mediaPlayer?.pause()
                        }

                        updatePlayButton()
                    }

                    // Uses the raw progress as milliseconds, which matches the max taken from the
                    // metadata duration in preparePlayer; playback stays paused until the user
                    // taps play.
                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        // Seek to position
                        mediaPlayer?.seekTo(seekBar.progress)
                    }
                })

                // Header
                binding.headerText.text = "--"
                binding.elapsedText.text = String.format("%s", rec.duration?.let { formatDuration(it) })

                // Statistics use one decimal; the dose values use "%%" to print a percent sign, so
                // 87.46 shows as "87.5 %".
                binding.durationText.text = String.format("%.1f dB", rec.avg)
                binding.locationText.text = String.format("%.1f dB", rec.min)
                binding.dateText.text = String.format("%.1f dB", rec.max)
                binding.bitDepthText.text = String.format("%.1f dB", rec.peak)
                binding.subtitleText.text = String.format("%.1f dB", rec.dosimeterTwa)
                binding.peakLabel.text = String.format("%.1f %%", rec.dosimeterDose)
                binding.sampleRateText.text = String.format("%.1f %%", rec.dosimeterProjectedDose)
            }
        }

        // Handle last location
        Prefs.getPreferences().stringLiveData(
            resources.getString(R.string.settingKeyLastLocationAddress), "")
            .observe(viewLifecycleOwner) { address ->
                if (null != address) {
                    // Update last location
                    binding.locationEditText.setText(address)
                    // Re-enables the button that showLastLocation dimmed, once the stored address
                    // emits; the setText above also fires the watcher.
                    binding.playButton.isEnabled = true
                    binding.playButton.alpha = 1.0f

                    // Set change
                    hasUnsavedChanges = true
                }
            }

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called; making
        // titleToolbar the action bar puts the menu into the toolbar that the watcher searches for
        // action_save.
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).setSupportActionBar(binding.titleToolbar)
        // The navigation icon goes through the unsaved-changes check instead of navigating up
        // directly.
        binding.titleToolbar.setNavigationOnClickListener { confirmDiscardChanges() }

        return binding.root
    }

    /**
     * Returns true for the two handled actions so the event counts as consumed; other items go to
     * the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_export -> {
                onExportClicked()

                true
            }

            R.id.action_save -> {
                // saveRecording leaves isLoading true, so later edits set hasUnsavedChanges but do
                // not bring the save action back until the observer's next delivery clears
                // isLoading.
                saveRecording()

                // Dismiss changes
                hasUnsavedChanges = false

                // Hidden because the edits are now stored; the watcher shows it again on the next
                // edit once isLoading is false.
                item.isVisible = false

                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()

        // Stops audio and the progress loop when the screen leaves the foreground; a new player
        // comes from the next observer delivery or a play tap.
        releasePlayer()
    }

    private fun onExportClicked() {
        showExportPopup()
    }

    // Show the export options below the export action
    private fun showExportPopup() {
        // The popup anchors to the toolbar action's view, found in the activity's view tree by the
        // menu item id.
        val anchor = requireActivity().findViewById<View>(R.id.action_export)
        val popupMenu = PopupMenu(requireContext(), anchor)
        popupMenu.menuInflater.inflate(R.menu.menu_recording_detail_export, popupMenu.menu)
        // Each export runs first and the analytics event is logged only after it returns; unknown
        // items return false so the popup leaves them unhandled.
        popupMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.action_export_csv -> {
                    exportCsv()
                    Firebase.analytics.logEvent("select_item") {
                        param("item_name", "recording_export_csv")
                    }
                    true
                }

                R.id.action_export_html -> {
                    exportHtml()
                    Firebase.analytics.logEvent("select_item") {
                        param("item_name", "recording_export_html")
                    }
                    true
                }

                R.id.action_export_wave -> {
                    exportWave()
                    Firebase.analytics.logEvent("select_item") {
                        param("item_name", "recording_export_wave")
                    }
                    true
                }

                else -> false
            }
        }
        popupMenu.show()
    }

    // Export complete report
    private fun exportHtml() {
        // Read report template
        val reportTemplate = RawResourceReader.readRawResource(requireContext(), R.raw.report_template)?: ""

        // A missing template resource reads as null, becomes an empty string and skips the whole
        // export with nothing shared.
        if(reportTemplate.length>0) {
            val recordingLiveData = recording?.value

            if (null != recordingLiveData) {

                // Placeholders are replaced one after another by literal, case-sensitive search;
                // the icon is inlined as base64 PNG text.
                var filteredTemplate =
                    reportTemplate.replace("IDS_ICON_VALUE@", requireContext().encodeResourceToBase64(
                        R.drawable.icon_decibelx,
                        Bitmap.CompressFormat.PNG
                    ), false)

                filteredTemplate =
                    filteredTemplate.replace(
                        "IDS_TITLE@",
                        String.format(
                            "%s %s",
                            getString(R.string.ids_app_name),
                            getString(R.string.ids_measurement_report)
                        ), false
                    )
                // The trailing @ keeps label tokens distinct from value tokens: "IDS_NAME@" is not
                // found inside "IDS_NAME_VALUE@", so the label pass leaves the value token intact.
                filteredTemplate = filteredTemplate.replace("IDS_NAME@", getString(R.string.ids_name), false)
                // Name, duration, location, device and notes use !!, so any of them being null
                // throws NullPointerException and aborts the report.
                filteredTemplate =
                    filteredTemplate.replace("IDS_NAME_VALUE@", recordingLiveData.name!!, false)
                filteredTemplate =
                    filteredTemplate.replace("IDS_DURATION@", getString(R.string.ids_duration), false)
                filteredTemplate =
                    filteredTemplate.replace(
                        "IDS_DURATION_VALUE@",
                        formatTimeText(
                            requireContext(),
                            recordingLiveData.duration!!
                        ), false
                    )
                filteredTemplate = filteredTemplate.replace("IDS_TIME@", getString(R.string.ids_time), false)
                // Date comes first and time second here, the reverse of the on-screen info line; a
                // null date makes the cast throw.
                filteredTemplate = filteredTemplate.replace(
                    "IDS_TIME_VALUE@",
                    DateFormat.getDateInstance(DateFormat.MEDIUM)
                        .format((recordingLiveData.date as Date)) + " " + DateFormat.getTimeInstance(
                        DateFormat.MEDIUM
                    ).format(
                        recordingLiveData.date
                    ), false
                )
                filteredTemplate = filteredTemplate.replace(
                    "IDS_LOCATION@",
                    getString(R.string.ids_location),
                    false
                )
                filteredTemplate = filteredTemplate.replace(
                    "IDS_LOCATION_VALUE@",
                    recordingLiveData.location!!,
                    false
                )
                filteredTemplate = filteredTemplate.replace(
                    "IDS_DEVICE@",
                    getString(R.string.ids_device),
                    false
                )
                filteredTemplate = filteredTemplate.replace(
                    "IDS_DEVICE_VALUE@",
                    recordingLiveData.device!!,
                    false
                )
                filteredTemplate = filteredTemplate.replace("IDS_NOTE@", getString(R.string.ids_notes), false)
                filteredTemplate = filteredTemplate.replace(
                    "IDS_NOTE_VALUE@",
                    recordingLiveData.notes!!,
                    false
                )
                filteredTemplate = filteredTemplate.replace(
                    "IDS_SPL_METER@",
                    getString(R.string.ids_sound_level_meter),
                    false
                )
                filteredTemplate = filteredTemplate.replace(
                    "IDS_FREQUENCY_WEIGHTING@",
                    getString(R.string.ids_frequency_weighting),
                    false
                )
                filteredTemplate = filteredTemplate.replace(
                    "IDS_FREQUENCY_WEIGHTING_VALUE@", resources.getStringArray(
                        R.array.freq_weighting_names
                    )[recordingLiveData.frequencyWeighting], false
                )
                filteredTemplate = filteredTemplate.replace(
                    "IDS_RESPONSE_TIME@",
                    getString(R.string.ids_response_time),
                    false
                )
                // The value is the response-time name and its description joined by a space, both
                // taken from arrays indexed by the same stored integer.
                filteredTemplate = filteredTemplate.replace("IDS_RESPONSE_TIME_VALUE@", String.format(
                    "%s %s",
                    resources.getStringArray(
                        R.array.response_time_names
                    )[recordingLiveData.responseTime],
                    resources.getStringArray(R.array.response_time_descriptions)[recordingLiveData.responseTime]
                ), false)
                filteredTemplate = filteredTemplate.replace(
                    "IDS_CALIBRATION@",
                    getString(R.string.ids_calibration),
                    false
                )
                filteredTemplate = filteredTemplate.replace("IDS_CALIBRATION_VALUE@", String.format(
                    "%.1f dB",
                    recordingLiveData.calibration
                ), false)

                // The four statistic labels are fixed English text rather than string resources.
                filteredTemplate = filteredTemplate.replace("IDS_AVERAGE@", "AVG", false)
                filteredTemplate = filteredTemplate.replace("IDS_AVERAGE_VALUE@", String.format("%.1f dB", recordingLiveData.avg), false)
                filteredTemplate = filteredTemplate.replace("IDS_MIN@", "MIN", false)
                filteredTemplate = filteredTemplate.replace("IDS_MIN_VALUE@", String.format("%.1f dB", recordingLiveData.min), false)
                filteredTemplate = filteredTemplate.replace("IDS_MAX@", "MAX", false)
                filteredTemplate = filteredTemplate.replace("IDS_MAX_VALUE@", String.format("%.1f dB", recordingLiveData.max), false)
                filteredTemplate = filteredTemplate.replace("IDS_PEAK@", "PEAK", false)
                filteredTemplate = filteredTemplate.replace("IDS_PEAK_VALUE@", String.format("%.1f dB", recordingLiveData.peak), false)

                filteredTemplate = filteredTemplate.replace(
                    "IDS_DOSIMETER@",
                    getString(R.string.ids_dosimeter),
                    false
                )
                filteredTemplate = filteredTemplate.replace(
                    "IDS_STANDARD@",
                    getString(R.string.ids_standard),
                    false
                )
                filteredTemplate = filteredTemplate.replace("IDS_STANDARD_VALUE@", resources.getStringArray(R.array.dosimeter_standard_names)[recordingLiveData.dosimeterStandard], false)
                filteredTemplate = filteredTemplate.replace("IDS_EXCHANGE_RATE@", getString(R.string.ids_doubling_rate), false)
                filteredTemplate = filteredTemplate.replace("IDS_EXCHANGE_RATE_VALUE@", resources.getStringArray(R.array.dosimeter_doubling_rate_names)[recordingLiveData.dosimeterExchangeRate], false)
                filteredTemplate = filteredTemplate.replace("IDS_THRESHOLD@", getString(R.string.ids_threshold), false)
                filteredTemplate = filteredTemplate.replace("IDS_THRESHOLD_VALUE@", resources.getStringArray(R.array.dosimeter_threshold_names)[recordingLiveData.dosimeterThreshold], false)
                filteredTemplate = filteredTemplate.replace("IDS_TWA@", getString(R.string.ids_twa_time_weighted_average), false)
                filteredTemplate = filteredTemplate.replace("IDS_TWA_VALUE@", String.format("%.1f dB", recordingLiveData.dosimeterTwa), false)
                filteredTemplate = filteredTemplate.replace("IDS_DOSE@", getString(R.string.ids_dose), false)
                filteredTemplate = filteredTemplate.replace("IDS_DOSE_VALUE@", String.format("%.1f %%", recordingLiveData.dosimeterDose), false)
                filteredTemplate = filteredTemplate.replace("IDS_PROJECTED_DOSE@", getString(R.string.ids_projected_dose), false)
                filteredTemplate = filteredTemplate.replace("IDS_PROJECTED_DOSE_VALUE@", String.format("%.1f %%", recordingLiveData.dosimeterProjectedDose), false)

                // Append graph
                filteredTemplate = filteredTemplate.replace("IDS_GRAPH@", getString(R.string.ids_graph), false)
                val view = binding.histogramView
                // Captures the histogram as it is currently drawn, so the report graph matches the
                // screen; a null capture inserts an empty image string.
                val captureView = view.captureBitmap()
                val base64 = captureView?.encodeBitmapToBase64(Bitmap.CompressFormat.PNG) ?: ""

                // Insert to template
                filteredTemplate = filteredTemplate.replace("IDS_GRAPH_VALUE@", base64, false)

                // Write to zip file
                val reportFile =
                    writeZipFile("DecibelXReportHtml.zip", "DecibelXReport.html", filteredTemplate)

                // Share zip file
                shareFile(reportFile)
            }
        }
    }

    // Export data as text
    private fun exportCsv() {
        // Built by appending strings; with no recording the empty text is still zipped and shared.
        var fileContent = ""

        val recordingLiveData = recording?.value

        if (null != recordingLiveData) {
            // The date cast throws when the recording has no date.
            val recordedDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(
                (recordingLiveData.date as Date))
            val recordedTime = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(
                recordingLiveData.date)

            fileContent += String.format("Recorded date: %s, %s\n", recordedDate, recordedTime)

            val exportedDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(
                Date()
            )
            val exportedTime = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(
                Date()
            )

            fileContent += String.format("Export date: %s, %s\n", exportedDate, exportedTime)

            // The label is "dB-" followed by the weighting array entry, and it is reused on every
            // statistic line and the column header.
            val weightingLabel = String.format("dB-%s", resources.getStringArray(R.array.freq_weighting_names)[recordingLiveData.frequencyWeighting])
            fileContent += String.format("Min (%s): %.1f\n", weightingLabel, recordingLiveData.min)
            fileContent += String.format("Max (%s): %.1f\n", weightingLabel, recordingLiveData.max)
            fileContent += String.format("Peak (%s): %.1f\n", weightingLabel, recordingLiveData.peak)
            fileContent += String.format("Avg (%s): %.1f\n", weightingLabel, recordingLiveData.avg)
            fileContent += String.format("TWA (%s): %.1f\n", weightingLabel, recordingLiveData.dosimeterTwa)
            // The blank line separates the summary lines from the two-column table that follows.
            fileContent += String.format("Dose (%s): %.1f\n\n", weightingLabel, recordingLiveData.dosimeterDose)

            fileContent += String.format(
                "Leq (%s),%s (%s)\n",
                weightingLabel,
                getString(R.string.ids_response_time),
                getString(R.string.ids_seconds)
            )

            // Write file content
            val histoFile = File(recordingLiveData.histogramFilePath!!)
            if (histoFile.exists()) {
                try {
                    // The file is re-read from disk rather than taken from the histogram view.
                    ObjectInputStream(FileInputStream(File(recordingLiveData.histogramFilePath))).use { inputStream ->
                        val histoData = inputStream.readObject()

                        // Each reading becomes one "decibels,responseTime" row at one decimal, so
                        // 63.04 and 0.125 give "63.0,0.1".
                        for (point in histoData as ArrayList<ResponseTimeReading>) {
                            fileContent += String.format("%.1f,%.1f\n", point.decibels, point.responseTime)
                        }
                    }
                } catch (e: Exception) {
                    // Unlike the on-screen loader, other exceptions, such as a ClassCastException
                    // from the cast above, are rethrown and leave through the menu click handler.
                    if (e is ClassNotFoundException || e is IOException) {
                        e.printStackTrace()
                    } else {
                        throw e
                    }
                }
            }
        }

        // Write to zip file
        val dataFile = writeZipFile("DecibelXData.zip", "DecibelXData.txt", fileContent)

        // Share zip file
        shareFile(dataFile)
    }

    // Write the content to a zip file
    private fun writeZipFile(zipFileName: String, fileName: String, fileContent: String): File {
        // The zip goes to the app's external Downloads directory under a fixed name, so each
        // export type keeps one file.
        val filePath = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?.absolutePath + File.separator + zipFileName

        val zipFile = File(filePath)
        // Deletes any earlier zip of the same name first, so each export replaces it.
        if (zipFile.exists()) {
            zipFile.delete()
        }

        // An indefinite snackbar stays until the dismiss below, after the synchronous write
        // returns.
        val snackbar: Snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content),
            getString(R.string.ids_waiting___),
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar.show()

        // One entry named fileName holds the whole content, encoded by toByteArray as UTF-8.
        val out = ZipOutputStream(FileOutputStream(zipFile))
        out.putNextEntry(ZipEntry(fileName))
        out.use {
            out.write(fileContent.toByteArray())
            out.closeEntry()
            out.close()
        }

        snackbar.dismiss()

        return zipFile
    }

    // Share any file
    private fun shareFile(file: File) {
        // The wildcard MIME type lets any app that accepts ACTION_SEND offer itself for the zip.
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "*/*"
        // The authority is the package name plus ".provider", which has to match a FileProvider
        // declared for the app whose paths cover this file, or getUriForFile throws.
        intent.putExtra(
            Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                requireContext(), requireContext().packageName + ".provider", file
            )
        )

        // Lets the receiving app read the content URI without any storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // Started without a chooser; with no app to handle the intent, startActivity throws
        // ActivityNotFoundException.
        startActivity(intent)
    }

    // Export recording
    private fun exportWave() {
        // Does nothing when there is no recording, no audio path or no file on disk; the audio is
        // shared as is, without zipping.
        val recordingLiveData = recording?.value

        if (null != recordingLiveData) {
            val recordingPath = recordingLiveData.waveFilePath
            if (null != recordingPath) {
                val file = File(recordingPath)
                if (file.exists()) {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "audio/*"
                    intent.putExtra(
                        Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                            requireContext(), requireContext().packageName + ".provider", file
                        )
                    )

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    startActivity(intent)
                }
            }
        }
    }

    // Leave current screen
    private fun confirmDiscardChanges() {
        // "No" leaves and drops the edits, "Save" stores them first; the flag is cleared after
        // each load and after a save from the toolbar.
        if(hasUnsavedChanges) {
            // Show message box
            MaterialAlertDialogBuilder(requireContext()).setTitle(
                resources.getString(R.string.ids_save_recording)
            ).setMessage(
                String.format(
                    "%s",
                    resources.getString(R.string.ids_save_recording_desc)
                )
            )
                .setNegativeButton(
                    resources.getString(R.string.ids_no)
                ) { dialog, which ->
                    // Go back
                    NavHostFragment.findNavController(this).navigateUp()
                }
                .setPositiveButton(
                    resources.getString(R.string.ids_save)
                ) { dialog, which ->
                    saveRecording()

                    // Go back
                    NavHostFragment.findNavController(this).navigateUp()
                }.show()
        } else {
            // Go back
            NavHostFragment.findNavController(this).navigateUp()
        }
    }

    // Delete
    private fun confirmDeleteRecording() {
        // Ask to delete the recorded log
        MaterialAlertDialogBuilder(requireContext()).setMessage(
            String.format(
                "%s\n%s",
                resources.getString(R.string.ids_this_log_will_be_deleted),
                resources.getString(R.string.ids_are_you_sure)
            )
        )
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { dialog, which -> }
            .setPositiveButton(resources.getString(R.string.ids_delete)) { dialog, which ->
                // Remove item
                val recordingLiveData = recording?.value
                // Deletion goes through the activity's service; navigation up happens whether or
                // not a recording was there to delete.
                if (null != recordingLiveData) {
                    (activity as MainActivity).getService()?.deleteRecording(recordingLiveData)
                }

                // Go back
                NavHostFragment.findNavController(this).navigateUp()
            }.show()
    }

    // Save recording
    private fun saveRecording() {
        // Update recording
        isLoading = true
        // The edits are written into the LiveData's current object in place, so the value read
        // again below is that same changed object.
        val recordingLiveData = recording?.value

        if (null != recordingLiveData) {
            recordingLiveData.name = binding.nameEditText.text.toString()
            recordingLiveData.location = binding.locationEditText.text.toString()
            recordingLiveData.device = binding.deviceEditText.text.toString()
            recordingLiveData.notes = binding.notesEditText.text.toString()
        }

        // Update recording
        val savedRecording = recording?.value
        if (null != savedRecording) {
            (activity as MainActivity).getService()?.updateRecording(savedRecording)
        }

        Toast.makeText(requireContext(), R.string.ids_save_successfully, Toast.LENGTH_SHORT).show()
    }

    // Load location
    private fun showLastLocation() {
        // Dimmed and disabled until the stored address emits, at which point the preferences
        // observer in onCreateView re-enables it.
        binding.playButton.isEnabled = false
        binding.playButton.alpha = 0.3f

        // Update last location
        binding.locationEditText.setText(
            Prefs.getString(
                getString(R.string.settingKeyLastLocationAddress),
                ""
            )
        )

        // Request location
        (activity as MainActivity).requestLocationPermission()
    }

    // Play or pause the recording
    private fun togglePlayback() {
        // With a player it toggles pause and start; without one the tap only prepares a player, so
        // a second tap is what starts playback.
        if (null != mediaPlayer) {

            if (mediaPlayer?.isPlaying!!) mediaPlayer?.pause() else mediaPlayer?.start()

            updatePlayButton()
        } else {
            // Load the player
            val recordingLiveData = recording?.value
            if (null != recordingLiveData) {
                // The !! throws when the recording has no audio path.
                preparePlayer(recordingLiveData.waveFilePath!!)
            }
        }
    }

    // Update play button and progress updates
    private fun updatePlayButton() {
        // Playing schedules the first progress tick after 100 ms, and paused removes pending
        // ticks; with no player the button is left as it is.
        if (null != mediaPlayer) {
            if (mediaPlayer?.isPlaying!!) {
                handler.postDelayed(progressUpdater, 100)
                binding.shareButton.setImageResource(R.drawable.ic_pause)
            }
            else {
                handler.removeCallbacks(progressUpdater)
                binding.shareButton.setImageResource(R.drawable.ic_play)
            }
        }
    }

    // Load player
    private fun preparePlayer(audioPath: String) {
        // A player from an earlier load of the recording is let go before its replacement.
        mediaPlayer?.release()
        // A fresh player each time, since a released player cannot be reused.
        mediaPlayer = MediaPlayer()

        try {
            mediaPlayer?.setDataSource(audioPath)
            // Preparation runs asynchronously; the listeners set below fire later on this thread's
            // looper.
            mediaPlayer?.prepareAsync()
        } catch (_: Exception) {
            // A file that cannot be opened leaves no player; the next play tap tries again.
            mediaPlayer?.release()
            // With the player null, the safe calls below register no listeners.
            mediaPlayer = null
        }

        mediaPlayer?.setOnPreparedListener(MediaPlayer.OnPreparedListener {
            val mmr = MediaMetadataRetriever()
            mmr.setDataSource(audioPath)
            try {
                val duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                // The duration metadata is milliseconds as text, so "12750" makes the bar's max
                // 12750 and a progress value equal to a playback position in ms; a missing value
                // gives 0 and non-numeric text leaves max unchanged.
                binding.playbackSeekBar.max = (duration ?: "0").toInt()
            } catch (_: NumberFormatException) {
            }
            // Released in every case, because the exception handler above only catches
            // NumberFormatException.
            mmr.release()
        })

        mediaPlayer?.setOnCompletionListener {
            // Playing to the end releases the player and resets the bar and header; the next play
            // tap prepares again.
            releasePlayer()
        }
    }

    private fun updateProgress() {
        // The player's position in milliseconds goes straight into the bar, whose max holds the
        // file's duration in milliseconds.
        val pos = mediaPlayer?.currentPosition ?: 0
        binding.playbackSeekBar.progress = pos

        // Update header
        val progress = (binding.playbackSeekBar.progress.toFloat() / binding.playbackSeekBar.max.toFloat()) * durationMs

        // Scales the bar fraction by durationMs: progress 6375 of max 12750 with durationMs 12000
        // gives 6000 ms, shown as formatDuration(6.0).
        binding.headerText.text = formatDuration(progress / 1000.0f)

        // Reposting keeps the loop running every 200 ms until removeCallbacks in updatePlayButton
        // or releasePlayer stops it.
        handler.postDelayed(progressUpdater, 200)
    }

    // Release resources
    private fun releasePlayer() {
        // Cancelled before the release, so that no pending tick reads a released player.
        handler.removeCallbacks(progressUpdater)
        binding.playbackSeekBar.progress = 0
        binding.headerText.text = "0s"

        binding.shareButton.setImageResource(R.drawable.ic_play)
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /** Supplies the fragment arguments for [recordingArgs] */
    private class Arguments(
        private val fragment: Fragment
    ) : () -> Bundle {
        /**
         * Called by NavArgsLazy when recordingArgs is first read; a fragment created without
         * arguments fails here with IllegalStateException.
         */
        override operator fun invoke(): Bundle {
            return fragment.arguments
                ?: throw IllegalStateException("Fragment $fragment has null arguments")
        }
    }
}
