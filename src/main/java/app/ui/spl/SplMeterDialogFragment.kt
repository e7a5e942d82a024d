/*
 * Shows a title-less, animated dialog that summarizes the sound level meter: the measurement
 * settings read from preferences, plus live level values from the service. onCreateView inflates
 * the binding first. initUI then fills the fixed labels, and observeSplMeter subscribes to the
 * service's response-time LiveData, so each update rewrites the five value fields. Both steps cast
 * the host to MainActivity. When getService returns null, the duration and live values are left
 * unset.
 */
package app.ui.spl

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.audio.ResponseTimeResults
import app.calibration.ActivityViewModel
import bindings.DialogSummaryReportBinding as SplMeterBinding
import com.pixplicity.easyprefs.library.Prefs
import com.solvevia.base.services.DecibelCoreProcessingService
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import settings.BandMode
import settings.TimeWeighting
import settings.WeightingCurve
import settings.formatDuration

class SplMeterDialogFragment : DialogFragment() {

    /**
     * Assigned in onCreateView before initUI and observeSplMeter read it; any earlier access
     * throws.
     */
    private lateinit var binding: SplMeterBinding

    /**
     * Scoped to the host activity, so this is the same instance its other fragments get.
     */
    private val viewModel: ActivityViewModel by activityViewModels()

    /**
     * The feature request runs here, before the dialog's content view is set, which
     * requestWindowFeature requires.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.MyPopupDialogAnimation
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Passes false so the root is not attached to the container here.
        binding = SplMeterBinding.inflate(inflater, container, false)

        initUI()
        observeSplMeter()

        return binding.root
    }

    /**
     * Each value shows one decimal, so 63.46 becomes "63.5"; the formatting follows the default
     * locale.
     */
    private fun bindSplValues(binding: SplMeterBinding, values: ResponseTimeResults) {
        binding.instantaneousValue.text = String.format("%.1f", values.current)
        binding.avgValue.text = String.format("%.1f", values.avg)
        binding.minValue.text = String.format("%.1f", values.min)
        binding.maxValue.text = String.format("%.1f", values.max)
        binding.peakValue.text = String.format("%.1f", values.peak)
    }

    private fun initUI() {
        // The stored ordinal indexes weighting_array, so that array's order must match
        // WeightingCurve, with TypeA as the default.
        val prefWeighting = Prefs.getInt(
            resources.getString(R.string.settingKeyFrequencyWeighting),
            WeightingCurve.TypeA.ordinal
        )

        // Prefixes the selected weighting name with "dB-" and reuses the result as the unit in
        // each value label below.
        val freqWeighting = String.format(
            "dB-%s",
            resources.getStringArray(R.array.weighting_array)[prefWeighting]
        )

        binding.durationLabel.text = String.format("%s: ", getString(R.string.ids_duration))

        (activity as MainActivity).getService()?.let { service ->
            binding.durationValue.text = String.format("%s", formatDuration(service.spectrumAnalyzer.getElapsedSeconds()))
        }

        binding.frequencyWeightingLabel.text = String.format("%s: ", getString(R.string.ids_frequency_weighting))
        binding.frequencyWeightingValue.text = resources.getStringArray(R.array.weighting_array)[prefWeighting]

        // Same ordinal scheme as weighting: the stored index selects from response_time_names, and
        // Fast is the default.
        val prefResponseSpeed = Prefs.getInt(
            resources.getString(R.string.settingKeyResponseTime),
            TimeWeighting.Fast.ordinal
        )

        binding.responseTimeLabel.text = String.format("%s: ", getString(R.string.ids_response_time))
        binding.responseTimeValue.text = resources.getStringArray(R.array.response_time_names)[prefResponseSpeed]

        val calibrationType: CharSequence?

        val strings = arrayOfNulls<CharSequence>(BandMode.values().size)

        // Builds one display name per BandMode ordinal, so the stored calibration ordinal can
        // index strings directly. Modes other than the three listed get the custom label.
        for (i in BandMode.values().indices) {
            val bandMode: BandMode = BandMode.values()[i]
            when (bandMode) {
                BandMode.Linear -> {
                    strings[i] = String.format("%s", getString(R.string.ids_linear))
                }
                BandMode.OctaveSingle -> {
                    strings[i] = String.format("%s", "Octave 1/1")
                }
                BandMode.OctaveOneThird -> {
                    strings[i] = String.format("%s", "Octave 1/3")
                }
                else ->
                    strings[i] = String.format("%s", getString(R.string.ids_custom))
            }
        }

        // An ordinal outside BandMode's range would make the strings lookup throw.
        val prefCalibration = Prefs.getInt(
            getString(R.string.settingKeyCalibrationType),
            BandMode.Linear.ordinal
        )

        calibrationType = strings[prefCalibration]
        binding.calibrationLabel.text = String.format("%s: ", getString(R.string.ids_calibration))
        binding.calibrationValue.text = calibrationType

        binding.instantaneousLabel.text = String.format("%s (%s): ", getString(R.string.ids_instantaneous), freqWeighting)
        binding.avgLabel.text = String.format("%s (%s): ", "Avg/Leq", freqWeighting)
        binding.minLabel.text = String.format("%s (%s): ", "Min", freqWeighting)
        binding.maxLabel.text = String.format("%s (%s): ", "Max", freqWeighting)
        binding.peakLabel.text = String.format("%s (%s): ", "Peak", freqWeighting)
    }

    /**
     * The observer is bound to viewLifecycleOwner, so it is removed when the view is destroyed.
     * Each recreated view subscribes again.
     */
    private fun observeSplMeter() {

        (activity as MainActivity).getService()?.let { service ->
            val data = service.responseTimeLiveData
            // The service may expose no LiveData; in that case no live values are shown.
            data?.let {
                it.observe(viewLifecycleOwner, { values ->
                    bindSplValues(binding, values)
                })
            }
        }
    }
}
