/*
 * Drives the sound level meter screen: it reads live results from the recording service that
 * MainActivity exposes and shows them on a needle gauge, numeric labels, a level chart and
 * whichever graph page the top pager shows. onCreateView inflates the binding, initUI builds the
 * five graph views and wires every control, and then the observers are registered; the ones that
 * need the service wait until activityViewModel.serviceBound turns true. Settings such as FFT
 * size, window, scale, octave, weighting, theme and the loud noise threshold live in Prefs, where
 * the dialogs write them and initUI or LiveData observers read them back. updateControlsVisibility
 * fades the floating graph controls and a main-thread Handler hides them after a delay, while
 * updateRecordingButtons keeps the start, stop, save and reset controls in step with the recorder
 * state.
 */
package com.solvevia.decibel.ui.spl

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.solvevia.base.ui.graphs.bar.BarGraphView
import com.solvevia.base.ui.graphs.fft.FFTGraphView
import com.solvevia.base.ui.graphs.histogram.HistogramView
import com.solvevia.base.ui.graphs.wave.WaveformView
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import settings.ReportInterval as AutoSaveInterval
import settings.BandWidth
import settings.ColorTheme
import settings.FftSize
import settings.GraphStyle as PlotType
import settings.ScaleType
import settings.WeightingCurve
import settings.WindowFunction
import com.solvevia.base.utilities.booleanLiveData
import com.solvevia.base.utilities.floatLiveData
import com.solvevia.base.utilities.intLiveData
import settings.formatDuration
import settings.mapRange
import settings.openAppSettingsFrom
import settings.resolveThemeAttribute
import settings.showMessageDialog
import settings.showPremiumRequiredDialog
import app.databinding.SplMeterFragmentBinding
import graphs.GraphsAdapter
import levels.ChartLevels
import com.pixplicity.easyprefs.library.Prefs
import app.audio.FFTFrameResults
import app.audio.ResponseTimeResults
import scalechart.ScaleChartReferencesDialog
import spectrogram.SpectrogramLayout
import ui.nav.SplFragmentDirections
import splmeter.SplViewModel
import app.ui.spl.SplMeterDialogFragment as SummaryReportDialog
import app.calibration.ActivityViewModel
import timber.log.Timber

/**
 * Keeps the graph views, the floating-control timer and the alarm drag state in fields because the
 * touch handler, the LiveData observers and the dialogs all read and change them between calls.
 */
class SplFragment : Fragment() {

    /**
     * Offset between the alarm marker's top and the finger's raw Y, taken on ACTION_DOWN and added
     * on every ACTION_MOVE so the marker keeps the point where it was grabbed instead of jumping
     * its top under the finger.
     */
    private var touchOffsetY = 0f
    /**
     * Set first thing in onCreateView, so every method here may only run after that call.
     */
    private lateinit var binding: SplMeterFragmentBinding
    /**
     * The five graph views are created in initUI and the same instances go into graphsAdapter;
     * they stay null until then, which is why every use here goes through a safe call.
     */
    private var fftGraphView: FFTGraphView? = null
    private var barGraphView: BarGraphView? = null
    private var spectrogramView: SpectrogramLayout? = null
    private var histogramView: HistogramView? = null
    private var waveformView: WaveformView? = null
    /**
     * Last requested state of the floating controls; the click view flips it and
     * updateControlsVisibility stores each new value.
     */
    private var controlsVisible = false
    private val activityViewModel: ActivityViewModel by activityViewModels()
    private val splViewModel: SplViewModel by viewModels()
    /**
     * Page order follows the array handed over in initUI, so pager index 0 is the FFT graph and
     * index 4 the waveform; the saved default graph index relies on that order.
     */
    private val graphsAdapter = GraphsAdapter()
    /**
     * How long the floating controls stay up after being shown with timeout; the hide is posted at
     * this value plus the 250 ms fade, so 6250 ms.
     */
    private val autoHideDelayMs = 6000L
    /**
     * Bound to the main looper so autoHideRunnable runs on the UI thread, where the views may be
     * changed.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Calls updateControlsVisibility(false); its default timeout has no effect here because a hide
     * is only posted when visible is true.
     */
    private val autoHideRunnable = Runnable { updateControlsVisibility(false) }
    /**
     * Time in ms of the last ACTION_DOWN on the alarm marker; -1 until the first touch.
     */
    private var lastTouchTime: Long = -1L
    /**
     * A press shorter than this, counted from ACTION_DOWN to ACTION_UP or ACTION_CANCEL, is taken
     * as a tap and opens loud noise detection.
     */
    private val touchDelayMs = 200L

