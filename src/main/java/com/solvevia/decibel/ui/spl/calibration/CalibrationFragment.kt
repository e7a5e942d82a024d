/*
 * Runs the calibration screen, where the user shapes a per-band gain curve, picks a band layout,
 * sets a microphone gain offset and watches a live level and spectrum. onCreateView inflates the
 * binding, initUI restores saved choices from Prefs and wires every control, and observeSplMeter
 * subscribes to the service's live data. A band layout change goes through a choice dialog, then a
 * confirm dialog, then applyCalibrationType, which persists the mode and the bands. The
 * one-third-octave mode and profile load/save check activityViewModel.premium, and profiles travel
 * through the system document picker back into onActivityResult. The nested touch listeners post
 * runnables on the main looper that call back into the fragment's gain steps while a button is
 * held.
 */
package com.solvevia.decibel.ui.spl.calibration

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment

import octave.OctaveBandTables
import app.audio.FFTFrameResults
import app.audio.ResponseTimeResults
import app.databinding.CalibrationBinding as FragmentCalibrationBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter

import com.pixplicity.easyprefs.library.Prefs

import settings.BandMode
import settings.WeightingCurve
import settings.parseFrequencyBands
import settings.resolveThemeAttribute
import settings.showPremiumRequiredDialog

import app.calibration.ActivityViewModel

/**
 * Fragment that reads and writes several Prefs keys and the frequency response view's band list.
 * Every handler goes through binding, so none of them may run before onCreateView has assigned it.
 */
class CalibrationFragment : Fragment() {

    /**
     * Assigned in onCreateView before initUI and observeSplMeter run; every other member reaches
     * the views through it.
     */
    private lateinit var binding: FragmentCalibrationBinding

    private val activityViewModel: ActivityViewModel by activityViewModels()

    /**
     * Request code for the open-document picker; onActivityResult matches on it to read a profile.
     */
    private val openDocumentRequestCode = 51
    /**
     * Derived from the open code so the two picker results always differ; onActivityResult matches
     * on it to write a profile.
     */
    private val createDocumentRequestCode = openDocumentRequestCode + 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToParent false because the fragment framework attaches the returned
        // root itself.
        binding = FragmentCalibrationBinding.inflate(inflater, container, false)

        // initUI must come first so the views are configured before live data starts arriving.
        initUI()
        observeSplMeter()

        return binding.root
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        //region Binding all for calibration layout
        binding.instantaneousValueText.setOnClickListener { revealSensitivityContainer() }

        // Saved ordinal of the weighting curve, which defaults to TypeA when unset; it indexes
        // straight into freq_weighting_names.
        val freqWeightingSelectedIndex: Int = Prefs.getInt(
            resources.getString(R.string.settingKeyFrequencyWeighting),
            WeightingCurve.TypeA.ordinal
        )
        // Builds the unit label from the name at the saved index inside "dB(%s)", so a name "A"
        // gives "dB(A)".
        binding.dBUnitText.text = String.format(
            "dB(%s)",
            resources.getStringArray(R.array.freq_weighting_names)[freqWeightingSelectedIndex]
        )

        binding.calibrationTypeButton.setOnClickListener { showCalibrationTypeDialog() }

        binding.calibPerOctaveButton.setOnClickListener { showBandPicker() }

        // hide grid axes for the FFT view in Calibration
        binding.fftView.setShowGridAxes(false)
        // The spectrum line takes the theme's graph axis colour, resolved from the current
        // context.
        binding.fftView.fftGLView.fftRenderer.lineColor =
            requireContext().resolveThemeAttribute(R.attr.myGraphAxisColor)
        binding.fftView.fftGLView.fftRenderer.showPeaks = false

        // subscribe to the callback for Frequency Response when selectedIndex updated
        binding.frequencyResponseView.
            setOnFrequencyBandSelectionChangedListener {
            // Keeps the band button text in step with whatever band the view reports as newly
            // selected.
            updateBandLabel(it)
        }

