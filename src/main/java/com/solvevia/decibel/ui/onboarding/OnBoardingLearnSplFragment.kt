/*
 * Shows an onboarding screen where a grid of sound-level tiles brightens as live meter readings
 * pass each tile's dB threshold, and where two labels open pickers for frequency weighting and
 * response time. onCreateView inflates the binding, locks portrait orientation, then calls initUI
 * and observeSplMeter, so the binding exists before either touches it. Both pickers work the same
 * way: they build labels that add a lock mark to paid-only options, preselect the stored index,
 * and track the pending choice in an IntRef. On OK they update the label, store the index and
 * apply the matching enum to the meter. Continue moves to the next onboarding destination, and
 * Skip restores the saved bottom navigation tab.
 */
package com.solvevia.decibel.ui.onboarding

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.solvevia.base.utilities.FrequencyFilter
import com.solvevia.base.utilities.ResponseTime
import com.solvevia.base.utilities.showMessageDialog
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import ia.SplIndicatorAdapter
import ia.SplIndicatorCatalog
import ia.SplIndicatorItem
import ja.LanguageViewModel
import ka.FragmentOnboardingLearnSplBinding
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import s9.SettingsStore

class OnBoardingLearnSplFragment : Fragment() {

    /**
     * Scoped to the activity, so the pro and trial flags read here are the activity's shared
     * values.
     */
    private val activityViewModel: LanguageViewModel by activityViewModels()

    /**
     * Assigned in onCreateView before initUI runs, and every later use depends on that.
     */
    private lateinit var binding: FragmentOnboardingLearnSplBinding

    private val indicatorAdapter = SplIndicatorAdapter()
    /**
     * Base tile list, which is never changed. Each meter reading builds its own copy from it, so
     * alpha values from one reading never carry into the next.
     */
    private val indicatorItems = SplIndicatorCatalog.defaultItems().toList()

    // ------------------ Handle Click Events ------------------
    private fun onFrequencyClicked(v: View) = showFrequencyDialog()
    /**
     * These handlers ignore their View argument. The parameter only lets them be passed as
     * setOnClickListener method references in initUI.
     */
    private fun onResponseTimeClicked(v: View) = showResponseTimeDialog()
    private fun onContinueClicked(v: View) = goToNextScreen()
    private fun onSkipClicked(v: View) = skipOnboarding()

    // Navigate to the next onboarding screen
    private fun goToNextScreen() {
        lifecycleScope.launch {
            // Navigates only while this screen is still the current destination. A second quick
            // tap after navigation would otherwise look up the action from the new destination.
            if (findNavController().currentDestination?.id == R.id.fragment_onboarding_learn_spl) {
                val action = OnBoardingNavigationDirections.actionsNextScreen()
                findNavController().navigate(action)
            }

            // Logged on every tap, even when the guard skipped navigation.
            Firebase.analytics.logEvent("onboarding_learn_spl_btn_continue") { }
        }
    }

    private fun skipOnboarding() {
        // When the host is not MainActivity the let block is skipped, so neither the tab change
        // nor the skip event happens.
        lifecycleScope.launch {
            (activity as? MainActivity)?.let {
                // Restore the saved bottom navigation selection (SPL meter by default)
                it.binding.bottomNavView.selectedItemId = SettingsStore.getInt(
                    getString(
                        R.string.settingKeyBottomNavSelectedId
                    ),
                    R.id.nav_item_spl
                )

                Firebase.analytics.logEvent("onboarding_learn_spl_btn_skip") { }
            }
        }
    }

