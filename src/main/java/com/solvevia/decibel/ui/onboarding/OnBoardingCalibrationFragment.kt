/*
 * Runs the onboarding calibration step. The user picks a frequency response type, nudges the gain
 * of the selected band with buttons that repeat while held, and sets a microphone gain offset on a
 * slider. Meanwhile, live level and spectrum data from the core service of MainActivity are shown.
 * Calibration type and mic offset are read from SettingsStore when the view is built and written
 * back when the user changes them. The frequency response view holds the bands and the active band
 * index that every gain, label and dialog method reads. Tapping start moves on to the next
 * onboarding destination.
 */
package com.solvevia.decibel.ui.onboarding

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.solvevia.base.utilities.FrequencyFilter
import com.solvevia.base.utilities.FrequencyResponseType
import com.solvevia.base.utilities.getThemeColor
import com.solvevia.base.utilities.showMessageWithAction
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import databinding.FragmentOnboardingCalibrationBinding
import frequency.FrequencyBands
import kotlinx.coroutines.launch
import settings.SettingsStore
import viewmodel.LanguageViewModel
import kotlin.jvm.internal.Ref

class OnBoardingCalibrationFragment : Fragment() {

    /**
     * Assigned in onCreateView; every other method reads it, so none of them may run before the
     * view is created.
     */
    private lateinit var binding: FragmentOnboardingCalibrationBinding

    // Activity-scoped LanguageViewModel
    private val activityViewModel: LanguageViewModel by activityViewModels()

    /**
     * Builds the view in a fixed order: inflate the binding, request portrait, wire the controls,
     * then start observing live data. initUI and observeSplMeter both need the binding, so it must
     * be inflated first.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate view and bind
        binding = FragmentOnboardingCalibrationBinding.inflate(inflater, container, false)
        // Force portrait (sensor-based)
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        // Initialize UI components and listeners
        initUI()
        // Set up SPL and FFT observation from the core service
        observeSplMeter()
        return binding.root
    }

    // Initialize UI controls and FFT visuals
    private fun initUI() {
        binding.startButton.setOnClickListener { navigateAfterStart() }

        // The stored weighting index is used directly as a position in freq_weighting_names, so it
        // must stay within that array's bounds; TypeA's ordinal is the default when nothing is
        // stored.
        val frequencyWeightingIndex = SettingsStore.getInt(
            resources.getString(R.string.settingKeyFrequencyWeighting),
            FrequencyFilter.TypeA.ordinal
        )

        val frequencyWeightingTypes = resources.getStringArray(R.array.freq_weighting_names)
        // Wraps the chosen name in "dB(...)", so a name X is shown as "dB(X)".
        binding.frequencyWeightingText.text = String.format("dB(%s)", frequencyWeightingTypes[frequencyWeightingIndex])

        // Configure calibration type and band gain selectors
        binding.calibrationTypeText.setOnClickListener { showCalibrationTypeDialog() }
        binding.bandGainText.setOnClickListener { showBandGainDialog() }

        // Configure FFT view
        binding.fftView.setShowGridAxes(false)
        // Uses the theme's graph axis colour for the renderer, even though the axes and grid are
        // turned off here.
        val axisColor = requireContext().getThemeColor(R.attr.myGraphAxisColor)
        binding.fftView.getFftGLView().getFftRenderer().setAxisColor(axisColor)
        binding.fftView.getFftGLView().getFftRenderer().setShowAxes(false)
        // Keeps the band label in step whenever the response view reports a different selected
        // band.
        binding.frequencyResponseView.setOnFrequencyBandSelectionChangedListener { index ->
            updateBandLabel(index)
        }

        // The stored value is an ordinal that is indexed into FrequencyResponseType.values(), so
        // it must be a valid ordinal.
        val calibrationType = SettingsStore.getInt(
            getString(R.string.settingKeyCalibrationType),
            FrequencyResponseType.Linear.ordinal
        )

        applyFrequencyResponseType(FrequencyResponseType.values()[calibrationType])
        // Runs after the type is applied, because the title text, FFT labels and band label all
        // depend on the bands that type produced.
        refreshCalibrationUi()

        // Decrement band gain button
        binding.decrementButton.setOnTouchListener(DecrementTouchListener(125, this))
        binding.decrementButton.setOnClickListener { decrementBandGain() }
        // Increment band gain button
        binding.incrementButton.setOnTouchListener(IncrementTouchListener(125, this))
        binding.incrementButton.setOnClickListener { incrementBandGain() }

        // Picks the middle band again, the same way applyFrequencyResponseType does; for example,
        // 10 bands gives index 5 and 3 bands gives index 1.
        val selectedBandIndex = binding.frequencyResponseView.getMBands().size / 2

        binding.frequencyResponseView.selectBand(selectedBandIndex)

        // Clamps the stored offset to the slider's range so the slider is never given a value
        // outside valueFrom..valueTo.
        val micGainOffset = SettingsStore.getFloat(
            getString(R.string.settingKeyMicGainOffsetByUserValue),
            0.0f
        ).coerceIn(binding.micGainSlider.valueFrom, binding.micGainSlider.valueTo)
        // Adds a "+" only for non-negative values: 2 shows as "MIC Gain Offset: +2.0 (dB)" and
        // -1.25 shows as "MIC Gain Offset: -1.2 (dB)" or similar, after rounding to one decimal.
        binding.micGainOffsetText.text = String.format("MIC Gain Offset: %s%.1f (dB)", if (micGainOffset >= 0) "+" else "", micGainOffset)
        binding.micGainSlider.value = micGainOffset
        // The listener is attached after the initial value is set, and it also ignores non-user
        // changes, so only real slider drags are saved.
        binding.micGainSlider.addOnChangeListener { _, valueFromUser: Float, fromUser: Boolean ->
            if (fromUser) {
                applyMicGainOffset(valueFromUser, fromUser)
            }
        }
    }

    /**
     * Band i covers the range from band i-1's frequency up to its own, and the first band starts
     * at 0 Hz. For example, with bands at 125 and 250 Hz and a gain of 1.5 at index 1, the label
     * reads "125Hz - 250Hz: +1.5 (dB)". Any index outside the band list, such as -1, shows the
     * placeholder instead.
     */
    private fun updateBandLabel(index: Int) {
        if (index >= 0 && index < binding.frequencyResponseView.getMBands().size) {
            val startFrequency = if (index == 0) 0f else binding.frequencyResponseView.getMBands()[index - 1].getFrequency()
            val endFrequency = binding.frequencyResponseView.getMBands()[index].getFrequency()
            val gain = binding.frequencyResponseView.getMBands()[index].getGain()
            val sign = if (gain >= 0) "+" else ""
            binding.bandGainText.text = String.format(
                "%.0fHz - %.0fHz: %s%.1f (dB)", startFrequency, endFrequency, sign, gain
            )
        } else {
            binding.bandGainText.text = String.format("%s", "-- Hz: -- dB")
        }
    }

