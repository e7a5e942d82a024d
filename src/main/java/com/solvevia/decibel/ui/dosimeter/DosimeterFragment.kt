/*
 * Drives a noise dosimeter screen. Once the activity's service is bound, it follows that service's
 * response-time and dosimeter LiveData and writes the readings into text fields, a seek arc,
 * tinted separators and a nine-row list of exposure ranges. Three dialogs choose the standard,
 * threshold and exchange rate. Each writes its choice into the service's dosimeterState and into
 * Prefs, then rebuilds the button labels and the list. Premium status, read from a view model
 * shared with the activity, hides the upgrade button and locks the Custom standard. The binding
 * must be inflated before any of these methods touch a view, and every observer is tied to
 * viewLifecycleOwner.
 */
package com.solvevia.decibel.ui.dosimeter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.solvevia.base.services.DecibelCoreProcessingService
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import app.audio.DosimeterResults
import app.audio.ResponseTimeResults
import java.util.Collections
import app.databinding.DosimeterFragmentBinding
import app.exposure.ExposureAdapter
import app.exposure.ExposureLevels
import app.exposure.ExposureRange
import com.pixplicity.easyprefs.library.Prefs
import settings.ExchangeRate
import settings.ExposureCriterion
import settings.ExposureStandard
import settings.formatDuration
import settings.resolveThemeAttribute
import settings.showPremiumRequiredDialog
import ui.BottomSheetCloseFragment
import app.calibration.ActivityViewModel

/**
 * Holds no reading state of its own: every value shown comes from the service's dosimeterState or
 * its LiveData, and the settings are stored in Prefs.
 */
class DosimeterFragment : Fragment() {

    /**
     * Scoped to the host activity, so premium, serviceBound and shouldResetUi are the same
     * instances that the activity and its other fragments see.
     */
    private val activityViewModel: ActivityViewModel by activityViewModels()