    private fun showFrequencyDialog() {

        val stringArray = resources.getStringArray(R.array.freq_weighting_names)
        // Paid options count as usable when either flag is exactly true. A null value counts as
        // not ready.
        val isProReadyToUse = activityViewModel.isProUnlocked.value == true || activityViewModel.isTrialActive.value == true
        // Labels are matched to filters by position: entry i is checked against
        // FrequencyFilter.values()[i]. The string array must therefore list names in enum order
        // and must not be longer than the enum.
        val frequencyFilters = Array(stringArray.size) { i ->
            if (!isProReadyToUse &&
                (FrequencyFilter.values()[i] == FrequencyFilter.TypeC ||
                FrequencyFilter.values()[i] == FrequencyFilter.Type468))
                String.format("%s - 🔒", stringArray[i])
            else
                stringArray[i]
        }

        // Retrieve the last saved selection
        val savedCheckedIndex =
            SettingsStore.getInt(
                getString(R.string.settingKeyFrequencyWeighting),
                FrequencyFilter.TypeA.ordinal
            )

        // Holds the current selection for the dialog callbacks
        val selectedItem = Ref.IntRef()
        // The IntRef lets the row callback and the OK callback share one mutable value. Starting
        // it at the saved index means pressing OK without tapping a row re-applies the stored
        // choice.
        selectedItem.element = savedCheckedIndex

        val bldFrequencyWeighting = MaterialAlertDialogBuilder(requireContext())
            .setTitle(
                resources.getString(R.string.ids_frequency_weighting)
            )
            .setNegativeButton(resources.getString(R.string.ids_cancel))
            { _, _ -> }
            .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ ->

                (activity as MainActivity).getDecibelService()?.let { decibelService ->

                    binding.freqResponseWeighting.text = String.format(
                        "%s: %s",
                        getString(R.string.ids_frequency_weighting),
                        resources.getStringArray(R.array.freq_weighting_names)[selectedItem.element]
                    )

                    // Save the last selection in SETTINGS
                    SettingsStore.setInt(
                        getString(R.string.settingKeyFrequencyWeighting),
                        selectedItem.element
                    )

                    // The stored setting is the enum ordinal, so reordering FrequencyFilter would
                    // change what already stored values mean.
                    decibelService.getSplMeter()
                        .setFrequencyWeighting(FrequencyFilter.values()[selectedItem.element])
                }
            }
            // single-choice items (initialized with checked item)
            .setSingleChoiceItems(frequencyFilters, savedCheckedIndex) { dialog, which ->
                if (!isProReadyToUse &&
                    (FrequencyFilter.values()[which] == FrequencyFilter.TypeC ||
                            FrequencyFilter.values()[which] == FrequencyFilter.Type468)) {

                    // A locked row shows the upgrade notice, whose confirm button opens pricing.
                    // The previous row is then checked again and selectedItem stays unchanged. For
                    // example, with TypeA saved at 0, tapping TypeC re-checks row 0, and OK stores
                    // 0.
                    requireContext().showMessageDialog(getString(R.string.ids_pro_upgrade_notice)) { _, _ ->
                        (activity as MainActivity).openPricingOverview()
                    }

                    (dialog as AlertDialog).listView
                        .setItemChecked(selectedItem.element, true)
                }
                else {
                    // Save selection in a variable so we can use it in the
                    // persistence when positive jobs done
                    selectedItem.element = which
                }
            }

        bldFrequencyWeighting.show()