    private fun refreshCalibrationUi() {
        // Builds the title from the response type; any type other than the three listed is shown
        // as custom.
        binding.calibrationTypeText.text = when (binding.frequencyResponseView.getMFrequencyResponseType()) {
            FrequencyResponseType.Linear -> String.format("%s: %s", getString(R.string.ids_calibration), getString(R.string.ids_linear))
            FrequencyResponseType.OctaveSingle -> String.format("%s: %s %s", getString(R.string.ids_calibration), getString(R.string.ids_octave), "1/1")
            FrequencyResponseType.OctaveOneThird -> String.format("%s: %s %s", getString(R.string.ids_calibration), getString(R.string.ids_octave), "1/3")
            else -> String.format("%s: %s", getString(R.string.ids_calibration), getString(R.string.ids_custom))
        }

        // Each band becomes a pair of its frequency and a label without decimals, so 1000.0 is
        // labelled "1000".
        val fftDisplayBands = ArrayList<Pair<Float, String>>()

        binding.frequencyResponseView.getMBands().forEach { band ->
            fftDisplayBands.add(Pair(band.getFrequency(), String.format("%.0f", band.getFrequency())))
        }

        // With fewer than two bands, the FFT view gets the default frequency list instead of the
        // bands.
        if (fftDisplayBands.size < 2) {
            fftDisplayBands.clear()

            FrequencyBands.defaultFrequencies().forEach { frequency ->
                fftDisplayBands.add(Pair(frequency, String.format("%.0f", frequency)))
            }
        }

        binding.fftView.setFrequencyBands(fftDisplayBands)

        updateBandLabel(binding.frequencyResponseView.getMActiveBandIndex())
    }