    /**
     * Fades the floating graph controls in or out.
     * @param visible Whether controls should be visible
     * @param timeout Whether to hide the controls again after [autoHideDelayMs]
     */
    private fun updateControlsVisibility(visible: Boolean, timeout: Boolean = true) {
        // Stored before animating so a click on floatingControlsClickView that flips
        // controlsVisible sees the new target even while a fade is still running.
        controlsVisible = visible
        // The page is read once here; every onAnimationEnd below decides per-graph button
        // visibility from this captured value, not from the page shown when the 250 ms fade ends.
        val graphView = graphsAdapter.getGraphView(binding.topGraphViewPager.currentItem)

        // fps and imsiPrivacyText are nullable bindings, present only in some layout variants, so
        // their fades are skipped where the view is absent. Visibility is set in onAnimationEnd,
        // so a fading-out view stays laid out until its alpha reaches 0.
        binding.fps?.let { button ->
            ObjectAnimator.ofFloat(
                binding.fps,
                View.ALPHA,
                button.alpha,
                if (visible) 1f else 0f
            ).apply {
                duration = 250L
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        button.visibility = if (visible) View.VISIBLE else View.GONE
                    }
                })
                start()
            }
        }

        binding.imsiPrivacyText?.let { label ->
            ObjectAnimator.ofFloat(label, View.ALPHA, label.alpha, if (visible) 1f else 0f).apply {
                duration = 250L
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        label.visibility = if (visible) View.VISIBLE else View.GONE
                    }
                })
                start()
            }
        }

        // The prev and next buttons end visible for every graph, unlike the option buttons below
        // whose end state also depends on the type of graphView.
        ObjectAnimator.ofFloat(
            binding.prevGraphButton,
            View.ALPHA,
            binding.prevGraphButton.alpha,
            if (visible) 1f else 0f
        ).apply {
            duration = 250L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.prevGraphButton.visibility = if (visible) View.VISIBLE else View.GONE
                }
            })
            start()
        }

        ObjectAnimator.ofFloat(
            binding.nextGraphButton,
            View.ALPHA,
            binding.nextGraphButton.alpha,
            if (visible) 1f else 0f
        ).apply {
            duration = 250L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.nextGraphButton.visibility = if (visible) View.VISIBLE else View.GONE
                }
            })
            start()
        }

        ObjectAnimator.ofFloat(
            binding.scaleRefButton,
            View.ALPHA,
            binding.scaleRefButton.alpha,
            if (visible) 1f else 0f
        ).apply {
            duration = 250L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.scaleRefButton.visibility = if (visible) View.VISIBLE else View.GONE
                }
            })
            start()
        }

        // Scale type applies only to the FFT graph and the spectrogram; on other pages this button
        // ends GONE even when visible is true, though its alpha still fades to 1.
        ObjectAnimator.ofFloat(
            binding.scaleTypeButton,
            View.ALPHA,
            binding.scaleTypeButton.alpha,
            if (visible) 1f else 0f
        ).apply {
            duration = 250L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.scaleTypeButton.visibility =
                        if (visible && (graphView is FFTGraphView || graphView is SpectrogramLayout)) View.VISIBLE
                        else View.GONE
                }
            })
            start()
        }

        // Octave band width is offered only on the bar graph page.
        ObjectAnimator.ofFloat(
            binding.octaveTypeButton,
            View.ALPHA,
            binding.octaveTypeButton.alpha,
            if (visible) 1f else 0f
        ).apply {
            duration = 250L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.octaveTypeButton.visibility =
                        if (visible && graphView is BarGraphView) View.VISIBLE else View.GONE
                }
            })
            start()
        }

        // FFT size applies to the three spectral views, FFT, bar and spectrogram, and not to the
        // histogram or waveform pages.
        ObjectAnimator.ofFloat(
            binding.fftSizeButton,
            View.ALPHA,
            binding.fftSizeButton.alpha,
            if (visible) 1f else 0f
        ).apply {
            duration = 250L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.fftSizeButton.visibility =
                        if (visible && (graphView is FFTGraphView || graphView is BarGraphView || graphView is SpectrogramLayout)) View.VISIBLE
                        else View.GONE
                }
            })
            start()
        }

        // The window button follows the same three-view rule as the FFT size button.
        ObjectAnimator.ofFloat(
            binding.fftWindowButton,
            View.ALPHA,
            binding.fftWindowButton.alpha,
            if (visible) 1f else 0f
        ).apply {
            duration = 250L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.fftWindowButton.visibility =
                        if (visible && (graphView is FFTGraphView || graphView is BarGraphView || graphView is SpectrogramLayout)) View.VISIBLE
                        else View.GONE
                }
            })
            start()
        }

        // The plot type button belongs to the histogram page alone.
        ObjectAnimator.ofFloat(
            binding.histogramTypeButton,
            View.ALPHA,
            binding.histogramTypeButton.alpha,
            if (visible) 1f else 0f
        ).apply {
            duration = 250L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.histogramTypeButton.visibility =
                        if (visible && graphView is HistogramView) View.VISIBLE else View.GONE
                }
            })
            start()
        }

        ObjectAnimator.ofFloat(
            binding.prevGraphButton,
            View.ALPHA,
            binding.prevGraphButton.alpha,
            if (visible) 1f else 0f
        ).apply {
            duration = 250L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.prevGraphButton.visibility = if (visible) View.VISIBLE else View.GONE
                }
            })
            start()
        }

        ObjectAnimator.ofFloat(
            binding.nextGraphButton,
            View.ALPHA,
            binding.nextGraphButton.alpha,
            if (visible) 1f else 0f
        ).apply {
            duration = 250L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.nextGraphButton.visibility = if (visible) View.VISIBLE else View.GONE
                }
            })
            start()
        }

        // Any pending hide is dropped first, so each call restarts the countdown; a call with
        // visible false or timeout false leaves nothing scheduled.
        handler.removeCallbacks(autoHideRunnable)

        if (visible && timeout) {
            // The hide fires after the delay plus the length of the fade-in, 6000 + 250 = 6250 ms.
            handler.postDelayed(autoHideRunnable, autoHideDelayMs + 250L)
        }
    }

    /**
     * Pushes raw sample buffers to the waveform only while the waveform page is current. When
     * getService returns null, no observer is added.
     */
    private fun observeAudioSamples() {
        (activity as MainActivity).getService()?.amplitudeLiveData?.observe(viewLifecycleOwner) { newSamples ->
            if (graphsAdapter.getGraphView(binding.topGraphViewPager.currentItem) is WaveformView) {
                waveformView?.pushBuffer(newSamples)
            }
        }
    }

    /**
     * Pauses the GL surfaces of the FFT graph and spectrogram along with the fragment, and
     * refreshes the recording buttons before calling super.
     */
    override fun onPause() {
        fftGraphView?.fftGLView?.onPause()
        spectrogramView?.spectrogramGLView?.onPause()
        updateRecordingButtons()
        super.onPause()
    }

    /**
     * super runs first, then the GL surfaces paused in onPause are resumed.
     */
    override fun onResume() {
        super.onResume()
        fftGraphView?.fftGLView?.onResume()
        spectrogramView?.spectrogramGLView?.onResume()
    }

    /**
     * Registers four Prefs observers, each built from a key and a default; being tied to
     * viewLifecycleOwner, they stop delivering when the view is destroyed.
     */
    private fun observeAutoSave() {
        Prefs.getPreferences().booleanLiveData(
            resources.getString(R.string.settingKeyDataAutoSaveEnable),
            false
        ).observe(viewLifecycleOwner) { isAutoSaved ->
            binding.autoSaveSeekbar.visibility = if (isAutoSaved) View.VISIBLE else View.GONE
            // Turning auto save on restarts its seekbar at 0; updateRecordingButtons fills it
            // while recording.
            if (isAutoSaved) binding.autoSaveSeekbar.progress = 0
        }

        // The stored int indexes ScaleType.values(), so it must be a valid ordinal; the dialog and
        // initUI use the same index into graph_scale_names for the label.
        Prefs.getPreferences().intLiveData(
            resources.getString(R.string.settingKeyGraphScaleType),
            ScaleType.Logarithm.ordinal
        ).observe(viewLifecycleOwner) { newValue ->
            val scale = ScaleType.values()[newValue]
            fftGraphView?.scaleType = scale
            spectrogramView?.setScaleType(scale)
        }

        Prefs.getPreferences().booleanLiveData(
            resources.getString(R.string.settingKeyLoudNoiseDetectionEnable),
            false
        ).observe(viewLifecycleOwner) { newValue ->
            binding.loudNoiseAlarmButton.setImageResource(if (newValue) R.drawable.ic_alarm_on else R.drawable.ic_alarm_off)
            // The threshold line appears only while detection is on; its alpha is set separately
            // by updateRecordingButtons depending on pause state.
            binding.loudNoiseAlarmLine.visibility = if (newValue) View.VISIBLE else View.GONE
        }

        // The default of 60 dB equals the lowest level the marker drag in handleAlarmButtonTouch
        // can set.
        Prefs.getPreferences().floatLiveData(
            resources.getString(R.string.settingKeyLoudNoiseDetectionThreshold),
            60f
        ).observe(viewLifecycleOwner) { newValue ->
            splViewModel.setThreshold(newValue)
            // Maps the threshold from -30..130 dB onto pager height..0, once the pager has its
            // height. With a linear map and an 800 px pager, 60 dB lands at 800 - 90/160 * 800 = 350 px.
            binding.topGraphViewPager.doOnLayout {
                // y is the marker's top edge; the line is then placed half a marker height lower,
                // at the marker's vertical middle.
                binding.loudNoiseAlarmButton.y = mapRange(
                    newValue,
                    -30f,
                    130f,
                    binding.topGraphViewPager.height.toFloat(),
                    0f
                )
                binding.loudNoiseAlarmLine.y =
                    binding.loudNoiseAlarmButton.y + binding.loudNoiseAlarmButton.height / 2
            }
        }
    }

    /**
     * Shows the permission hint and the settings button while the microphone is denied, and starts
     * recording as soon as permission is reported granted, provided the service is available.
     */
    private fun observeMicPermission() {
        activityViewModel.hasMicrophonePermission.observe(viewLifecycleOwner) { isGranted ->
            binding.micPermissionText.visibility = if (isGranted) View.GONE else View.VISIBLE
            binding.gotoSystemSettingsButton.visibility =
                if (!isGranted) View.VISIBLE else View.GONE
            if (isGranted) (activity as MainActivity).getService()?.startRecording()
        }
    }

    /**
     * Drags the alarm marker to set the loud noise threshold; a short tap opens loud noise detection.
     */
    private fun handleAlarmButtonTouch(view: View, event: MotionEvent): Boolean {
        // y grows downward, so louder thresholds sit higher: 130 dB maps to y 0 and -30 dB to the
        // pager height.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                binding.loudNoiseAlarmButton.background = ContextCompat.getDrawable(requireContext(), R.drawable.btn_tag_selected)
                // Raw screen coordinates keep the offset stable while the marker moves under the
                // finger; a marker at y 350 touched at rawY 500 gives an offset of -150.
                touchOffsetY = binding.loudNoiseAlarmButton.y - event.rawY
                lastTouchTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_MOVE -> {
                // With an 800 px pager and the linear map used by the threshold observer, min is
                // 350 px (60 dB) and max is 0 px (130 dB); coerceIn(max, min) keeps the marker
                // between them, so a drag sets no threshold below 60 dB or above 130 dB.
                val min = mapRange(60f, -30f, 130f, binding.topGraphViewPager.height.toFloat(), 0f)
                val max = mapRange(130f, -30f, 130f, binding.topGraphViewPager.height.toFloat(), 0f)
                // Continuing the example with offset -150, rawY 450 puts the marker at 300 px,
                // while rawY 700 gives 550 and is clamped to 350.
                binding.loudNoiseAlarmButton.y = (event.rawY + touchOffsetY).coerceIn(max, min)
                binding.loudNoiseAlarmLine.y =
                    binding.loudNoiseAlarmButton.y + binding.loudNoiseAlarmButton.height / 2
            }
            // The threshold is computed and saved before the tap check, so a tap also rewrites it
            // from the marker's current y; the Prefs write reaches the threshold observer, which
            // repositions the marker and calls setThreshold.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                binding.loudNoiseAlarmButton.background = ContextCompat.getDrawable(requireActivity(), R.drawable.btn_tag_normal)
                // Inverse of the placement mapping: the pager height maps to -30 dB and 0 to 130
                // dB, so y 350 on an 800 px pager gives back 60 dB.
                val threshold = mapRange(
                    binding.loudNoiseAlarmButton.y,
                    binding.topGraphViewPager.height.toFloat(),
                    0f,
                    -30f,
                    130f
                )
                Prefs.putFloat(
                    getString(R.string.settingKeyLoudNoiseDetectionThreshold),
                    threshold
                )
                // Measured from ACTION_DOWN, so a drag released within 200 ms also counts as a
                // tap.
                if (System.currentTimeMillis() - lastTouchTime < touchDelayMs) {
                    openLoudNoiseDetection()
                    // A tap reports the final event as not consumed; all other events return true
                    // so the marker keeps receiving the gesture.
                    return false
                }
            }
        }
        return true
    }

    /**
     * The label text is the mode itself: onNewResponseTimeResults compares it with the exact
     * strings MAX and PEAK, so changing either string changes what is shown. The value goes back
     * to the placeholder until the next result arrives.
     */
    private fun toggleMaxPeakLabel() {
        binding.maxLabel.text = if (binding.maxLabel.text == "MAX") "PEAK" else "MAX"
        binding.maxValueLabel.text = "--.-"
    }

    /**
     * Same scheme as the max label, switching between the strings AVG and MIN that
     * onNewResponseTimeResults checks.
     */
    private fun toggleAvgMinLabel() {
        binding.avgLabel.text = if (binding.avgLabel.text == "AVG") "MIN" else "AVG"
        binding.avgValueLabel.text = "--.-"
    }

    /**
     * Cycles the recorder: during a save it stops and shows a wait message, a paused recording
     * resumes, a running one stops and an idle one starts. Without microphone permission it only
     * asks MainActivity to request it.
     */
    private fun toggleRecording() {
        // These flags are null when the activity is not a MainActivity or no service is bound;
        // comparing with == true treats null as false.
        val isRecording = (activity as? MainActivity)?.getService()?.audioRecorder?.isRecording
        val isPaused = (activity as? MainActivity)?.getService()?.audioRecorder?.isPaused
        val isSaving = (activity as? MainActivity)?.getService()?.audioRecorder?.isSaving

        // The reads above use as?, so they do not throw on a detached fragment; the cast below
        // only runs once activity is known to be non-null.
        if (activity == null) return
        val mainActivity = activity as MainActivity
        if (mainActivity.hasRecordAudioPermission()) {
            if (isSaving == true) {
                mainActivity.getService()?.stopRecording()
                // While a save runs, a tap calls stopRecording and shows the wait message instead
                // of starting or resuming.
                showMessageDialog(
                    requireContext(),
                    String.format(
                        "%s %s",
                        getString(R.string.ids_operation_in_progress_alert),
                        getString(R.string.ids_please_wait)
                    )
                )
                return
            }

            if (isRecording == true) {
                // Paused resumes, running stops; both log the same stop event.
                if (isPaused == true) mainActivity.getService()?.resumeRecording()
                else mainActivity.getService()?.stopRecording()

                Firebase.analytics.logEvent("select_item") {
                    param("item_name", "spl_button_stop")
                }
            } else {
                mainActivity.getService()?.startRecording()

                // Save and reset become clickable at full opacity; updateRecordingButtons below
                // recomputes both from the recorder state.
                binding.saveButton.alpha = 1f
                binding.saveButton.isClickable = true
                binding.resetButton.isClickable = true
                binding.resetButton.alpha = 1f

                Firebase.analytics.logEvent("select_item") {
                    param("item_name", "spl_button_start")
                }
            }

            // Runs on every path with permission except the saving one, which returns early.
            updateRecordingButtons()
        } else {
            mainActivity.requestRecordAudioPermission()
        }
    }

    /**
     * The save dialog is owned by MainActivity; this only opens it and logs the tap.
     */
    private fun saveRecording() {
        (activity as MainActivity).showSaveRecordingDialog()
        Firebase.analytics.logEvent("select_item") {
            param("item_name", "spl_button_save_recording")
        }
    }

    /**
     * The controls are pinned with no timeout while the dialog is up; OK or Cancel shows them
     * again with the auto-hide running.
     */
    private fun showFftWindowDialog() {
        updateControlsVisibility(true, false)
        val defaultValue =
            Prefs.getInt(getString(R.string.settingKeyWindowType), WindowFunction.Hanning.ordinal)
        // Radio taps only change this local; nothing is stored until OK, so Cancel leaves the
        // Prefs value as it was.
        var selectedItem = defaultValue
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("FFT Window")
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ ->
                updateControlsVisibility(true, true)
            }
            .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ ->
                binding.fftWindowButtonText.text =
                    String.format("%s", resources.getStringArray(R.array.fft_windowing_names)[selectedItem])
                updateControlsVisibility(true, true)
                // The index into fft_windowing_names is stored directly, so that array must follow
                // WindowFunction order for the Hanning default and initUI's label lookup to match.
                Prefs.putInt(getString(R.string.settingKeyWindowType), selectedItem)
                Firebase.analytics.logEvent("select_item") {
                    param("item_name", "spl_button_window_yes")
                }
            }
            .setSingleChoiceItems(R.array.fft_windowing_names, defaultValue) { _, which ->
                selectedItem = which
            }.show()
        Firebase.analytics.logEvent("select_item") {
            param("item_name", "spl_button_window")
        }
    }

    /**
     * Resets max and peak only while recording; with no service or an idle recorder it returns
     * with no dialog and no log.
     */
    private fun showResetMaxDialog() {
        val service = (activity as MainActivity).getService()
        if (service != null) {
            if (!service.audioRecorder.isRecording) return
            // The message names whichever mode the max label shows, MAX or PEAK.
            val message = getString(R.string.ids_max_value_will_be_reset, binding.maxLabel.text)
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(
                    String.format(
                        "%s\n\n%s",
                        message,
                        resources.getString(R.string.ids_are_you_sure)
                    )
                )
                .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ -> }
                .setPositiveButton(resources.getString(R.string.ids_yes)) { _, _ ->
                    binding.maxValueLabel.text = "--.-"
                    // Peaks are cleared both in the gauge view and in the service's spectrum
                    // analyzer, so both start over from the next result.
                    binding.gaugeMinPeakView.resetPeak()
                    service.spectrumAnalyzer.resetPeaks()
                    Firebase.analytics.logEvent("select_item") {
                        param("item_name", "spl_button_reset_max_yes")
                    }
                }.show()
            Firebase.analytics.logEvent("select_item") {
                param("item_name", "spl_button_reset_max")
            }
        }
    }

    /**
     * names mirrors fft_size_names with a lock mark on S4096 and S8192 for users without premium;
     * index i is matched to FftSize.values()[i], so the array and the enum must list sizes in the
     * same order.
     */
    private fun showFftSizeDialog() {
        val fftSizeNames = resources.getStringArray(R.array.fft_size_names)
        val names = arrayOfNulls<CharSequence>(fftSizeNames.size)
        for (i in fftSizeNames.indices) {
            // Premium is read from the LiveData value when the dialog opens; null counts as not
            // premium.
            names[i] = if (activityViewModel.premium.value != true &&
                (FftSize.values()[i] == FftSize.S4096 || FftSize.values()[i] == FftSize.S8192)
            ) String.format("%s - 🔒", fftSizeNames[i]) else fftSizeNames[i]
        }
        updateControlsVisibility(true, false)
        val defaultValue =
            Prefs.getInt(getString(R.string.settingKeyFFTSizeType), FftSize.S2048.ordinal)
        var selectedItem = defaultValue
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("FFT Size")
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ ->
                updateControlsVisibility(true, true)
            }
            .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ ->
                binding.fftSizeButtonText.text =
                    String.format("%s", resources.getStringArray(R.array.fft_size_names)[selectedItem])
                updateControlsVisibility(true, true)
                // Only unlocked sizes reach this write, because locked taps never update
                // selectedItem.
                Prefs.putInt(getString(R.string.settingKeyFFTSizeType), selectedItem)
                Firebase.analytics.logEvent("select_item") {
                    param("item_name", "spl_button_fft_size_yes")
                }
            }
            .setSingleChoiceItems(names, defaultValue) { dialog, which ->
                if (activityViewModel.premium.value != true &&
                    (FftSize.values()[which] == FftSize.S4096 || FftSize.values()[which] == FftSize.S8192)
                ) {
                    // The prompt's positive action opens MainActivity's paywall and logs which
                    // dialog led there.
                    requireActivity().showPremiumRequiredDialog(getString(R.string.ids_pro_upgrade_notice)) { _, _ ->
                        (activity as MainActivity).presentPaywall()
                        Firebase.analytics.logEvent("select_content") {
                            param("item_name", "paywall_from_spl_fft_size")
                        }
                    }
                    (dialog as AlertDialog).listView.setItemChecked(selectedItem, true)
                } else selectedItem = which
            }.show()
        Firebase.analytics.logEvent("select_item") {
            param("item_name", "spl_button_fft_size")
        }
    }

    /**
     * Unlike the graph option dialogs, this one neither pins nor re-shows the floating controls.
     */
    private fun showFreqWeightingDialog() {
        val freqWeightNames = resources.getStringArray(R.array.weighting_array)
        val names = arrayOfNulls<CharSequence>(freqWeightNames.size)
        // Either premium or the older frequency-weighting purchase unlocks TypeC and Type468; the
        // check is made once, when the dialog opens.
        val premium = activityViewModel.premium.value == true ||
                activityViewModel.oldIapFrequencyWeightings.value == true
        for (i in freqWeightNames.indices) {
            names[i] = if (!premium && (WeightingCurve.values()[i] == WeightingCurve.TypeC || WeightingCurve.values()[i] == WeightingCurve.Type468)
            ) String.format("%s - 🔒", freqWeightNames[i]) else freqWeightNames[i]
        }
        val defaultValue = Prefs.getInt(
            getString(R.string.settingKeyFrequencyWeighting),
            WeightingCurve.TypeA.ordinal
        )
        var selectedItem = defaultValue
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(resources.getString(R.string.ids_frequency_weighting))
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ -> }
            .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ ->
                Prefs.putInt(
                    getString(R.string.settingKeyFrequencyWeighting),
                    selectedItem
                )
                (binding.freqWeightingButton as? TextView)?.text = freqWeightNames[selectedItem]
            }
            .setSingleChoiceItems(names, defaultValue) { dialog, which ->
                if (!premium && (WeightingCurve.values()[which] == WeightingCurve.TypeC || WeightingCurve.values()[which] == WeightingCurve.Type468)) {
                    // Same lock-and-recheck as the FFT size dialog, applied to TypeC and Type468.
                    requireActivity().showPremiumRequiredDialog(getString(R.string.ids_pro_upgrade_notice)) { _, _ ->
                        (activity as MainActivity).presentPaywall()
                        Firebase.analytics.logEvent("select_content") {
                            param("item_name", "paywall_from_spl_freq_weighting")
                        }
                    }
                    (dialog as AlertDialog).listView.setItemChecked(
                        selectedItem,
                        true
                    )
                } else selectedItem = which
            }.show()
        Firebase.analytics.logEvent("select_item") {
            param("item_name", "spl_button_frequency_weighting")
        }
    }

    /**
     * Pins the controls while choosing a linear or logarithmic graph scale.
     */
    private fun showGraphScaleDialog() {
        updateControlsVisibility(true, false)
        val defaultScaleType =
            Prefs.getInt(getString(R.string.settingKeyGraphScaleType), ScaleType.Logarithm.ordinal)
        var selectedItem = defaultScaleType
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(resources.getString(R.string.ids_scale))
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ ->
                updateControlsVisibility(true, true)
            }
            .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ ->
                binding.scaleTypeButtonText.text =
                    String.format("%s", resources.getStringArray(R.array.graph_scale_names)[selectedItem])
                updateControlsVisibility(true, true)
                // Writing this key triggers the scale observer in observeAutoSave, which passes
                // the new ScaleType to the FFT graph and the spectrogram.
                Prefs.putInt(getString(R.string.settingKeyGraphScaleType), selectedItem)
                Firebase.analytics.logEvent("select_item") {
                    param("item_name", "spl_button_graph_scale_yes")
                }
            }
            .setSingleChoiceItems(R.array.graph_scale_names, defaultScaleType) { _, which ->
                selectedItem = which
            }.show()
        Firebase.analytics.logEvent("select_item") {
            param("item_name", "spl_button_graph_scale")
        }
    }

    /**
     * The order of items must match the PlotType ordinals stored under the histogram key; initUI
     * builds the same three labels for the button text.
     */
    private fun showHistogramPlotDialog() {
        updateControlsVisibility(true, false)
        val items = arrayOf(
            String.format("%s & %s", getString(R.string.ids_lines), getString(R.string.ids_dots)),
            getString(R.string.ids_lines),
            getString(R.string.ids_dots)
        )
        // Copies the three labels into the CharSequence array that the single-choice list takes.
        val names = arrayOfNulls<CharSequence>(3)
        for (i in 0 until 3) names[i] = items[i]
        val defaultValue = Prefs.getInt(
            getString(R.string.settingKeyHistogramPlotType),
            PlotType.LinesAndDots.ordinal
        )
        var selectedItem = defaultValue
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(resources.getString(R.string.ids_graph))
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ ->
                updateControlsVisibility(true, true)
            }
            .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ ->
                Prefs.putInt(
                    getString(R.string.settingKeyHistogramPlotType),
                    selectedItem
                )
                // The button label comes from the same items array the dialog listed.
                binding.histogramTypeText.text = items[selectedItem]
                updateControlsVisibility(true, true)
            }
            .setSingleChoiceItems(names, defaultValue) { _, which ->
                selectedItem = which
            }
            .show()
        Firebase.analytics.logEvent("select_item") {
            param("item_name", "spl_button_histogram_plot_type")
        }
    }

    /**
     * Does nothing when the fragment is detached; otherwise the dialog goes to the activity's
     * fragment manager.
     */
    private fun showSummaryDialog() {
        activity?.let {
            SummaryReportDialog().show(it.supportFragmentManager, "Summary Dialog")
            Firebase.analytics.logEvent("select_content") {
                param("item_name", "SummaryReportDialog")
            }
            Firebase.analytics.logEvent("select_item") {
                param("item_name", "spl_button_summary_report")
            }
        }
    }

    /**
     * Only the OneSixth band width is locked; graph_octave_names and BandWidth must list widths in
     * the same order for the lock mark to land on it.
     */
    private fun showOctaveDialog() {
        val splOctaveNames = resources.getStringArray(R.array.graph_octave_names)
        val names = arrayOfNulls<CharSequence>(splOctaveNames.size)
        for (i in splOctaveNames.indices) {
            names[i] = if (activityViewModel.premium.value != true && BandWidth.values()[i] == BandWidth.OneSixth
            ) String.format("%s - 🔒", splOctaveNames[i]) else splOctaveNames[i]
        }
        updateControlsVisibility(true, false)
        val savedOctaveType =
            Prefs.getInt(getString(R.string.settingKeyGraphOctaveType), BandWidth.OneThird.ordinal)
        var selectedItem = savedOctaveType
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Octave")
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ ->
                updateControlsVisibility(true, true)
            }
            .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ ->
                binding.octaveTypeButtonText.text =
                    String.format("%s", resources.getStringArray(R.array.graph_octave_names)[selectedItem])
                updateControlsVisibility(true, true)
                // initUI reads this index back into graph_octave_names for the button label on the
                // next view creation.
                Prefs.putInt(getString(R.string.settingKeyGraphOctaveType), selectedItem)
                Firebase.analytics.logEvent("select_item") {
                    param("item_name", "spl_button_octave_type_yes")
                }
            }
            .setSingleChoiceItems(names, savedOctaveType) { dialog, which ->
                if (activityViewModel.premium.value != true && BandWidth.values()[which] == BandWidth.OneSixth
                ) {
                    requireActivity().showPremiumRequiredDialog(getString(R.string.ids_pro_upgrade_notice)) { _, _ ->
                        (activity as MainActivity).presentPaywall()
                        Firebase.analytics.logEvent("select_content") {
                            param("item_name", "paywall_from_spl_octave_type")
                        }
                    }
                    (dialog as AlertDialog).listView.setItemChecked(
                        selectedItem,
                        true
                    )
                } else selectedItem = which
            }
            .show()
        Firebase.analytics.logEvent("select_item") {
            param("item_name", "spl_button_octave_type")
        }
    }

    /**
     * Pauses before asking, then either resumes or clears everything. isPaused is read before
     * pausing, so Cancel resumes only a recording that was running; a null value, meaning no
     * service, returns before any dialog.
     */
    private fun showResetRecordingDialog() {
        val isPaused = (activity as? MainActivity)?.getService()?.audioRecorder?.isPaused
        if (activity == null || isPaused == null) return

        (activity as MainActivity).getService()?.pauseRecording()

        // setCancelable(false) forces one of the two buttons, so the pause taken above is always
        // either undone or followed by stopAll.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(resources.getString(R.string.ids_reset_recording))
            .setMessage(
                String.format(
                    "%s\n\n%s",
                    resources.getString(R.string.ids_the_current_recording_data_will_be_reset),
                    resources.getString(R.string.ids_are_you_sure)
                )
            ).setCancelable(false)
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ ->
                if (!isPaused) (activity as MainActivity).getService()?.resumeRecording()
            }
            .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ ->
                (activity as MainActivity).getService()?.stopAll()
                // stopAll acts on the service; resetUi then clears this screen's views to match.
                resetUi()
                Firebase.analytics.logEvent("select_item") {
                    param("item_name", "spl_button_reset_recording_yes")
                }
            }.show()
        Firebase.analytics.logEvent("select_item") {
            param("item_name", "spl_button_reset_recording")
        }
    }

    /**
     * Navigates only while the current destination is this fragment, so a second tap after leaving
     * does not try the action from another destination; the event is logged either way.
     */
    private fun openLoudNoiseDetection() {
        val currentDest = findNavController().currentDestination
        if (currentDest != null && currentDest.id == R.id.fragment_spl) {
            val directions = SplFragmentDirections.actionSplFragmentToLoudNoiseDetectionFragment()
            findNavController().navigate(directions)
        }
        Firebase.analytics.logEvent("select_item") {
            param("item_name", "spl_button_loud_noise_detection")
        }
    }

    private fun showUpgradePaywall() {
        (activity as MainActivity).presentPaywall()
        Firebase.analytics.logEvent("select_content") {
            param("item_name", "paywall_from_spl_btn_upgrade")
        }
        Firebase.analytics.logEvent("select_item") {
            param("item_name", "spl_button_upgrade")
        }
    }

    /**
     * Stores the SPL bottom nav item id as the selected one, but only when the navigation actually
     * happens.
     */
    private fun navigateToMinimal() {
        val currentDest = findNavController().currentDestination
        if (currentDest != null && currentDest.id == R.id.fragment_spl) {
            Prefs.putInt(
                getString(R.string.settingKeyBottomNavSelectedId),
                R.id.nav_item_spl
            )
            val directions = SplFragmentDirections.actionSplFragmentToSplMinimalFragment()
            findNavController().navigate(directions)
        }
        Firebase.analytics.logEvent("select_item") {
            param("item_name", "spl_button_minimal")
        }
    }

    /**
     * Saving a theme recreates the activity so it is applied; the analytics event with the chosen
     * theme name is logged after the recreate call.
     */
    private fun showThemeDialog() {
        val defaultValue = Prefs.getInt(getString(R.string.settingKeyTheme), ColorTheme.Dark.ordinal)
        var selectedItem = defaultValue
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.ids_theme))
            .setSingleChoiceItems(R.array.theme_names, defaultValue) { _, which ->
                selectedItem = which
            }
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ -> }
            .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ ->
                Prefs.putInt(getString(R.string.settingKeyTheme), selectedItem)
                ActivityCompat.recreate(requireActivity())
                val name = String.format("%s", resources.getStringArray(R.array.theme_names)[selectedItem])
                Firebase.analytics.logEvent("select_item") {
                    param("item_name", "spl_theme")
                    param("value", name)
                }
            }
            .show()
    }

    private fun observeViewModels() {
        // Each timer tick refreshes the buttons and both seekbars.
        activityViewModel.timerTick.observe(viewLifecycleOwner) { updateRecordingButtons() }
        activityViewModel.shouldResetUi.observe(viewLifecycleOwner) { shouldResetUi ->
            if (shouldResetUi) {
                resetUi()
                // shouldResetUi works as a one-shot flag: setting it back to false stops the reset
                // from running again when an observer is attached and receives the current value.
                activityViewModel.shouldResetUi.value = false
            }
        }
        // percent is a fraction, so 0.42 shows as 42%.
        activityViewModel.savingProgress.observe(viewLifecycleOwner) { percent ->
            binding.savePercentLabel?.text = String.format("%d%%", (percent * 100).toInt())
            // During a save, the start/stop seekbar counts down on a 0..1000 scale: 0.42 gives
            // (1.0 - 0.42) * 1000 = 580.
            if (activityViewModel.isBeingSaved.value == true) binding.startStopSeekbar?.progress =
                ((1.0 - percent) * 1000).toInt()
        }
        activityViewModel.isBeingSaved.observe(viewLifecycleOwner) { isBeingSaved ->
            binding.savePercentLabel?.visibility = if (isBeingSaved) View.VISIBLE else View.GONE
            // The start drawable is removed during a save, leaving room for the percent label.
            binding.startStopButton.background =
                if (!isBeingSaved) ContextCompat.getDrawable(requireContext(), R.drawable.btn_start) else null
        }
    }

    private fun observePurchasePremiumChanged() {
        // Hides the upgrade button once premium becomes true; a later false does not show it
        // again.
        activityViewModel.premium.observe(viewLifecycleOwner) { isPremium ->
            if (isPremium) binding.upgradeButton.visibility = View.GONE
            Timber.d("observePurchasePremiumChanged: $isPremium")
        }
    }

    /**
     * Runs once the service is bound; if getService returns null, neither stream is observed.
     */
    private fun observeSplMeter() {
        (activity as MainActivity).getService()?.fftFrameLiveData?.observe(viewLifecycleOwner) { fftResults -> onNewFftResult(fftResults) }
        (activity as MainActivity).getService()?.responseTimeLiveData?.observe(viewLifecycleOwner) { responseTimeResults ->
            onNewResponseTimeResults(
                responseTimeResults
            )
        }
    }

    /**
     * Spectral frames are drawn only while recording and only into the page on screen; the
     * histogram and waveform pages ignore them.
     */
    private fun onNewFftResult(r: FFTFrameResults) {
        val isRecording = (activity as? MainActivity)?.getService()?.audioRecorder?.isRecording
        // isRecording is null without a service, so this condition holds only when the recorder
        // reports true.
        if (activity != null && isRecording != null && isRecording) {
            when (val graphView = graphsAdapter.getGraphView(binding.topGraphViewPager.currentItem)) {
                is FFTGraphView -> graphView.updateFrequencyData(
                    r.freqBins, r.freqDBs, r.freqPeaks, r.peakBin, r.peakHz
                )

                is BarGraphView -> graphView.updateBands(
                    r.freqBins, r.freqDBs, r.freqPeaks, r.peakBin, r.peakHz
                )

                is SpectrogramLayout -> graphView.updateSpectrogram(r.freqBins, r.freqDBs)
            }
        }
    }

    /**
     * Draws the gauge, labels, level chart and histogram from each response time result; results
     * arriving while idle are dropped.
     */
    private fun onNewResponseTimeResults(r: ResponseTimeResults) {
        val isRecording = (activity as? MainActivity)?.getService()?.audioRecorder?.isRecording
        // A current level below -100 or above 200 is dropped, so such a frame changes nothing on
        // screen.
        if (activity != null && isRecording != null && isRecording && !(r.current < -100f) && !(r.current > 200f)) {
            // Leaves quietly if the service is no longer available.
            val service = (activity as MainActivity).getService() ?: return

            // Picks the first entry whose threshold is at or above the level. When no entry
            // qualifies, the title of the last, loudest entry is used.
            val range = ChartLevels.levelList.firstOrNull { r.current <= it.threshold }
            val titleResId = range?.titleResId ?: ChartLevels.levelList.last().titleResId
            binding.scaleRefButton.text = getString(titleResId)
            binding.scaleChartView.setCurrentLevel(r.current)

            // Needle rotates around its bottom center
            binding.gaugeNeedle.pivotX = binding.gaugeNeedle.width / 2f
            // The pivot is set from the measured size on every result, so the needle turns about
            // its bottom center even after a resize.
            binding.gaugeNeedle.pivotY = binding.gaugeNeedle.height.toFloat()
            // The angle is the level minus 75: 75 dB stands upright at 0 degrees, 15 dB sits at
            // -60 (the rest angle used by resetUi) and 135 dB at 60. The 200 ms animation starts
            // from the current rotation.
            ObjectAnimator.ofFloat(binding.gaugeNeedle, View.ROTATION, binding.gaugeNeedle.rotation, r.current - 75f)
                .apply { duration = 200L; start() }

            binding.instantaneousValueLabel.text = String.format("%.1f", r.current)

            // The label text chooses the value: AVG shows the average, MIN the minimum; any other
            // text leaves the value as it is.
            if (binding.avgLabel.text == "AVG") binding.avgValueLabel.text =
                String.format("%.1f", r.avg)
            else if (binding.avgLabel.text == "MIN") binding.avgValueLabel.text =
                String.format("%.1f", r.min)

            // Max or peak is shown only when above the average, so max 70.0 with avg 70.0 shows
            // --.-.
            if (binding.maxLabel.text == "MAX") {
                binding.maxValueLabel.text =
                    if (r.max > r.avg) String.format("%.1f", r.max) else "--.-"
            } else if (binding.maxLabel.text == "PEAK") {
                binding.maxValueLabel.text =
                    if (r.peak > r.avg) String.format("%.1f", r.peak) else "--.-"
            }

            // The floating label repeats the current level.
            binding.imsiPrivacyText?.text = String.format("%.1f", r.current)

            binding.gaugeMinPeakView.setValues(r.current, r.min, r.peak)
            binding.durationLabel.text = formatDuration(service.spectrumAnalyzer.getElapsedSeconds())
            // Points are added whatever page is shown; the last argument tells the histogram
            // whether it is the page on screen.
            histogramView?.addPoint(
                r.responseTime,
                r.current,
                graphsAdapter.getGraphView(binding.topGraphViewPager.currentItem) is HistogramView
            )
            // Every accepted result also refreshes the buttons and seekbars.
            updateRecordingButtons()
        }
    }

    /**
     * Mirrors recorder and save state: a save hides the start/stop drawable and shows the percent
     * label, a running unpaused recording gets the stop look, anything else the start look. With a
     * service it also enables save and reset only while recording and not saving, and fills both
     * seekbars from the elapsed time.
     */
    private fun updateRecordingButtons() {
        val isRecording = (activity as? MainActivity)?.getService()?.audioRecorder?.isRecording
        val isPaused = (activity as? MainActivity)?.getService()?.audioRecorder?.isPaused
        val isBeingSaved = activityViewModel.isBeingSaved.value
        // The reads above use as? and a nullable LiveData value, so they are done before this
        // guard without risk of a cast failure.
        if (activity == null) return

        if (isBeingSaved == true) {
            binding.savePercentLabel?.visibility = View.VISIBLE
            binding.startStopButton.background = null
        } else {
            binding.savePercentLabel?.visibility = View.GONE
            if (isRecording == true && isPaused == false) {
                binding.startStopButton.background = ContextCompat.getDrawable(requireContext(), R.drawable.btn_stop)
                binding.startStopSeekbar?.setProgressColor(requireContext().resolveThemeAttribute(R.attr.myBtnStopIconColor))
                binding.fps?.background = ContextCompat.getDrawable(requireContext(), R.drawable.btn_stop)
            } else {
                binding.startStopButton.background = ContextCompat.getDrawable(requireContext(), R.drawable.btn_start)
                binding.startStopSeekbar?.setProgressColor(requireContext().resolveThemeAttribute(R.attr.myBtnStartIconColor))
                binding.fps?.background = ContextCompat.getDrawable(requireContext(), R.drawable.btn_start)
            }
        }

        val service = (activity as MainActivity).getService()
        if (service != null) {
            // isBeingSaved == false does not hold for null, so until the save LiveData has a
            // value, save and reset stay disabled.
            if (service.audioRecorder.isRecording && isBeingSaved == false) {
                binding.saveButton.isClickable = true
                binding.saveButton.alpha = 1.0f
                binding.resetButton.isClickable = true
                binding.resetButton.alpha = 1.0f
                // Share of the service's report interval on a 0..100 scale; 60 elapsed seconds of
                // a 60 second interval gives 100.
                binding.autoSaveSeekbar.progress =
                    (service.spectrumAnalyzer.getElapsedSeconds() / service.reportInterval.seconds * 100).toInt()
            } else {
                binding.saveButton.isClickable = false
                binding.saveButton.alpha = 0.3f
                binding.resetButton.isClickable = false
                binding.resetButton.alpha = 0.3f
            }
            // Scaled against the last AutoSaveInterval entry on a 0..1000 scale, so elapsed time
            // equal to that entry's seconds fills it.
            binding.startStopSeekbar?.progress =
                (service.spectrumAnalyzer.getElapsedSeconds() / AutoSaveInterval.values().last().seconds * 1000).toInt()
            // The threshold line is dimmed to 0.3 except while the recorder is paused.
            binding.loudNoiseAlarmLine.alpha = if (!service.audioRecorder.isPaused) 0.3f else 1f
            // The permission hint stays hidden while recording even if the permission check
            // returns false.
            binding.micPermissionText.visibility =
                if (isRecording == true || (activity as MainActivity).hasRecordAudioPermission()) View.GONE else View.VISIBLE
            binding.gotoSystemSettingsButton.visibility =
                if (isRecording == true || (activity as MainActivity).hasRecordAudioPermission()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Returns every view to the idle state: graphs cleared, needle back at -60 degrees, labels at
     * placeholders, save and reset disabled, and the start/stop look chosen by whether a save is
     * running.
     */
    private fun resetUi() {
        fftGraphView?.clear()
        barGraphView?.resetBands()
        histogramView?.clearData()
        waveformView?.clearData()
        spectrogramView?.clear()
        binding.scaleChartView.setCurrentLevel(0f)
        binding.scaleRefButton.text = "..."
        binding.scaleChartView.reset()
        binding.gaugeMinPeakView.reset()
        binding.durationLabel.text = "-"
        // The pivot is set before the rotation so the needle rests by turning about its bottom
        // center, as in onNewResponseTimeResults.
        binding.gaugeNeedle.pivotX = binding.gaugeNeedle.width / 2f
        binding.gaugeNeedle.pivotY = binding.gaugeNeedle.height.toFloat()
        binding.gaugeNeedle.rotation = -60f
        binding.instantaneousValueLabel.text = "--.-"
        binding.avgValueLabel.text = "--.-"
        binding.maxValueLabel.text = "--.-"
        binding.saveButton.isClickable = false
        binding.saveButton.alpha = 0.3f
        binding.resetButton.isClickable = false
        binding.resetButton.alpha = 0.3f
        binding.savePercentLabel?.visibility =
            if (activityViewModel.isBeingSaved.value == true) View.VISIBLE else View.GONE
        binding.startStopButton.background =
            if (activityViewModel.isBeingSaved.value != true) ContextCompat.getDrawable(requireContext(), R.drawable.btn_start) else null
        binding.startStopSeekbar?.progress = 0
        binding.startStopSeekbar?.setProgressColor(requireContext().resolveThemeAttribute(R.attr.myBtnStartIconColor))
        binding.fps?.background = ContextCompat.getDrawable(requireContext(), R.drawable.btn_start)
    }

    /**
     * Users without premium see the upgrade button only while the panel is collapsed; for premium
     * users this leaves the button untouched.
     */
    private fun onExpandCollapseChanged(isChecked: Boolean) {
        if (activityViewModel.premium.value != true) {
            binding.upgradeButton.visibility = if (!isChecked) View.VISIBLE else View.GONE
        }
    }

    /**
     * Builds the graph pager, wires every control and fills option labels from Prefs; each stored
     * index must fall inside the string array it indexes.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        // The weighting button shows the weighting in use.
        (binding.freqWeightingButton as? TextView)?.text = resources.getStringArray(R.array.weighting_array)[Prefs.getInt(
            getString(R.string.settingKeyFrequencyWeighting),
            WeightingCurve.TypeA.ordinal
        )]

        // Each view is kept in a field so the observers can feed it regardless of which page is
        // shown.
        fftGraphView = FFTGraphView(requireContext())
        barGraphView = BarGraphView(requireContext())
        spectrogramView = SpectrogramLayout(requireContext())
        histogramView = HistogramView(requireContext(), null)
        waveformView = WaveformView(requireContext(), null)
        // Array order fixes the page indexes: 0 FFT, 1 bar, 2 spectrogram, 3 histogram, 4
        // waveform.
        graphsAdapter.setGraphViews(
            arrayOf<View>(
                fftGraphView!!, barGraphView!!,
                spectrogramView!!, histogramView!!, waveformView!!
            )
        )
        binding.topGraphViewPager.adapter = graphsAdapter
        binding.graphIndicator.setupWithViewPager(binding.topGraphViewPager, true)

        // A tap on the graph area flips the floating controls; showing them starts the auto-hide
        // countdown.
        binding.floatingControlsClickView.setOnClickListener {
            controlsVisible = !controlsVisible
            updateControlsVisibility(controlsVisible)
        }

        binding.topGraphViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(pos: Int, pOff: Float, pOffPx: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            // Each page change shows the controls, so their per-graph visibility is recomputed for
            // the new page.
            override fun onPageSelected(position: Int) {
                trackGraphPageSelected(position)
            }
        })

        // The saved index must be within 0..4 for the five pages.
        binding.topGraphViewPager.currentItem =
            Prefs.getInt(getString(R.string.settingKeyDefaultGraphIndex), 0)

        binding.scaleChartView.setChartLevelList(ChartLevels.levelList)
        binding.micPermissionText.text = resources.getString(R.string.ids_microphone_permission_explanation, getString(R.string.ids_app_name))
        // The scale reference button shows when the expand/collapse toggle is unchecked, the
        // reverse of the option buttons below, which follow the checked state.
        binding.scaleRefButton.visibility = if (!binding.expandCollapseButton.isChecked) View.VISIBLE else View.GONE
        binding.scaleRefButton.setOnClickListener { openScaleChart() }

        binding.nextGraphButton.setOnClickListener {
            nextGraph()
        }

        binding.prevGraphButton.setOnClickListener {
            prevGraph()
        }

        binding.freqWeightingButton.setOnClickListener {
            showFreqWeightingDialog()
        }

        binding.summaryButton.setOnClickListener {
            showSummaryDialog()
        }

        binding.themeButton.setOnClickListener {
            showThemeDialog()
        }

        binding.resetButton.setOnClickListener {
            showResetRecordingDialog()
        }

        binding.saveButton.setOnClickListener {
            saveRecording()
        }

        // Save and reset start disabled; updateRecordingButtons enables them while recording.
        binding.saveButton.alpha = 0.3f
        binding.saveButton.isClickable = false
        binding.autoSaveSeekbar.visibility =
            if (Prefs.getBoolean(getString(R.string.settingKeyDataAutoSaveEnable), false)) View.VISIBLE
            else View.GONE
        binding.resetButton.isClickable = false
        binding.resetButton.alpha = 0.3f

        binding.calibrationButton.setOnClickListener {
            openCalibration()
        }

        // Users without premium get the paywall on tap; premium users never see the button here.
        if (activityViewModel.premium.value != true) binding.upgradeButton.setOnClickListener {
            showUpgradePaywall()
        } else binding.upgradeButton.visibility = View.GONE

        // Label and value both toggle the mode, so either one works as a tap target.
        binding.avgLabel.setOnClickListener {
            toggleAvgMinLabel()
        }

        binding.avgValueLabel.setOnClickListener {
            toggleAvgMinLabel()
        }

        binding.maxLabel.setOnClickListener {
            toggleMaxPeakLabel()
        }

        binding.maxValueLabel.setOnClickListener {
            toggleMaxPeakLabel()
        }

        binding.resetMaxAndPeakButton.setOnClickListener {
            showResetMaxDialog()
        }

        // Tapping the live reading opens the minimal meter.
        binding.instantaneousValueLabel.setOnClickListener {
            navigateToMinimal()
        }

        binding.savePercentLabel?.visibility = View.GONE

        binding.startStopSeekbar?.progress = 0

        // The start/stop button and the optional fps view share the same toggle.
        binding.startStopButton.setOnClickListener { toggleRecording() }

        binding.fps?.setOnClickListener { toggleRecording() }

        binding.expandCollapseButton.setOnCheckedChangeListener { _, isChecked ->
            onExpandCollapseChanged(isChecked)
        }

        // Starts visible only when the toggle is checked; later it fades in and out with the
        // floating controls.
        binding.imsiPrivacyText?.visibility =
            if (binding.expandCollapseButton.isChecked) View.VISIBLE
            else View.GONE
        // The floating label can be dragged around freely
        binding.imsiPrivacyText?.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_MOVE) {
                // Subtracting half the size puts the label's center at the finger's raw screen
                // point; returning true consumes every event.
                view.y = event.rawY - view.height / 2
                view.x = event.rawX - view.width / 2
            }
            true
        }

        // Each option button's text comes from Prefs here, and its dialog changes it on OK.
        val graphScaleIndex = Prefs.getInt(getString(R.string.settingKeyGraphScaleType), ScaleType.Logarithm.ordinal)
        binding.scaleTypeButtonText.text =
            String.format("%s", resources.getStringArray(R.array.graph_scale_names)[graphScaleIndex])
        binding.scaleTypeButton.setOnClickListener { showGraphScaleDialog() }
        binding.scaleTypeButton.visibility =
            if (binding.expandCollapseButton.isChecked) View.VISIBLE
            else View.GONE

        val graphOctaveIndex = Prefs.getInt(getString(R.string.settingKeyGraphOctaveType), BandWidth.OneThird.ordinal)
        binding.octaveTypeButtonText.text =
            String.format("%s", resources.getStringArray(R.array.graph_octave_names)[graphOctaveIndex])
        binding.octaveTypeButton.setOnClickListener { showOctaveDialog() }
        binding.octaveTypeButton.visibility =
            if (binding.expandCollapseButton.isChecked) View.VISIBLE
            else View.GONE

        val fftSizeIndex = Prefs.getInt(getString(R.string.settingKeyFFTSizeType), FftSize.S2048.ordinal)
        binding.fftSizeButtonText.text =
            String.format("%s", resources.getStringArray(R.array.fft_size_names)[fftSizeIndex])
        binding.fftSizeButton.setOnClickListener { showFftSizeDialog() }
        binding.fftSizeButton.visibility =
            if (binding.expandCollapseButton.isChecked) View.VISIBLE
            else View.GONE

        val windowTypeIndex = Prefs.getInt(getString(R.string.settingKeyWindowType), WindowFunction.Hanning.ordinal)
        binding.fftWindowButtonText.text =
            String.format("%s", resources.getStringArray(R.array.fft_windowing_names)[windowTypeIndex])
        binding.fftWindowButton.setOnClickListener { showFftWindowDialog() }
        binding.fftWindowButton.visibility =
            if (binding.expandCollapseButton.isChecked) View.VISIBLE
            else View.GONE

        // Same three labels, in the same order, as in showHistogramPlotDialog.
        val histogramModeLabels = arrayOf(
            String.format("%s & %s", getString(R.string.ids_lines), getString(R.string.ids_dots)),
            getString(R.string.ids_lines),
            getString(R.string.ids_dots)
        )
        val histogramModeIndex = Prefs.getInt(getString(R.string.settingKeyHistogramPlotType), PlotType.LinesAndDots.ordinal)
        binding.histogramTypeText.text = String.format("%s", histogramModeLabels[histogramModeIndex])
        binding.histogramTypeButton.setOnClickListener {
            showHistogramPlotDialog()
        }
        binding.histogramTypeButton.visibility =
            if (binding.expandCollapseButton.isChecked) View.VISIBLE
            else View.GONE

        // Set from the permission state at creation; observeMicPermission and
        // updateRecordingButtons update it later.
        binding.micPermissionText.visibility =
            if ((activity as MainActivity).hasRecordAudioPermission()) View.GONE else View.VISIBLE
        binding.gotoSystemSettingsButton.visibility =
            if ((activity as MainActivity).hasRecordAudioPermission()) View.GONE
            else View.VISIBLE
        // Either requests the permission again or opens app settings, depending on the
        // never-ask-again flag.
        binding.gotoSystemSettingsButton.setOnClickListener { requestMicPermission() }

        val useLoudNoiseDetection =
            Prefs.getBoolean(getString(R.string.settingKeyLoudNoiseDetectionEnable), false)

        // Touch events go to handleAlarmButtonTouch, which drags the marker and treats short
        // presses as taps.
        binding.loudNoiseAlarmButton.setOnTouchListener { v, motionEvent -> handleAlarmButtonTouch(v, motionEvent) }
        binding.loudNoiseAlarmButton.setImageResource(if (useLoudNoiseDetection) R.drawable.ic_alarm_on else R.drawable.ic_alarm_off)
        binding.loudNoiseAlarmLine.visibility =
            if (useLoudNoiseDetection) View.VISIBLE
            else View.GONE

        // The needle has no size before layout, so the pivot and rest angle are set on the first
        // global layout, and the listener removes itself so it runs once.
        binding.gaugeNeedle.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                binding.gaugeNeedle.viewTreeObserver.removeOnGlobalLayoutListener(this)
                binding.gaugeNeedle.pivotX = binding.gaugeNeedle.width / 2f
                binding.gaugeNeedle.pivotY = binding.gaugeNeedle.height.toFloat()
                binding.gaugeNeedle.rotation = -60f
            }
        })
        // Starts with the controls hidden; this must come after the adapter is filled, since the
        // call asks it for the current graph view.
        updateControlsVisibility(false)
    }

    /**
     * The binding is inflated before anything touches it, then the UI is built and the observers
     * registered.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SplMeterFragmentBinding.inflate(inflater, container, false)
        initUI()
        observeViewModels()
        observeMicPermission()
        observeAutoSave()
        observePurchasePremiumChanged()
        // Service-backed streams are only observed once serviceBound reports true, since
        // getService may return null before that.
        activityViewModel.serviceBound.observe(viewLifecycleOwner) { isCoreBound ->
            if (isCoreBound) {
                observeAudioSamples()
                observeSplMeter()
            }
        }
        return binding.root
    }

    /**
     * Same destination guard as openLoudNoiseDetection; both analytics events are logged even when
     * navigation is skipped.
     */
    private fun openCalibration() {
        val currentDest = findNavController().currentDestination
        if (currentDest != null && currentDest.id == R.id.fragment_spl) {
            val directions = SplFragmentDirections.actionSplFragmentToCalibrationFragment()
            findNavController().navigate(directions)
        }
        Firebase.analytics.logEvent("select_content") {
            param("item_name", "CalibrationDialog")
        }
        Firebase.analytics.logEvent("select_item") {
            param("item_name", "spl_button_calibration")
        }
    }

    /**
     * Shows the controls with the auto-hide countdown and logs the class name of the graph now on
     * screen, if the adapter returns a view for that page.
     */
    private fun trackGraphPageSelected(index: Int) {
        updateControlsVisibility(true)
        if (graphsAdapter.getGraphView(binding.topGraphViewPager.currentItem) != null) {
            Firebase.analytics.logEvent("select_content") {
                param(
                    "item_name",
                    graphsAdapter.getGraphView(binding.topGraphViewPager.currentItem)!!.javaClass.simpleName
                )
            }
        }
    }

    /**
     * Opens the reference chart dialog on the activity's fragment manager and logs it.
     */
    private fun openScaleChart() {
        ScaleChartReferencesDialog().show(requireActivity().supportFragmentManager, "ScaleChartReferencesDialog")
        Firebase.analytics.logEvent("select_content") {
            param("item_name", "ScaleChartReferencesDialog")
        }
        Firebase.analytics.logEvent("select_item") {
            param("item_name", "spl_button_scale_chart")
        }
    }

    /**
     * After the user has chosen never to be asked again, a system request shows no prompt, so the
     * app settings screen is opened instead.
     */
    private fun requestMicPermission() {
        val alreadyNeverAskAgainMicPermission =
            Prefs.getBoolean(getString(R.string.settingKeyIsNeverAskAgainMicrophonePermission), false)

        if (!alreadyNeverAskAgainMicPermission) (activity as MainActivity).requestRecordAudioAccess()
        else openAppSettingsFrom(requireActivity())
    }

    /**
     * Wraps forward: with five pages, index 4 goes to 0. The new index is saved as the default
     * page that initUI restores, and the pager change triggers onPageSelected, which shows the
     * controls.
     */
    private fun nextGraph() {
        val nextIndex =
            if (binding.topGraphViewPager.currentItem >= graphsAdapter.count - 1) 0
            else binding.topGraphViewPager.currentItem + 1
        binding.topGraphViewPager.currentItem = nextIndex
        Prefs.putInt(getString(R.string.settingKeyDefaultGraphIndex), binding.topGraphViewPager.currentItem)
        Firebase.analytics.logEvent("select_item") {
            param("item_name", "spl_button_graph_next")
        }
    }

    /**
     * Wraps backward: index 0 goes to the last page, 4 of five, and the result is saved the same
     * way as in nextGraph.
     */
    private fun prevGraph() {
        val prevIndex =
            if (binding.topGraphViewPager.currentItem <= 0) graphsAdapter.count - 1
            else binding.topGraphViewPager.currentItem - 1
        binding.topGraphViewPager.currentItem = prevIndex
        Prefs.putInt(getString(R.string.settingKeyDefaultGraphIndex), binding.topGraphViewPager.currentItem)
        Firebase.analytics.logEvent("select_item") {
            param("item_name", "spl_button_graph_prev")
        }
    }

}