        // Logged when the dialog opens, not when a choice is confirmed.
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
            param(FirebaseAnalytics.Param.ITEM_NAME, "spl_button_frequency_weighting")
        }
    }

    private fun showResponseTimeDialog() {

        // Logged before the dialog is built, once per click on the response time label.
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM) {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_response_time")
        }

        val stringArrayNames = resources.getStringArray(R.array.response_time_names)
        val stringArrayDescriptions = resources.getStringArray(R.array.response_time_descriptions)
        // Concat two array to display both Name and Description each list's item
        for (i in stringArrayNames.indices) {
            // Appends each description to its name in place, so the descriptions array must be at
            // least as long as the names array. The OK handler fetches both arrays from resources
            // again to build the label.
            stringArrayNames[i] += " " + stringArrayDescriptions[i]
        }
        // Here only an explicit false from isProUnlocked locks Impulse. The trial flag is not
        // read, and a null value leaves Impulse selectable.
        val responseTimeFilters = Array(stringArrayNames.size) { i ->
            if (activityViewModel.isProUnlocked.value == false &&
                (ResponseTime.values()[i] == ResponseTime.Impulse))
                String.format("%s - 🔒", stringArrayNames[i])
            else
                stringArrayNames[i]
        }

        // Retrieve the last saved selection
        val savedCheckedIndex =
            SettingsStore.getInt(
                getString(R.string.settingKeyResponseTime),
                ResponseTime.Fast.ordinal
            )

        // Holds the current selection for the dialog callbacks
        val selectedItem = Ref.IntRef()
        // Same shared-selection scheme as the frequency dialog: it starts at the stored index and
        // changes only on an allowed row.
        selectedItem.element = savedCheckedIndex

        val bldResponseTime = MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.ids_response_time))
            // single-choice items (initialized with checked item)
            .setSingleChoiceItems(responseTimeFilters, savedCheckedIndex) { dialog, which ->
                if (activityViewModel.isProUnlocked.value == false &&
                    ResponseTime.values()[which] == ResponseTime.Impulse) {

                    // A tap on locked Impulse shows the upgrade notice and restores the check mark
                    // to the last allowed row, so OK never applies Impulse.
                    requireContext().showMessageDialog(getString(R.string.ids_pro_upgrade_notice)) { _, _ ->
                        (activity as MainActivity).openPricingOverview()
                    }

                    (dialog as AlertDialog).listView
                        .setItemChecked(selectedItem.element, true)
                }
                else {
                    // Save selection in a variable so we can use it in the
                    // persistence when positive jobs done
                    selectedItem.element = which
                }
            }
            .setNegativeButton(resources.getString(R.string.ids_cancel))
            { _, _ -> }
            .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ ->

                (activity as MainActivity).getDecibelService()?.let { decibelService ->

                    binding.responseTime.text = String.format("%s: %s %s",
                        getString(R.string.ids_response_time),
                        resources.getStringArray(R.array.response_time_names)[selectedItem.element],
                        resources.getStringArray(R.array.response_time_descriptions)[selectedItem.element]
                    )

                    // Save the last selection in SETTINGS
                    SettingsStore.setInt(
                        getString(R.string.settingKeyResponseTime),
                        selectedItem.element
                    )

                    // Applies ResponseTime by the stored ordinal, so the setting depends on the
                    // enum order staying fixed.
                    decibelService.getSplMeter()
                        .setResponseTime(ResponseTime.values()[selectedItem.element])
                }
            }
        bldResponseTime.show()
    }

    // ------------------ Initialize UI ------------------
    private fun initUI() {
        // Shows the tiles with their catalog alpha values until the first meter reading arrives.
        indicatorAdapter.submitList(indicatorItems)
        binding.gridView.adapter = indicatorAdapter

        // Retrieve last saved value and show as text
        var savedValue =
            SettingsStore.getInt(
                getString(R.string.settingKeyFrequencyWeighting),
                FrequencyFilter.TypeA.ordinal
            )
        // The stored value is used directly as an array index, so it must lie within the bounds of
        // freq_weighting_names. A missing setting falls back to TypeA's ordinal.
        binding.freqResponseWeighting.text = String.format(
            "%s: %s",
            getString(R.string.ids_frequency_weighting),
            resources.getStringArray(R.array.freq_weighting_names)[savedValue]
        )
        binding.freqResponseWeighting.setOnClickListener(this::onFrequencyClicked)

        // Retrieve last saved value and show as text
        savedValue =
            SettingsStore.getInt(
                getString(R.string.settingKeyResponseTime),
                ResponseTime.Fast.ordinal
            )
        // Rebuilds the same name-plus-description text that the dialog's OK handler writes, so the
        // label looks the same before and after a change.
        binding.responseTime.text = String.format(
            "%s: %s %s",
            getString(R.string.ids_response_time),
            resources.getStringArray(R.array.response_time_names)[savedValue],
            resources.getStringArray(R.array.response_time_descriptions)[savedValue]
        )
        binding.responseTime.setOnClickListener(this::onResponseTimeClicked)

        binding.btnContinue.setOnClickListener(this::onContinueClicked)

        binding.btnSkip.setOnClickListener(this::onSkipClicked)
    }

    /**
     * If the service is unavailable when the view is created, no observer is attached and the
     * tiles stay at their catalog alpha. Observing with viewLifecycleOwner stops updates once the
     * view is destroyed.
     */
    private fun observeSplMeter() {
        (activity as MainActivity).getDecibelService()
            ?.getSplMeterData()
            ?.observe(this.viewLifecycleOwner) { splReading ->

                val splIndicatorAdapterItems = indicatorItems.toMutableList()
                // Iterate over all indicators, and check if its "criteria" dB value is
                // not above the current "floor" SPL number
                for (i in splIndicatorAdapterItems.indices) {
                    // Reads from the base list, so each tile's threshold, drawable and caption
                    // always come from the catalog.
                    val item = indicatorItems[i]

                    // If the indicator's criteria dB value is at or below the current SPL number
                    // -> make it brighter so user knows SPL reaches this indicator object dB value
                    if (item.splCriteria <= splReading.floor) {
                        splIndicatorAdapterItems[i] = SplIndicatorItem(
                            item.splCriteria, item.drawable, 255, item.caption
                        )
                    } else {
                        // Apply lower alpha
                        splIndicatorAdapterItems[i] = SplIndicatorItem(
                            item.splCriteria, item.drawable, 30, item.caption
                        )
                    }
                }

                // A new list is submitted on every reading, replacing whatever the adapter held
                // before.
                indicatorAdapter.submitList(splIndicatorAdapterItems)
            }
    }

    // ------------------ Fragment Lifecycle ------------------
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentOnboardingLearnSplBinding.inflate(inflater, container, false)

        // Applied each time the view is created, which keeps the activity in sensor-driven
        // portrait while this screen is shown.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        // Must follow the inflate above, since initUI and observeSplMeter both read the binding.
        initUI()
        observeSplMeter()

        return binding.root
    }
}