        // Init the data frequency response viewer in last calibration type saved in app preferences
        val calibrationType = Prefs.getInt(
            getString(R.string.settingKeyCalibrationType),
            BandMode.Linear.ordinal
        )
        // The saved Int is used as a BandMode ordinal and defaults to Linear; this also selects
        // the middle band, which refreshCalibrationLabels then reads.
        setFrequencyResponseType(BandMode.values()[calibrationType])
        // Must follow setFrequencyResponseType, because the labels and the FFT axis are built from
        // the bands that call just produced.
        refreshCalibrationLabels()

        // Touch listeners start and stop the 125 ms repeat while a button is held; the click
        // listeners below still give one step per tap.
        binding.minusButton.setOnTouchListener(DecrementTouchListener(125L, this))
        binding.plusButton.setOnTouchListener(IncrementTouchListener(125L, this))
        binding.minusButton.setOnClickListener { decreaseBandGain() }
        binding.plusButton.setOnClickListener { increaseBandGain() }

        // Anything other than a confirmed true, including a not-yet-loaded null, is treated as not
        // premium, so the buttons get a marker suffix.
        if (activityViewModel.premium.value != true) {
            binding.loadProfileButton.text = String.format(
                "%s \uD83D\uDD12",
                getString(R.string.ids_load_profile)
            )
            binding.saveProfileButton.text = String.format(
                "%s \uD83D\uDD12",
                getString(R.string.ids_save_profile)
            )
        } else {
            binding.loadProfileButton.text = String.format(
                "%s",
                getString(R.string.ids_load_profile)
            )
            binding.saveProfileButton.text = String.format(
                "%s",
                getString(R.string.ids_save_profile)
            )
        }

        // Both pickers check premium again when tapped, so the label marker is only a hint.
        binding.loadProfileButton.setOnClickListener { openLoadProfilePicker() }
        binding.saveProfileButton.setOnClickListener { openSaveProfilePicker() }

        // select the band in the middle
        binding.frequencyResponseView.selectBand(binding.frequencyResponseView.mBands.size / 2)

        // the send-sensitivity section stays hidden until it is unlocked by repeated taps
        binding.sendMicGainOffsetContainer.visibility = View.GONE

        // taps on the instruction text also count towards revealing the send section
        binding.instructionText.setOnClickListener { revealSensitivityContainer() }
        // Reachable only after revealSensitivityContainer has made the container visible.
        binding.sendButton.setOnClickListener { sendMicSensitivity() }

        // friendly ui status of whether the MIC sensitivity has been sent yet
        val hasBeenAutoCalibrated: Boolean = Prefs.getBoolean(
            getString(R.string.settingKeyHasBeenFoundCalibratedViaDatabase),
            false
        )
        // The badge and the text both follow the same Prefs flag, which defaults to false.
        binding.checkBadgeImage.visibility = if (hasBeenAutoCalibrated) View.VISIBLE else View.GONE
        binding.hasBeenAutoCalibratedText.text = if (hasBeenAutoCalibrated) {
            "Has been sent onto server before!"
        } else {
            "Has NOT been sent onto server!"
        }

        // displays the MIC gain offset user values
        var micGainOffset: Float =
            Prefs.getFloat(getString(R.string.settingKeyMicGainOffsetByUserValue), 0f)
        // Keeps the value inside the slider's valueFrom..valueTo range. If valueTo were 10, a
        // stored 15 would show as +10.0.
        micGainOffset = micGainOffset.coerceIn(binding.micGainSlider.valueFrom, binding.micGainSlider.valueTo)
        // The sign prefix is added only for values of zero or more, because String.format already
        // prints the minus. So 2.0 shows "+2.0", 0 shows "+0.0" and -1.5 shows "-1.5".
        binding.micGainOffsetText.text = String.format(
            "MIC Gain Offset: %s%.1f (dB)",
            if (micGainOffset >= 0) "+" else "",
            micGainOffset
        )
        // Setting the value here does not persist it, because the listener below writes to Prefs
        // only when fromUser is true.
        binding.micGainSlider.value = micGainOffset
        // Each user drag both relabels and saves, so the stored offset always matches the last
        // slider position the user chose.
        binding.micGainSlider.addOnChangeListener { rangeSlider, value, fromUser ->
            if (fromUser) {
                binding.micGainOffsetText.text = String.format(
                    "MIC Gain Offset: %s%.1f (dB)",
                    if (value >= 0) "+" else "",
                    value
                )

                // persist result!
                Prefs.putFloat(getString(R.string.settingKeyMicGainOffsetByUserValue), value)
            }
        }
        //endregion