    /**
     * Set in onCreateView; any method that runs before that and touches a view throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: DosimeterFragmentBinding

    /**
     * Created with the fragment rather than the view, so it outlives a recreated view and is
     * reattached to the list in initUI.
     */
    private val adapter = ExposureAdapter()

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_dosimeter_appbar, menu)
    }

    @SuppressLint("SetTextI18n")
    @Suppress("DEPRECATION")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated before initUI, which wires listeners on and writes into these views right away.
        binding = DosimeterFragmentBinding.inflate(inflater, container, false)
        initUI()
        observeResetRequest()
        // The service's results are followed once it is bound, also when that comes later.
        activityViewModel.serviceBound.observe(viewLifecycleOwner) { isBound ->
            if (isBound) {
                observeSplMeter()
                observeDecibelService()
                refreshReadingsList()
                updateButtonLabels()
            }
        }
        observePurchasePremiumChanged()
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true marks the reset item as handled; every other item goes to the superclass.
        return when (item.itemId) {
            R.id.action_dosimeter_reset -> {
                showResetConfirm()
                true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun initUI() {
        binding.hearingInfoButton.setOnClickListener { showHearingInfo() }
        binding.standardButton.setOnClickListener { showStandardDialog() }
        binding.thresholdButton.setOnClickListener { showThresholdDialog() }
        binding.doublingRateButton.setOnClickListener { showExchangeRateDialog() }
        // A null premium value counts as not premium, so the button stays visible with a paywall
        // listener until onPremiumChanged hides it.
        if (activityViewModel.premium.value != true) {
            binding.upgradeButton.setOnClickListener { openPaywallFromUpgrade() }
        } else {
            binding.upgradeButton.visibility = View.GONE
        }

        binding.doseRangesListView.adapter = adapter
        // Does nothing if the service is not bound yet; the serviceBound observer calls it again
        // once binding completes.
        refreshReadingsList()

        // Shows placeholder dashes until the first dosimeter results arrive.
        clearReadings()

        updateButtonLabels()

        // Needed so that onCreateOptionsMenu runs and the reset action appears on the toolbar
        // installed as the action bar below; the cast throws if the host is not an
        // AppCompatActivity.
        setHasOptionsMenu(true)
        val activity = activity as AppCompatActivity
        activity.setSupportActionBar(binding.titleToolbar)
    }

    @SuppressLint("SetTextI18n")
    private fun showHearingInfo() {
        // Shown through the activity's fragment manager under a fixed tag, then two analytics
        // events record the tap.
        val bottomSheet = BottomSheetCloseFragment()
        bottomSheet.show(requireActivity().supportFragmentManager, "HearingInfoDialog")
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
            param(FirebaseAnalytics.Param.ITEM_NAME, "HearingInfoDialog")
        }
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
            param(
                FirebaseAnalytics.Param.ITEM_NAME,
                "dosimeter_btn_hearing_info"
            )
        }
    }

    private fun observePurchasePremiumChanged() {
        activityViewModel.premium.observe(viewLifecycleOwner) { onPremiumChanged(it) }
    }

    /**
     * The upgrade button is hidden once premium is bought.
     */
    private fun onPremiumChanged(isPremium: Boolean) {
        // Only ever hides the button; a later false value leaves its visibility unchanged.
        if (isPremium) binding.upgradeButton.visibility = View.GONE
    }

    private fun observeResetRequest() {
        activityViewModel.shouldResetUi.observe(viewLifecycleOwner) { onResetRequested(it) }
    }

    private fun onResetRequested(shouldResetUi: Boolean) {
        if (shouldResetUi) {
            clearReadings()
            // Setting the flag back to false stops LiveData from handing the stale true to a later
            // observer, such as this fragment's next view, which would wipe the readings again.
            // The false value this write delivers falls through the if and does nothing.
            activityViewModel.shouldResetUi.value = false
        }
    }

    @SuppressLint("SetTextI18n")
    private fun observeSplMeter() {
        // The cast throws if the host is not MainActivity; when getService returns null, nothing
        // is observed and the instantaneous field keeps its dashes.
        val mainActivity = activity as MainActivity
        val decibelService = mainActivity.getService()
        if (decibelService != null) {
            decibelService.responseTimeLiveData.observe(viewLifecycleOwner) { updateSplLevel(it) }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun observeDecibelService() {
        val mainActivity = activity as MainActivity
        val decibelService = mainActivity.getService()
        if (decibelService != null) {
            decibelService.dosimeterLiveData.observe(viewLifecycleOwner) { updateMeters(decibelService, it) }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateSplLevel(e: ResponseTimeResults) {
        // One decimal in the default locale, so a current value of 72.46 shows as "72.5".
        binding.instantaneousValueText.text = String.format("%.1f", e.current)
    }

    @SuppressLint("SetTextI18n")
    private fun updateMeters(decibelService: DecibelCoreProcessingService, results: DosimeterResults) {
        // Dose, TWA and projected dose are all shown with one decimal, like the instantaneous
        // level.
        binding.durationValueText.text = formatDuration(results.exposedDuration)
        binding.doseValueText.text = String.format("%.1f", results.dose)
        binding.twaValueText.text = String.format("%.1f", results.twa)
        binding.projectedDoseValueText.text = String.format("%.1f", results.projectedDose)

        // Picks the first level whose exposedPercent is at or above the dose. When the dose
        // exceeds every level, it takes the last, most harmful entry.
        val level = ExposureLevels.levels().firstOrNull { results.dose <= it.exposedPercent }
            ?: ExposureLevels.levels().last()

        // Resolves the level's theme attribute to a colour, which then tints the arc and all four
        // separators alike.
        @ColorInt var iconTint = requireContext().resolveThemeAttribute(level.colorResId)
        binding.doseSeekArc.setProgressColor(iconTint)
        binding.instantaneousSeparator.setBackgroundColor(iconTint)
        binding.twaSeparator.setBackgroundColor(iconTint)
        binding.projectedDoseSeparator.setBackgroundColor(iconTint)
        binding.durationSeparator.setBackgroundColor(iconTint)

        // The arc shows no more than 100 percent: a dose of 137.8 truncates to 137 and is clamped
        // to 100, and a negative dose becomes 0.
        val progress = results.dose.toInt().coerceIn(0, 100)
        binding.doseSeekArc.progress = progress

        // A negative exposedRangeIndex means no range applies, so the selection is cleared and the
        // list keeps its last contents.
        if (results.exposedRangeIndex >= 0) {
            // The list is shown in reverse order of the range index
            adapter.selectedIndex = 8 - results.exposedRangeIndex

            // With nine ranges, index 0 maps to row 8 and index 8 to row 0.
            val dataList = mutableListOf<ExposureRange>()
            // Reads the three parallel arrays at the same index and truncates each value to Int;
            // each array needs at least nine entries or this throws IndexOutOfBoundsException.
            for (i in 0..8) {
                dataList.add(
                    ExposureRange(
                        decibelService.dosimeterState.levelThresholds[i].toInt(),
                        decibelService.dosimeterState.allowedDurations[i].toInt(),
                        decibelService.dosimeterState.exposureDurations[i].toInt()
                    )
                )
            }
            // Sorting follows ExposureRange's own compareTo, so row order comes from that
            // comparison and not from the loop order above.
            Collections.sort(dataList)

            adapter.submitList(dataList)
        } else {
            adapter.selectedIndex = -1
        }

    }

    /**
     * Builds the same nine rows as updateMeters but with zero exposure, so new thresholds and
     * allowed durations appear right after binding or a settings change, before the next dosimeter
     * result refills the exposure column.
     */
    private fun refreshReadingsList() {
        val mainActivity = activity as MainActivity
        val decibelService = mainActivity.getService()
        if (decibelService != null) {
            val dataList = mutableListOf<ExposureRange>()
            val state = decibelService.dosimeterState
            for (i in 0..8) {
                dataList.add(
                    ExposureRange(
                        state.levelThresholds[i].toInt(),
                        state.allowedDurations[i].toInt(),
                        0
                    )
                )
            }
            Collections.sort(dataList)
            adapter.submitList(dataList)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun clearReadings() {
        // Duration uses two dashes and the numeric fields use the "--.-" shape of a one-decimal
        // value.
        binding.doseValueText.text = "--.-"
        binding.durationValueText.text = "--"
        binding.instantaneousValueText.text = "--.-"
        binding.twaValueText.text = "--.-"
        binding.projectedDoseValueText.text = "--.-"
    }

    @SuppressLint("SetTextI18n")
    private fun updateButtonLabels() {
        val mainActivity = activity as MainActivity
        val decibelService = mainActivity.getService()
        if (decibelService != null) {
            // Each label indexes a string array by the enum ordinal, so every array must list its
            // names in enum order and cover every constant, or this throws.
            binding.standardButton.text = String.format("%s: %s",
                getString(R.string.ids_standard),
                resources.getStringArray(R.array.dosimeter_standard_names)[decibelService.dosimeterState.standard.ordinal])
            binding.thresholdButton.text = String.format("%s: %s",
                getString(R.string.ids_threshold),
                resources.getStringArray(R.array.dosimeter_threshold_names)[decibelService.dosimeterState.threshold.ordinal])
            binding.doublingRateButton.text = String.format("%s: %s",
                getString(R.string.ids_doubling_rate),
                resources.getStringArray(R.array.dosimeter_doubling_rate_names)[decibelService.dosimeterState.exchangeRate.ordinal])
            // Threshold and exchange rate are fixed by the NIOSH and OSHA standards
            val enabled =
                decibelService.dosimeterState.standard != ExposureStandard.NIOSH && decibelService.dosimeterState.standard != ExposureStandard.OSHA
            // Disabled buttons are dimmed to 30 percent opacity as well as made unclickable.
            val alpha = if (enabled) 1f else 0.3f
            binding.thresholdButton.isEnabled = enabled
            binding.thresholdButton.alpha = alpha
            binding.doublingRateButton.isEnabled = enabled
            binding.doublingRateButton.alpha = alpha
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showStandardDialog() {
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM) {
            param(
                FirebaseAnalytics.Param.ITEM_NAME,
                "dosimeter_standard"
            )
        }
        val standardNames = resources.getStringArray(R.array.dosimeter_standard_names)

        // Pairs each name with ExposureStandard.values() by position, so the string array must not
        // be longer than the enum. For non-premium users, Custom gets a marker appended after a
        // dash.
        val entries = Array<CharSequence>(standardNames.size) { i ->
            if (activityViewModel.premium.value != true && ExposureStandard.values()[i] == ExposureStandard.Custom)
                String.format("%s - \ud83d\udd12", standardNames[i])
            else
                standardNames[i]
        }

        // The initial selection comes from Prefs, defaulting to the NIOSH ordinal, not from the
        // service's current state.
        val default = Prefs.getInt(
            getString(R.string.settingKeyDosimeterStandard),
            ExposureStandard.NIOSH.ordinal
        )

        // Holds the pending choice; it is committed only by OK, and Cancel discards it.
        var checked = default

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.ids_standard))
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ -> }
            .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ ->

                val mainActivity = activity as MainActivity
                // With no bound service, OK does nothing: neither the state nor Prefs change.
                val decibelService = mainActivity.getService()
                if (decibelService != null) {
                    val standard = ExposureStandard.values()[checked]
                    decibelService.dosimeterState.standard = standard
                    Prefs.putInt(
                        getString(R.string.settingKeyDosimeterStandard),
                        checked
                    )
                    // Stores the threshold and exchange rate that the state holds after the
                    // standard was assigned, so Prefs match whatever that assignment left in
                    // place.
                    Prefs.putInt(
                        getString(R.string.settingKeyDosimeterThreshold),
                        decibelService.dosimeterState.threshold.ordinal
                    )
                    Prefs.putInt(
                        getString(R.string.settingKeyDosimeterExchangeRate),
                        decibelService.dosimeterState.exchangeRate.ordinal
                    )
                    // Relabelling also enables or disables the threshold and rate buttons for the
                    // new standard, and the list is rebuilt from the new thresholds.
                    updateButtonLabels()
                    refreshReadingsList()

                    Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
                        param(
                            FirebaseAnalytics.Param.ITEM_NAME,
                            "dosimeter_standard_$standard"
                        )
                    }
                }
            }
            .setSingleChoiceItems(entries, default) { dialog, which ->
                if (activityViewModel.premium.value != true &&
                    ExposureStandard.values()[which] == ExposureStandard.Custom
                ) {
                    // A non-premium user who picks Custom gets the upgrade notice, whose positive
                    // action opens the paywall; checked keeps its previous value.
                    requireActivity().showPremiumRequiredDialog(
                        getString(R.string.ids_pro_upgrade_notice)
                    ) { _, _ ->
                        openPaywallFromStandard()
                    }
                    // Keep the previous choice selected
                    (dialog as AlertDialog).listView.setItemChecked(
                        checked,
                        true
                    )
                } else {
                    // Only a choice the user may use becomes the pending one.
                    checked = which
                }
            }
            .show()
    }

    private fun openPaywallFromStandard() {
        val mainActivity = activity as MainActivity
        mainActivity.presentPaywall()
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
            param(
                FirebaseAnalytics.Param.ITEM_NAME,
                "paywall_from_dosimeter_standard"
            )
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showThresholdDialog() {
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM) {
            param(
                FirebaseAnalytics.Param.ITEM_NAME,
                "dosimeter_threshold"
            )
        }

        // Defaults to the dB85 ordinal when nothing is stored.
        val default = Prefs.getInt(
            getString(R.string.settingKeyDosimeterThreshold),
            ExposureCriterion.dB85.ordinal
        )

        var checked = default

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.ids_threshold))
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ -> }
            .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ ->

                val mainActivity = activity as MainActivity
                val decibelService = mainActivity.getService()
                if (decibelService != null) {
                    // The list position is used as the enum ordinal, which relies on
                    // dosimeter_threshold_names matching ExposureCriterion's order.
                    val threshold = ExposureCriterion.values()[checked]
                    decibelService.dosimeterState.threshold = threshold
                    Prefs.putInt(
                        getString(R.string.settingKeyDosimeterThreshold),
                        checked
                    )
                    updateButtonLabels()
                    refreshReadingsList()
                    Firebase.analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM) {
                        param(
                            FirebaseAnalytics.Param.ITEM_NAME,
                            "dosimeter_threshold_$threshold"
                        )
                    }
                }
            }
            .setSingleChoiceItems(R.array.dosimeter_threshold_names, default) { _, which ->
                checked = which

            }
            .show()
    }

    private fun showExchangeRateDialog() {
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM) {
            param(
                FirebaseAnalytics.Param.ITEM_NAME,
                "dosimeter_rate"
            )
        }

        // Defaults to the dB3 ordinal when nothing is stored; as with the other dialogs, the
        // choice takes effect only on OK.
        val default = Prefs.getInt(
            getString(R.string.settingKeyDosimeterExchangeRate),
            ExchangeRate.dB3.ordinal
        )

        var checked = default

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.ids_doubling_rate))
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ -> }
            .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ ->

                val mainActivity = activity as MainActivity
                val decibelService = mainActivity.getService()
                if (decibelService != null) {
                    // As with the threshold, the list position is used as the ExchangeRate
                    // ordinal, which relies on dosimeter_doubling_rate_names matching the enum's
                    // order.
                    val exchangeRate = ExchangeRate.values()[checked]
                    decibelService.dosimeterState.exchangeRate = exchangeRate
                    Prefs.putInt(
                        getString(R.string.settingKeyDosimeterExchangeRate),
                        checked
                    )
                    updateButtonLabels()
                    refreshReadingsList()
                    Firebase.analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM) {
                        param(
                            FirebaseAnalytics.Param.ITEM_NAME,
                            "dosimeter_rate_$exchangeRate"
                        )
                    }
                }
            }
            .setSingleChoiceItems(R.array.dosimeter_doubling_rate_names, default) { _, which ->
                checked = which
            }
            .show()
    }

    private fun showResetConfirm() {
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM) {
            param(
                FirebaseAnalytics.Param.ITEM_NAME,
                "dosimeter_reset"
            )
        }

        // Joins the warning and the question with a blank line between them.
        val message = String.format("%s\n\n%s",
            resources.getString(R.string.ids_the_current_recording_data_will_be_reset),
            resources.getString(R.string.ids_are_you_sure))

        MaterialAlertDialogBuilder(requireContext())
            .setMessage(message)
            .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ -> }
            .setPositiveButton(resources.getString(R.string.ids_reset)) { _, _ ->
                val mainActivity = activity as MainActivity
                val decibelService = mainActivity.getService()
                if (decibelService != null) {
                    // The service state is reset first, then the fields return to placeholders
                    // until new results arrive. The analytics event below is logged even when no
                    // service is bound.
                    decibelService.dosimeterState.reset()
                    clearReadings()
                }
                Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
                    param(
                        FirebaseAnalytics.Param.ITEM_NAME,
                        "dosimeter_reset"
                    )
                }
            }
            .show()
    }

    private fun openPaywallFromUpgrade() {
        val mainActivity = activity as MainActivity
        // Same paywall as the standard dialog, told apart only by the logged item name.
        mainActivity.presentPaywall()
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
            param(
                FirebaseAnalytics.Param.ITEM_NAME,
                "paywall_from_dosimeter_btn_upgrade"
            )
        }
    }
}
