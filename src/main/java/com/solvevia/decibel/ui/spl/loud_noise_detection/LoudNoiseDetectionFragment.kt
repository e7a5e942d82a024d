/*
 * Shows and edits the loud-noise-detection settings: each value is read from Prefs when the view
 * is built and written back as the user changes a control. onCreateView inflates the binding and
 * runs initUI, which seeds the switches, sliders and labels and attaches listeners that lead to
 * the update functions; each of those both persists its value and refreshes its label or enabled
 * state. The activity-scoped ViewModel's premium flag gates the save-recording option, and both
 * switches log an analytics event on every change. The binding must exist before initUI runs,
 * since every step reads it.
 */
package com.solvevia.decibel.ui.spl.loud_noise_detection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import app.databinding.LoudNoiseDetectionBinding
import com.pixplicity.easyprefs.library.Prefs
import settings.PeakMode
import settings.showPremiumRequiredDialog
import app.calibration.ActivityViewModel

class LoudNoiseDetectionFragment : Fragment() {

    /**
     * Assigned in onCreateView; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: LoudNoiseDetectionBinding
    /**
     * Scoped to the host activity, so the premium flag read here is the same instance other
     * fragments of that activity see.
     */
    private val activityViewModel by activityViewModels<ActivityViewModel>()

    // -------------------------------------------------------------------------
    // Lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LoudNoiseDetectionBinding.inflate(inflater, container, false)
        initUI()
        return binding.root
    }

    private fun initUI() {

        binding.titleToolbar.setNavigationOnClickListener { onButtonClose() }

        // enable loud noise detection
        val detectionEnabled = Prefs.getBoolean(getString(R.string.settingKeyLoudNoiseDetectionEnable), false)
        // The listener is attached before isChecked is set, so restoring a value that differs from
        // the switch's current state already runs updateDetectionEnabled, which also writes Prefs
        // and logs analytics.
        binding.enableAlarmSwitch.setOnCheckedChangeListener { _, value -> updateDetectionEnabled(value) }
        binding.enableAlarmSwitch.isChecked = detectionEnabled
        // Called explicitly because assigning an unchanged checked state fires no listener, and
        // the icon and enabled states would otherwise stay unset.
        updateDetectionEnabled(detectionEnabled)

        // alert value type
        val peakTypeValue = Prefs.getInt(getString(R.string.settingKeyLoudNoiseDetectionAlertValueType), PeakMode.Instantaneous.ordinal)
        // The stored int is used directly as an index, so it must be a valid position in the names
        // array, which is listed in PeakMode ordinal order.
        binding.alertTypeLabel.text = resources.getStringArray(R.array.loud_noise_alert_value_type_names)[peakTypeValue]
        binding.alertTypeListItem.setOnClickListener {
            showAlertValueTypeDialog()
        }

        // threshold value
        var threshold = Prefs.getFloat(getString(R.string.settingKeyLoudNoiseDetectionThreshold), 60.0f)
        // Clamped to the slider's range because a Material Slider rejects a value outside
        // valueFrom..valueTo; a stored 150 becomes 130.
        threshold = threshold.coerceIn(60.0f, 130.0f)

        // The initial label has no decimals, while updateThreshold shows one, so 75 reads "75 dB"
        // here and "75.0 dB" after a drag.
        binding.alertThresholdLabel.text = String.format("%.0f dB", threshold)
        binding.alertThresholdSlider.apply {
            valueFrom = 60.0f
            valueTo = 130.0f
            value = threshold
            // Only user drags persist; the programmatic value assignment above does not write
            // Prefs again.
            addOnChangeListener { _, value, fromUser ->
                if (fromUser)
                    updateThreshold(value)
            }
        }

        // re-trigger
        var reTriggerTime = Prefs.getFloat(getString(R.string.settingKeyLoudNoiseDetectionReTriggerTime), 5f)
        // A stored 2 seconds is raised to 5 so the slider accepts it.
        reTriggerTime = reTriggerTime.coerceIn(5.0f, 30.0f)
        binding.retriggerTimeLabel.text = String.format("%.0f %s", reTriggerTime, getString(R.string.ids_seconds))
        binding.retriggerTimeSlider.apply {
            valueFrom = 5.0f
            valueTo = 30.0f
            value = reTriggerTime
            addOnChangeListener { _, value, fromUser ->
                if (fromUser)
                    updateReTriggerTime(value)
            }
        }

        // save recording feature
        val recordingEnabled = Prefs.getBoolean(getString(R.string.settingKeyLoudNoiseDetectionSaveRecordingEnable), false)

        // A null premium value, such as before it has loaded, counts as not premium and gets the
        // locked suffix.
        if (activityViewModel.premium.value != true) {
            binding.saveRecordingLabel.text = String.format("%s - \uD83D\uDD12", resources.getString(R.string.ids_save_recording))
        } else {
            binding.saveRecordingLabel.text = String.format("%s", resources.getString(R.string.ids_save_recording))
        }
        binding.saveRecordingSwitch.setOnCheckedChangeListener { _, value -> updateSaveRecordingEnabled(value) }
        binding.saveRecordingSwitch.isChecked = recordingEnabled
        // For a non-premium user whose stored flag is true, this call opens the upgrade dialog
        // while the screen is being built.
        updateSaveRecordingEnabled(recordingEnabled)

        // recording duration
        var recordingDuration = Prefs.getFloat(getString(R.string.settingKeyLoudNoiseDetectionSaveRecordingDuration), 2.0f)
        // A stored 12 seconds is lowered to 10.
        recordingDuration = recordingDuration.coerceIn(2.0f, 10.0f)
        binding.recordingDurationLabel.text = String.format("%.0f %s", recordingDuration, getString(R.string.ids_seconds))
        binding.recordingDurationSlider.apply {
            valueFrom = 2.0f
            valueTo = 10.0f
            value = recordingDuration
            addOnChangeListener { _, value, fromUser ->
                if (fromUser)
                    updateSaveRecordingDuration(value)
            }
        }
    }

    // -------------------------------------------------------------------------
    // UI actions
    private fun onButtonClose() {
        findNavController().navigateUp()
    }

    // -------------------------------------------------------------------------
    // alert value type picker

    private fun showAlertValueTypeDialog() {
        // Re-read so the dialog preselects the last confirmed choice; taps only change the local
        // selected, which is saved only on OK, and Cancel discards it.
        val stored = Prefs.getInt(
            getString(R.string.settingKeyLoudNoiseDetectionAlertValueType),
            PeakMode.Instantaneous.ordinal
        )
        var selected = stored
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.ids_alert_value))
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ -> }
            .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ ->
                Prefs.putInt(getString(R.string.settingKeyLoudNoiseDetectionAlertValueType), selected)
                // Nothing observes this pref, so the label is refreshed by hand after saving.
                binding.alertTypeLabel.text = resources.getStringArray(R.array.loud_noise_alert_value_type_names)[selected]
            }
            .setSingleChoiceItems(
                resources.getStringArray(R.array.loud_noise_alert_value_type_names),
                stored
            ) { _, which -> selected = which }
            .show()
    }

    // -------------------------------------------------------------------------

    private fun updateDetectionEnabled(value: Boolean) {
        Prefs.putBoolean(getString(R.string.settingKeyLoudNoiseDetectionEnable), value)
        binding.enableAlarmIcon.setImageResource(if (value) R.drawable.ic_alarm_on else R.drawable.ic_alarm_off)

        // Disabled settings stay visible but are dimmed to half opacity, in addition to each
        // control being disabled below.
        val alpha = if (value) 1.0f else 0.5f
        binding.configContainer.alpha = alpha

        binding.alertThresholdListItem.isEnabled = value
        binding.alertTypeListItem.isEnabled = value
        binding.alertThresholdSlider.isEnabled = value

        binding.reTriggerTimeListItem.isEnabled = value
        binding.retriggerTimeSlider.isEnabled = value

        binding.saveRecordingListItem.isEnabled = value
        binding.saveRecordingSwitch.isEnabled = value

        binding.recordingDurationListItem.isEnabled = value
        binding.recordingDurationSlider.isEnabled = value

        // click event
        Firebase.analytics.logEvent("select_item") {
            param("item_name", "loud_noise_detection_enable")
            param("value", value.toString())
        }
    }

    private fun updateSaveRecordingEnabled(value: Boolean) {
        // Null is treated as not premium, matching the label check in initUI.
        val isPremium = activityViewModel.premium.value == true
        if (!isPremium && value) {
            // show upgrade
            requireActivity().showPremiumRequiredDialog(getString(R.string.ids_pro_upgrade_notice)) { _, _ ->
                (activity as MainActivity).presentPaywall()

                Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
                    param(FirebaseAnalytics.Param.ITEM_NAME, "paywall_from_fragment_" + "loud_noise_detection")
                }
            }
            // Unchecking fires this listener again with false, which stores false and logs; so for
            // a non-premium user the pref is never set to true.
            binding.saveRecordingSwitch.isChecked = false
        } else {
            Prefs.putBoolean(getString(R.string.settingKeyLoudNoiseDetectionSaveRecordingEnable), value)
        }

        // Reads the switch rather than value, so after a blocked attempt (value true, switch
        // false) the duration row is hidden.
        val saveRecordingEnabled = binding.saveRecordingSwitch.isChecked
        binding.recordingDurationSlider.isEnabled = saveRecordingEnabled
        binding.recordingDurationListItem.visibility = if (saveRecordingEnabled) View.VISIBLE else View.GONE

        // click event
        Firebase.analytics.logEvent("select_item") {
            param("item_name", "loud_noise_detection_save_recording")
            // Logs the requested value, so a blocked attempt is recorded as "true" even though the
            // switch ends off.
            param("value", value.toString())
        }
    }

    private fun updateThreshold(value: Float) {
        binding.alertThresholdLabel.text = String.format("%.1f dB", value)
        // The raw slider float is stored, with no clamping or rounding.
        Prefs.putFloat(getString(R.string.settingKeyLoudNoiseDetectionThreshold), value)
    }

    private fun updateReTriggerTime(value: Float) {
        binding.retriggerTimeLabel.text = String.format("%.0f %s", value, getString(R.string.ids_seconds))
        // Stored in seconds as the slider's float, read back and clamped to 5..30 in initUI.
        Prefs.putFloat(getString(R.string.settingKeyLoudNoiseDetectionReTriggerTime), value)
    }

    private fun updateSaveRecordingDuration(value: Float) {
        binding.recordingDurationLabel.text = String.format("%.0f %s", value, getString(R.string.ids_seconds))
        // Stored in seconds and clamped to 2..10 when read back in initUI.
        Prefs.putFloat(getString(R.string.settingKeyLoudNoiseDetectionSaveRecordingDuration), value)
    }
}