        //region Binding all for action bars
        setHasOptionsMenu(true) // to display menus/actions on the toolbar.
        // The toolbar becomes the support action bar so that onCreateOptionsMenu inflates the
        // reset item into it.
        val activityAppCompat = activity as AppCompatActivity
        activityAppCompat.setSupportActionBar(binding.titleToolbar)

        // Navigation icon pops back one destination in the nav graph.
        binding.titleToolbar.setNavigationOnClickListener { onButtonClose() }
        //endregion
    }

    private fun onButtonClose() {
        // Uses the nav controller that hosts this fragment.
        NavHostFragment.findNavController(this).navigateUp()
    }

    /**
     * Shared by the instantaneous value text and the instruction text, so taps on either one add
     * to the same counter.
     */
    private fun revealSensitivityContainer() {
        // The count is never reset. Once it reaches 9 the container is shown, and each later tap
        // shows the toast again.
        tapCount++
        if (tapCount >= 9) {
            Toast.makeText(
                requireContext(),
                "Send us your mic's sensitivity, would you?",
                Toast.LENGTH_SHORT
            ).show()
            binding.sendMicGainOffsetContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Counts taps for revealSensitivityContainer and lives only as long as this fragment instance.
     */
    private var tapCount = 0

    private fun showCalibrationTypeDialog() {
        // The saved mode ordinal is used both as the preselected row and as the starting choice.
        val currentCalibrationTypeIndex = Prefs.getInt(getString(R.string.settingKeyCalibrationType), BandMode.Linear.ordinal)
        // Changed only by allowed taps in the list, so a blocked pick leaves the earlier choice
        // for the OK button.
        var selectedItem = currentCalibrationTypeIndex

        val calibrationTypeNames: MutableList<CharSequence> = mutableListOf()
        // Builds one label per BandMode in enum order, so a row's position is taken as that mode's
        // ordinal when the dialog returns.
        BandMode.values().forEachIndexed { index, bandMode ->
            val calibrationTypeLabel: String
            when (bandMode) {
                BandMode.Linear ->
                    calibrationTypeLabel = String.format("%s", this.getString(R.string.ids_linear))
                BandMode.OctaveSingle ->
                    calibrationTypeLabel = String.format("%s", "Octave 1/1")
                BandMode.OctaveOneThird ->
                    calibrationTypeLabel = if (activityViewModel.premium.value == true) {
                        String.format("%s", "Octave 1/3")
                    } else {
                        String.format("%s - \uD83D\uDD12", "Octave 1/3")
                    }
                else -> return@forEachIndexed // other types are not offered here
            }
            calibrationTypeNames.add(calibrationTypeLabel)
        }

        // Cancel does nothing. OK does not apply yet but opens a confirm dialog with the last
        // allowed selection.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.ids_calibration))
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ -> }
            .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ ->
                showCalibrationTypeConfirm(selectedItem)
            }
            .setSingleChoiceItems(calibrationTypeNames.toTypedArray(), currentCalibrationTypeIndex) { di, which ->
                if (activityViewModel.premium.value != true) {
                    // The tapped row is mapped back to a mode by ordinal, the same mapping
                    // applyCalibrationType uses.
                    if (BandMode.values()[which] == BandMode.OctaveOneThird) {
                        // Its positive action opens the paywall through MainActivity and logs
                        // where it came from.
                        requireActivity().showPremiumRequiredDialog(
                            this.getString(R.string.ids_pro_upgrade_notice)) { _, _ ->
                            val main = activity as MainActivity
                            main.presentPaywall()

                            Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
                                param(FirebaseAnalytics.Param.ITEM_NAME, "paywall_from_calibration")
                            }
                        }
                        (di as AlertDialog).listView.setItemChecked(selectedItem, true)
                    } else {
                        // A non-premium user may still pick the free modes.
                        selectedItem = which
                    }
                } else {
                    selectedItem = which // just use what is selected otherwise
                }
            }
            .show()

        // Logged when the dialog opens, whether or not a mode is later applied.
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
            param(FirebaseAnalytics.Param.ITEM_NAME, "calibration_type")
        }
    }

    /**
     * Warns that changing the layout resets values, and applies the new type only on Yes.
     */
    private fun showCalibrationTypeConfirm(selectedIndex: Int) {
        // The warning string takes the calibration label as its format argument.
        val warning = getString(R.string.ids_max_value_will_be_reset, getString(R.string.ids_calibration))
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(String.format(
                "%s\n\n%s", warning,
                resources.getString(R.string.ids_are_you_sure)
            ))
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ -> }
            .setPositiveButton(resources.getString(R.string.ids_yes)) { _, _ ->
                applyCalibrationType(selectedIndex)
            }
            .show()
    }

    /**
     * Order matters: the view is switched first, the labels and axis are rebuilt from the new
     * bands, and then both the mode ordinal and the bands are saved for the next launch.
     */
    private fun applyCalibrationType(selectedIndex: Int) {
        // Indexes BandMode by ordinal, so selectedIndex must lie inside the enum's range.
        setFrequencyResponseType(BandMode.values()[selectedIndex])
        refreshCalibrationLabels()
        Prefs.putInt(getString(R.string.settingKeyCalibrationType), selectedIndex)
        // Persists the view's new band list, which the save-profile path later reads back from
        // Prefs.
        binding.frequencyResponseView.saveBands()

        Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
            param(FirebaseAnalytics.Param.ITEM_NAME, "calibration_type_yes")
        }
    }

    /**
     * Lists every band as a range from the previous band's frequency to its own, with its signed
     * gain, in the same format as updateBandLabel.
     */
    private fun showBandPicker() {
        // Sized to the band count and filled with empty labels, which the loop below overwrites.
        val bandLabelsForPicker = Array<CharSequence>(binding.frequencyResponseView.mBands.size) {""}

        binding.frequencyResponseView.mBands.indices.forEach { i ->
            bandLabelsForPicker[i] = String.format("%.0fHz - %.0fHz: %s%.1f (dB)",
                if (i == 0) 0F else binding.frequencyResponseView.mBands[i-1].frequency,
                binding.frequencyResponseView.mBands[i].frequency,
                if (binding.frequencyResponseView.mBands[i].gain >= 0F) "+" else "",
                binding.frequencyResponseView.mBands[i].gain
            )
        }

        // The picker opens on the band currently being edited.
        val activeBandIndex = binding.frequencyResponseView.mActiveBandIndex
        var selectedItem = activeBandIndex

        // OK applies the last tapped row; Cancel keeps the current band.
        MaterialAlertDialogBuilder(requireContext())
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ -> }
            .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ -> applyBandSelection(selectedItem) }
            .setSingleChoiceItems(bandLabelsForPicker, activeBandIndex) { _, which ->
                selectedItem = which
            }
            .show()
    }

    /**
     * Sets the active index directly and redraws the view, then the next gain step acts on the new
     * band.
     */
    private fun applyBandSelection(selectedIndex: Int) {
        binding.frequencyResponseView.mActiveBandIndex = selectedIndex
        binding.frequencyResponseView.invalidate()
    }

    /**
     * Non-premium users get the upgrade dialog. Otherwise a system picker for a JSON document
     * opens, and its result arrives in onActivityResult under openDocumentRequestCode.
     */
    private fun openLoadProfilePicker() {
        if (activityViewModel.premium.value != true) {
            requireActivity().showPremiumRequiredDialog(
                this.getString(R.string.ids_pro_upgrade_notice)) { _, _ ->
                val main = activity as MainActivity
                main.presentPaywall()

                Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
                    param(FirebaseAnalytics.Param.ITEM_NAME, "paywall_by_load_profile")
                }
            }
        } else {
            Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                // Limits the picker to documents of MIME type application/json.
                type = "application/json"

                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivityForResult(this, openDocumentRequestCode)
            }
        }
    }

    /**
     * Same premium gate as loading. Otherwise the user picks where to create the file, and
     * onActivityResult writes the saved profile under createDocumentRequestCode.
     */
    private fun openSaveProfilePicker() {
        if (activityViewModel.premium.value != true) {
            requireActivity().showPremiumRequiredDialog(
                this.getString(R.string.ids_pro_upgrade_notice)) { _, _ ->
                val main = activity as MainActivity
                main.presentPaywall()

                Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
                    param(FirebaseAnalytics.Param.ITEM_NAME, "paywall_by_load_profile")
                }
            }
        } else {
            // Offered to the picker as the default file name, and the user may change it.
            val fname = "profile_decibel_x.json"
            Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "application/json"
                putExtra(Intent.EXTRA_TITLE, fname)

                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                startActivityForResult(this, createDocumentRequestCode)
            }
        }
    }

    /**
     * Uploads the slider's offset for this device model to the realtime database.
     */
    private fun sendMicSensitivity() {
        // Scales by 10 and truncates toward zero, so 2.37 becomes 23 and -1.25 becomes -12.
        val gainOffsetRounded: Int = (binding.micGainSlider.value * 10).toInt()

        // The path is mic_sensitivity/<brand>/<device>, and setValue overwrites it, so each device
        // model holds only the last value sent.
        Firebase.database
            .reference
            .child("mic_sensitivity")
            .child(Build.BRAND)
            .child(Build.DEVICE)
            .setValue(gainOffsetRounded)
            .addOnSuccessListener { onSendSuccess() }
            .addOnFailureListener { onSendFailure() }
    }

    /**
     * Runs on a successful write and only shows a toast; the auto-calibrated flag in Prefs is not
     * changed.
     */
    private fun onSendSuccess() {
        Toast.makeText(requireContext(), "Sent successfully to server!", Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows a toast when the database write fails.
     */
    private fun onSendFailure() {
        Toast.makeText(requireContext(), "Sent fail!", Toast.LENGTH_SHORT).show()
    }

    /**
     * Called because initUI set setHasOptionsMenu(true); it inflates the reset action into the
     * toolbar.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_calibration_appbar, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            // The reset action asks for confirmation before anything is cleared.
            R.id.action_calibration_reset -> {
                showResetConfirmation()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The actual reset happens only when the user confirms; the ask itself is logged either way.
     */
    private fun showResetConfirmation() {
        val warning = getString(R.string.ids_max_value_will_be_reset, getString(R.string.ids_calibration))
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(String.format(
                "%s\n\n%s", warning,
                resources.getString(R.string.ids_are_you_sure)
            ))
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ -> }
            .setPositiveButton(resources.getString(R.string.ids_reset)) { _, _ -> resetMicGainOffset() }
            .show()

        // analytics
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
            param(FirebaseAnalytics.Param.ITEM_NAME, "calibration_button_reset_ask")
        }
    }

    /**
     * Zeroes every band's gain, selects the middle band again and puts the user offset back to 0
     * on screen, on the slider and in Prefs.
     */
    private fun resetMicGainOffset() {
        binding.frequencyResponseView.mBands.indices.forEach {
            binding.frequencyResponseView.setBandGain(it, 0F)
        }

        // Middle band by integer division: 10 bands select index 5, 31 bands select index 15.
        binding.frequencyResponseView.selectBand(binding.frequencyResponseView.mBands.size / 2)

        // Writes the zero label by hand, because setting the slider below is not a user change and
        // its listener skips relabelling.
        binding.micGainOffsetText.text = String.format(
            "MIC Gain Offset: %s%.1f (dB)", "+", 0.0F)

        binding.micGainSlider.value = 0.0F

        // persist result!
        Prefs.putFloat(getString(R.string.settingKeyMicGainOffsetByUserValue), 0.0F)

        // analytics
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
            param(FirebaseAnalytics.Param.ITEM_NAME, "calibration_button_reset_ok")
        }
    }

    override fun onResume() {
        super.onResume()
        // The GL view resumes only after the fragment itself has resumed.
        binding.fftView.fftGLView.onResume()
    }

    override fun onPause() {
        // Rendering stops before the fragment finishes pausing.
        binding.fftView.fftGLView.onPause()
        super.onPause()
    }

    /**
     * Asks the view to rebuild its bands for the given mode, then selects the middle band.
     */
    private fun setFrequencyResponseType(bandMode: BandMode) {
        binding.frequencyResponseView.setFrequencyResponseType(bandMode)

        // to set the mid octave frequency band as the initial band to edit
        binding.frequencyResponseView.selectBand(binding.frequencyResponseView.mBands.size / 2)
    }

    /**
     * Sets the type button text from the view's current mode, where any mode not listed falls to
     * the custom label. It then rebuilds the FFT axis labels and the band button text.
     */
    private fun refreshCalibrationLabels() {
        if (binding.frequencyResponseView.mFrequencyResponseType == BandMode.Linear) {
            binding.calibrationTypeButton.text = String.format(
                "%s: %s",
                getString(R.string.ids_calibration),
                getString(R.string.ids_linear)
            )
        } else if (binding.frequencyResponseView.mFrequencyResponseType == BandMode.OctaveSingle) {
            binding.calibrationTypeButton.text = String.format(
                "%s: %s",
                getString(R.string.ids_calibration),
                "Octave 1/1"
            )
        } else if (binding.frequencyResponseView.mFrequencyResponseType == BandMode.OctaveOneThird) {
            binding.calibrationTypeButton.text = String.format(
                "%s: %s",
                getString(R.string.ids_calibration),
                "Octave 1/3"
            )
        } else {
            binding.calibrationTypeButton.text = String.format(
                "%s: %s",
                getString(R.string.ids_calibration),
                getString(R.string.ids_custom)
            )
        }
        // Each pair holds a band's frequency and its label rounded to whole hertz, so 1000.4 gives
        // "1000".
        val freq = ArrayList<Pair<Float, String>>()
        binding.frequencyResponseView.mBands.forEach { frequencyBand ->
            val formatFreq = String.format(
                "%.0f", frequencyBand.frequency)
            freq.add(Pair(frequencyBand.frequency, formatFreq))
        }

        // sanity check
        if (freq.size < 2) {
            freq.clear()
            OctaveBandTables.defaultFrequencies().forEach { frequencyFreq ->
                val formatFreq = String.format(
                    "%.0f", frequencyFreq)
                freq.add(Pair(frequencyFreq, formatFreq))
            }
        }
        binding.fftView.setFrequencyBands(freq)
        // Refreshes the band button for the active band, which may now show different frequencies.
        updateBandLabel(binding.frequencyResponseView.mActiveBandIndex)
    }

    /**
     * Adds 0.1 dB to the active band and relabels. It is called once per click and every 125 ms
     * while the plus button is held.
     */
    private fun increaseBandGain() {
        val bandIndex = binding.frequencyResponseView.mActiveBandIndex
        val bandGain = binding.frequencyResponseView.mBands[bandIndex].gain
        // Example: a gain of 1.2 becomes 1.3; the view stores it and redraws.
        binding.frequencyResponseView.setBandGain(bandIndex, bandGain + 0.1f)
        updateBandLabel(bandIndex)
    }

    /**
     * Subtracts 0.1 dB from the active band and relabels, for clicks and for held presses of the
     * minus button.
     */
    private fun decreaseBandGain() {
        val bandIndex = binding.frequencyResponseView.mActiveBandIndex
        val bandGain = binding.frequencyResponseView.mBands[bandIndex].gain
        binding.frequencyResponseView.setBandGain(bandIndex, bandGain - 0.1f)
        updateBandLabel(bandIndex)
    }

    /**
     * Shows the active band's range and signed gain, or placeholder text when the index is outside
     * the band list.
     */
    private fun updateBandLabel(bandIndex: Int) {
        if (bandIndex in 0 until binding.frequencyResponseView.mBands.size) {
            // Example: bands at 63 and 125 Hz with a gain of -0.5 at index 1 give "63Hz - 125Hz:
            // -0.5 (dB)". Index 0 starts its range at 0 Hz.
            val buttonLabel = String.format(
                "%.0fHz - %.0fHz: %s%.1f (dB)",
                if (bandIndex == 0) 0F else binding.frequencyResponseView.mBands[bandIndex-1].frequency,
                binding.frequencyResponseView.mBands[bandIndex].frequency,
                if (binding.frequencyResponseView.mBands[bandIndex].gain >= 0F) "+" else "",
                binding.frequencyResponseView.mBands[bandIndex].gain
            )
            binding.calibPerOctaveButton.text = buttonLabel
        } else {
            binding.calibPerOctaveButton.text = String.format(
                "%s",
                "-- Hz: -- dB"
            )
        }
    }

    /**
     * A press posts the first repeat after the delay. Returning false lets the view's own click
     * handling run too, so a quick tap makes one step through the click listener. Holding steps
     * every 125 ms until release, or until the gesture is cancelled.
     */
    private class DecrementTouchListener(private val delay: Long, fragment: CalibrationFragment) : View.OnTouchListener {
        /**
         * Not null only while a press is active. The repeat runnable reposts only through this
         * handler, so clearing it ends the repeat chain.
         */
        var handler: Handler? = null
        /**
         * Created once per listener and reused for every press, so removeCallbacks can find it.
         */
        private var repeatRunnable = DecrementRepeatRunnable(fragment, this, delay)

        override fun onTouch(view: View?, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // An up or cancel event with no running repeat is consumed, so no click is
                    // delivered for it.
                    handler ?: return true
                    // Removes the pending repeat. The field is then cleared so that a runnable
                    // already running does not post again.
                    handler!!.removeCallbacks(repeatRunnable)
                    handler = null
                }
                MotionEvent.ACTION_DOWN -> {
                    // A second down while a press is active is consumed, so only one repeat chain
                    // can run.
                    if (handler != null) return true
                    handler = Handler(Looper.getMainLooper())
                    // The first repeat comes one delay after the press, and the runnable schedules
                    // the later ones itself.
                    handler!!.postDelayed(repeatRunnable, delay)
                }
            }
            // Returning false lets the button's own click handling see the events too.
            return false
        }
    }

    /**
     * Mirrors the decrement listener, with its runnable calling increaseBandGain.
     */
    private class IncrementTouchListener(private val delay: Long, fragment: CalibrationFragment) : View.OnTouchListener {
        /**
         * Not null only while a press is active; the increment runnable reposts only through it.
         */
        var handler: Handler? = null
        private var repeatRunnable = IncrementRepeatRunnable(fragment, this, delay)

        override fun onTouch(view: View?, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // An up or cancel with no active press is consumed.
                    handler ?: return true
                    handler!!.removeCallbacks(repeatRunnable)
                    handler = null
                }
                MotionEvent.ACTION_DOWN -> {
                    // A second down while a press is active is consumed.
                    if (handler != null) return true
                    handler = Handler(Looper.getMainLooper())
                    // The first increment repeat comes one delay after the press.
                    handler!!.postDelayed(repeatRunnable, delay)
                }
            }
            return false
        }
    }

    /**
     * Takes one decrement step, then reschedules itself through the listener's handler while that
     * handler exists.
     */
    private class DecrementRepeatRunnable(private val fragment: CalibrationFragment, private val listener: DecrementTouchListener, private val delay: Long) :
        Runnable {
        override fun run() {
            fragment.decreaseBandGain()
            // When the listener has cleared its handler, the safe call skips posting and the
            // repeat ends.
            listener.handler?.postDelayed(this, delay)
        }
    }

    /**
     * Takes one increment step, then reschedules itself while the listener still holds a handler.
     */
    private class IncrementRepeatRunnable(private val fragment: CalibrationFragment, private val listener: IncrementTouchListener, private val delay: Long) :
        Runnable {
        override fun run() {
            fragment.increaseBandGain()
            listener.handler?.postDelayed(this, delay)
        }
    }

    /**
     * Subscribes to the level and spectrum streams of MainActivity's service, tied to the view
     * lifecycle. If the activity is of another type or has no service, the safe calls skip the
     * subscription.
     */
    private fun observeSplMeter() {
        val instantaneousObserver = Observer<ResponseTimeResults> { value ->
            onSplLevelChanged(value)
        }
        (activity as? MainActivity)?.getService()?.responseTimeLiveData
            ?.observe(viewLifecycleOwner, instantaneousObserver)

        val fftObserver = Observer<FFTFrameResults> { value ->
            onFrequencyDataUpdated(value)
        }
        (activity as? MainActivity)?.getService()?.fftFrameLiveData
            ?.observe(viewLifecycleOwner, fftObserver)
    }

    /**
     * Keeps the last finite reading on screen and drops infinite or NaN values.
     */
    private fun onSplLevelChanged(value: ResponseTimeResults) {
        if (value.current.isInfinite() || value.current.isNaN()) return

        // instantaneous value
        binding.instantaneousValueText.text = String.format("%.1f", value.current)
    }

    /**
     * Draws the latest spectrum frame unless the recorder is paused or its pause state cannot be
     * read.
     */
    private fun onFrequencyDataUpdated(value: FFTFrameResults) {
        // FFT view
        val isPaused = (activity as MainActivity).getService()?.audioRecorder?.isPaused
        // A null pause state, meaning no service or no recorder, also skips the frame.
        if (activity == null || isPaused == null || isPaused) return
        binding.fftView.updateFrequencyData(
            value.freqBins,
            value.freqDBs,
            value.freqPeaks,
            value.peakBin,
            value.peakHz
        )
    }

    /**
     * Handles both picker results. Any result other than RESULT_OK, or one with no URI, does
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        val appContext = requireContext()
        val contentResolver = appContext.contentResolver

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                openDocumentRequestCode -> {
                    resultData?.data?.also { uri ->
                        val builder = StringBuilder()
                        // Reads the chosen document line by line into one string. Line breaks are
                        // dropped, not replaced.
                        contentResolver.openInputStream(uri)?.use { stream ->
                            BufferedReader(InputStreamReader(stream)).use { bufferedReader ->
                                var line = bufferedReader.readLine()
                                while (line != null) {
                                    builder.append(line)
                                    line = bufferedReader.readLine()
                                }
                            }
                        }
                        val json = builder.toString()

                        // The bands are applied only when parsing succeeds. The labels and FFT
                        // axis are rebuilt, and the view's resulting mode and bands are saved so
                        // the next launch restores the loaded profile.
                        parseFrequencyBands(appContext, json)?.also { p ->
                            binding.frequencyResponseView.setFrequencyBands(p)
                            refreshCalibrationLabels()
                            // Reads the mode back from the view after loading, so the saved
                            // ordinal follows what setFrequencyBands left in effect.
                            val bandMode = binding.frequencyResponseView.mFrequencyResponseType
                            Prefs.putInt(
                                getString(R.string.settingKeyCalibrationType),
                                bandMode.ordinal
                            )
                            binding.frequencyResponseView.saveBands()
                        }
                    }
                }
                createDocumentRequestCode -> {
                    resultData?.data?.also { uri ->
                        val key = getString(R.string.settingKeyFrequencyResponseInGson)
                        // The saved response JSON defaults to empty when the key is missing, and
                        // that value is what the new document receives.
                        val profileJson = Prefs.getString(key, "")

                        // The try yields null on success, or a short message for the two caught
                        // I/O failures.
                        val errorMessage = try {
                            // Opens the document for writing. If the resolver returns null nothing
                            // is written, and no error is reported.
                            contentResolver.openFileDescriptor(uri, "w")?.use {
                                FileOutputStream(it.fileDescriptor).use { stream ->
                                    OutputStreamWriter(stream, Charsets.UTF_8).use { writer ->
                                        BufferedWriter(writer).use { b ->
                                            b.write(profileJson)
                                        }
                                    }
                                }
                            }
                            null
                        } catch (_: FileNotFoundException) {
                            "File not found!"
                        } catch (_: IOException) {
                            "IO error!"
                        }

                        errorMessage?.let {
                            // Only failures show a toast; a successful save stays silent.
                            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }
}