    /**
     * Replaces the response type and then selects the middle band of whatever bands the view now
     * holds.
     */
    private fun applyFrequencyResponseType(type: FrequencyResponseType) {
        binding.frequencyResponseView.setFrequencyResponseType(type)

        val index = binding.frequencyResponseView.getMBands().size / 2

        binding.frequencyResponseView.selectBand(index)
    }

    // Decrement logic
    private class DecrementTouchListener(val delay: Long, fragment: OnBoardingCalibrationFragment) : View.OnTouchListener {
        private val repeatRunnable = DecrementRepeatRunnable(fragment, this, delay)
        var handler: Handler? = null

        override fun onTouch(view: View?, event: MotionEvent): Boolean = when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A second ACTION_DOWN during an active press is consumed and schedules nothing,
                // so only one repeat chain runs at a time.
                if (null != handler) return true
                handler = Handler(Looper.getMainLooper())
                handler!!.postDelayed(repeatRunnable, delay)
                // Not consumed, so the click listener still fires
                false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (null == handler) return true
                // Removing the pending callback and clearing the handler together end the repeat.
                // A runnable already running finds handler null and does not post itself again.
                handler!!.removeCallbacks(repeatRunnable)
                handler = null
                false
            }
            else -> false
        }

        /**
         * Each run applies one step and then reposts itself through the listener's current
         * handler, forming a loop that lasts until ACTION_UP or ACTION_CANCEL clears the handler.
         */
        private class DecrementRepeatRunnable(
            val fragment: OnBoardingCalibrationFragment,
            val listener: DecrementTouchListener,
            val delay: Long
        ) : Runnable {
            override fun run() {
                fragment.decrementBandGain()
                listener.handler?.postDelayed(this, delay)
            }
        }

    }

    // Increment logic
    private class IncrementTouchListener(val delay: Long, fragment: OnBoardingCalibrationFragment) : View.OnTouchListener {
        private val repeatRunnable = IncrementRepeatRunnable(fragment, this, delay)
        var handler: Handler? = null

        override fun onTouch(view: View?, event: MotionEvent): Boolean = when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (null != handler) return true
                handler = Handler(Looper.getMainLooper())
                handler!!.postDelayed(repeatRunnable, delay)
                // Not consumed, so the click listener still fires
                false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (null == handler) return true
                handler!!.removeCallbacks(repeatRunnable)
                handler = null
                false
            }
            else -> false
        }

        private class IncrementRepeatRunnable(
            val fragment: OnBoardingCalibrationFragment,
            val listener: IncrementTouchListener,
            val delay: Long
        ) : Runnable {
            override fun run() {
                fragment.incrementBandGain()
                listener.handler?.postDelayed(this, delay)
            }

        }
    }

    // Observe FFT and SPL data from the core service
    private fun observeSplMeter() {
        // Observation only starts when the host is MainActivity and its core service is available;
        // otherwise the SPL text and spectrum are never updated.
        val liveData1 = (activity as? MainActivity)?.getCoreService()?.getSplLiveData()
        liveData1?.observe(viewLifecycleOwner) {
            val spl = it.getLevel()
            // Infinite or NaN levels are skipped, so the last finite reading stays on screen.
            if (!spl.isInfinite() && !spl.isNaN()) {
                binding.splText.text = String.format("%.1f", it.getLevel())
            }
        }
        val liveData = (activity as? MainActivity)?.getCoreService()?.getFftLiveData()
        liveData?.observe(viewLifecycleOwner) { fftData ->

            val maestro = (activity as MainActivity).getCoreService()?.getEngine()
            val isActive = maestro?.isActive()

            // Spectrum data is only drawn when the engine exists and reports isActive() as false.
            // A null engine gives a null isActive, which also skips the update.
            if (null != activity && null != isActive && !isActive)
                binding.fftView.updateFftData(fftData.getSpectrum(), fftData.getPeakSpectrum(), fftData.getBinCount(), fftData.getSampleRate(), fftData.getFftSize())
        }
    }

    /**
     * Pauses the GL surface before the fragment pauses and resumes it after, so rendering follows
     * the fragment's visible lifecycle.
     */
    override fun onPause() {
        binding.fftView.getFftGLView().onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.fftView.getFftGLView().onResume()
    }

    // Decrement button callback logic
    private fun decrementBandGain() {
        val index = binding.frequencyResponseView.getMActiveBandIndex()
        val band = binding.frequencyResponseView.getMBands()[index]
        val newGain = band.getGain() - 0.1f

        binding.frequencyResponseView.setBandGain(index, newGain)

        updateBandLabel(index)
    }

    // Increment button callback logic
    private fun incrementBandGain() {
        val index = binding.frequencyResponseView.getMActiveBandIndex()
        val band = binding.frequencyResponseView.getMBands()[index]
        val newGain = band.getGain() + 0.1f

        binding.frequencyResponseView.setBandGain(index, newGain)

        updateBandLabel(index)
    }

    // Show dialog to allow the user to select a frequency band to adjust
    private fun showBandGainDialog() {
        // Builds one option per band, in the same range-and-gain format as updateBandLabel.
        val bands = binding.frequencyResponseView.getMBands()

        val bandGainOptions = arrayOfNulls<CharSequence>(bands.size)

        for (index in bands.indices) {
            val startFrequency = if (index == 0) 0f else bands[index - 1].getFrequency()
            val endFrequency = bands[index].getFrequency()
            val gain = bands[index].getGain()
            val sign = if (gain >= 0f) "+" else ""
            val bandFrequencyRange = String.format("%.0fHz - %.0fHz: %s%.1f (dB)", startFrequency, endFrequency, sign, gain)

            bandGainOptions[index] = bandFrequencyRange
        }

        // Holds the tapped choice locally; the view's active band changes only when OK is pressed,
        // so Cancel leaves it as it was.
        var band = binding.frequencyResponseView.getMActiveBandIndex()
        MaterialAlertDialogBuilder(requireContext())
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { di: DialogInterface?, i: Int -> }
            .setPositiveButton(resources.getString(R.string.ids_ok)) { di, i -> binding.frequencyResponseView.setMActiveBandIndex(band) ; binding.frequencyResponseView.invalidate() }
            .setSingleChoiceItems(bandGainOptions, band) { _, it -> band = it }
            .show()
    }

    // Show dialog to allow the user to select a Calibration type to adjust
    private fun showCalibrationTypeDialog() {
        // The dialog flow is: the list calls onCalibrationTypeSelected, OK opens a confirmation
        // dialog, and Yes there calls applyCalibrationType. The list starts on the stored type,
        // not necessarily the one currently shown.
        var calibrationType = SettingsStore.getInt(
            getString(R.string.settingKeyCalibrationType),
            FrequencyResponseType.Linear.ordinal
        )

        // A mutable holder shared by the local handlers below; it keeps the last accepted choice
        // between taps and dialogs.
        var selectedItem = Ref.IntRef()
        selectedItem.element = calibrationType

        // Options are added in enum order, and a tapped position is later used directly as an
        // ordinal. The list positions must therefore line up with FrequencyResponseType ordinals.
        val calibrationTypeOptions: ArrayList<CharSequence> = arrayListOf()

        FrequencyResponseType.values().forEach {
            when(it) {
                FrequencyResponseType.Linear -> {
                    calibrationTypeOptions.add(String.format("%s",
                        getString(R.string.ids_linear))
                    )
                }
                FrequencyResponseType.OctaveSingle -> {
                    calibrationTypeOptions.add(String.format("%s %s",
                        getString(R.string.ids_octave), "1/1")
                    )
                }
                FrequencyResponseType.OctaveOneThird -> {
                    // Without a confirmed pro status, the 1/3 octave entry is still listed but its
                    // label gets an extra suffix.
                    if (activityViewModel.isProVersion().value == true) {
                        calibrationTypeOptions.add(
                            String.format(
                                "%s %s",
                                getString(R.string.ids_octave),
                                "1/3"
                            )
                        )
                    }
                    else {
                        calibrationTypeOptions.add(
                            String.format(
                                "%s %s",
                                getString(R.string.ids_octave),
                                "1/3 - \uD83D\uDD12"
                            )
                        )
                    }
                }
                else -> {}
            }
        }

        // Opens the paywall through MainActivity and logs an analytics event with an empty bundle.
        fun openPaywall(dialogInterface: DialogInterface, int: Int) {
            (activity as MainActivity).openPaywall()

            val bundle = Bundle()

            Firebase.analytics.logEvent("paywall_from_onboarding_calibration", bundle)
        }

        fun onDialogCancelled(dialogInterface: DialogInterface, int: Int) {
        }

        fun onResetCancelled(dialogInterface: DialogInterface, int: Int) {
        }

        fun onCalibrationTypeSelected(dialogInterface: DialogInterface, int: Int) {

            // When the pro status is false and the 1/3 octave entry is tapped, this shows an
            // upgrade notice and puts the radio check back on the previous choice. selectedItem is
            // left unchanged, so OK re-applies the old type.
            if (activityViewModel.isProVersion().value == false
                && FrequencyResponseType.values()[int] == FrequencyResponseType.OctaveOneThird) {
                showMessageWithAction(requireContext(), getString(R.string.ids_pro_upgrade_notice)) { di, i ->
                    openPaywall(di, i)
                }

                (dialogInterface as AlertDialog).listView.setItemChecked(selectedItem.element, true)
            }
            else {
                selectedItem.element = int
            }
        }

        // Applies the chosen type, which replaces the bands and selects the middle one, then
        // refreshes the texts and FFT labels, stores the ordinal, and asks the view to rebuild its
        // bands.
        fun applyCalibrationType(dialogInterface: DialogInterface, int: Int) {
            applyFrequencyResponseType(FrequencyResponseType.values()[selectedItem.element])
            refreshCalibrationUi()
            SettingsStore.putInt(
                getString(R.string.settingKeyCalibrationType),
                selectedItem.element
            )

            binding.frequencyResponseView.invalidateBands()

            val bundle = Bundle()
            Firebase.analytics.logEvent("onboarding_calibration_type_yes", bundle)
        }

        // Joins the reset warning and the "are you sure" text with a blank line; only Yes applies
        // the selection.
        fun showResetConfirmDialog(dialogInterface: DialogInterface, int: Int) {
            // Show dialog message to request confirmation for the action to proceed
            var message = getString(R.string.ids_max_value_will_be_reset, getString(R.string.ids_calibration))
            message = String.format("%s\n\n%s", message, resources.getString(R.string.ids_are_you_sure))
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(message)
                .setNegativeButton(resources.getString(R.string.ids_cancel)
                ) { di, i -> onResetCancelled(di, i) }
                .setPositiveButton(resources.getString(R.string.ids_yes)
                ) { di, i -> applyCalibrationType(di, i) }
                .show()
        }

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.ids_calibration))
            .setNegativeButton(resources.getString(R.string.ids_cancel)
            ) { di, i -> onDialogCancelled(di, i) }
            .setPositiveButton(resources.getString(R.string.ids_ok)
            ) { di, i -> showResetConfirmDialog(di, i) }
            .setSingleChoiceItems(calibrationTypeOptions.toTypedArray(), calibrationType
            ) { di, i -> onCalibrationTypeSelected(di, i) }
            .show()

        // show() does not block, so this event is logged as soon as the dialog opens, whatever the
        // user later picks.
        val bundle = Bundle()
        Firebase.analytics.logEvent("onboarding_calibration_type_ask", bundle)
    }

    // Save the user-adjusted microphone gain offset and show it
    private fun applyMicGainOffset(value: Float, fromUser: Boolean) {
        // Repeats the user check, so a call with fromUser false neither updates the text nor
        // stores the value.
        if (fromUser) {

            binding.micGainOffsetText.text = String.format("MIC Gain Offset: %s%.1f (dB)", if (value >= 0) "+" else "", value)

            SettingsStore.putFloat(
                getString(R.string.settingKeyMicGainOffsetByUserValue),
                value
            )
        }
    }

    /**
     * Navigates only while the current destination is still this fragment, so a repeated tap after
     * navigation has started does not navigate again. The analytics event is logged whenever the
     * host is MainActivity, even if no navigation happened.
     */
    private fun navigateAfterStart() {
        lifecycleScope.launch {
            // Navigate
            if (activity is MainActivity) {

                val navController = findNavController()
                val currentDestination = navController.currentDestination

                if (null != currentDestination) {
                    if (currentDestination.id == R.id.fragment_onboarding_calibration) {
                        navController.navigate(OnBoardingNavigation.toNext())
                    }
                }

                Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM,
                    bundleOf(FirebaseAnalytics.Param.ITEM_NAME
                            to "onboarding_calibration_btn_start" as String?))
            }
        }
    }
}
