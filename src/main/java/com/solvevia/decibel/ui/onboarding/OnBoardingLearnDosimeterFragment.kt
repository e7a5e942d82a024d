/*
 * Shows the dosimeter's current standard, threshold and doubling rate on three onboarding buttons,
 * and lets the user change each one through a single-choice dialog. Each dialog starts from an
 * index read from SettingsStore. When the user taps OK, the choice goes to the controller of
 * MainActivity's dosimeterControllerService, is written back to SettingsStore, and the labels are
 * refreshed. The controller's standard decides whether the threshold and doubling-rate buttons are
 * enabled. Continue moves on to the completion screen and Skip selects a bottom navigation item,
 * and both log an analytics event.
 */
package com.solvevia.decibel.ui.onboarding

import android.content.DialogInterface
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
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.analytics.logEvent
import com.solvevia.base.utilities.DoublingRate
import com.solvevia.base.utilities.Standard
import com.solvevia.base.utilities.Threshold
import com.solvevia.base.utilities.showAlertDialog
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import ja.LanguageViewModel
import ka.FragmentOnboardingLearnDosimeterBinding
import s9.SettingsStore

class OnBoardingLearnDosimeterFragment : Fragment() {

    /**
     * Assigned in onCreateView before initUI runs; every method below reads it, so none may run
     * before the view is inflated.
     */
    private lateinit var binding: FragmentOnboardingLearnDosimeterBinding

    /**
     * launchWhenStarted holds the block until the fragment is at least STARTED. The destination
     * check stops a second tap from calling navigate once the graph has already left this screen.
     */
    private fun navigateToNextScreen() {
        lifecycleScope.launchWhenStarted {
            val currentDestination = findNavController().currentDestination
            if (currentDestination != null && currentDestination.id == R.id.fragment_onboarding_learn_dosimeter) {
                val action =
                    OnBoardingLearnDosimeterFragmentDirections.actionFragmentOnBoardingLearnDosimeterToFragmentOnboardingLearnComplete()
                findNavController().navigate(action)
            }
            // Logged on every run of the block, even when the destination check skipped the
            // navigation.
            Firebase.analytics.logEvent("onboarding_learn_dosimeter_btn_continue") {}
        }
    }

    /**
     * Each label reads "<caption>: <name>", where the name is looked up in a string array by the
     * enum's ordinal. Each array must therefore list its names in the same order as the enum
     * constants. If the service is null, nothing changes and the buttons keep their current text.
     */
    private fun refreshSettingLabels() {
        val mainActivity = activity as MainActivity
        val dosimeterEngine = mainActivity.dosimeterControllerService
        if (dosimeterEngine != null) {
            binding.buttonStandard.text = String.format(
                "%s: %s", getString(R.string.ids_standard), resources.getStringArray(R.array.dosimeter_standard_names)[dosimeterEngine.controller
                    .standardType.ordinal]
            )
            binding.buttonThreshold.text = String.format(
                "%s: %s", getString(R.string.ids_threshold), resources.getStringArray(R.array.dosimeter_threshold_names)[dosimeterEngine.controller
                    .thresholdType.ordinal]
            )
            binding.buttonDoublingRate.text = String.format(
                "%s: %s", getString(R.string.ids_doubling_rate), resources.getStringArray(R.array.dosimeter_doubling_rate_names)[dosimeterEngine.controller
                    .doublingRateType.ordinal]
            )
            // NIOSH or OSHA disables the threshold and doubling-rate buttons and dims them to 0.3
            // alpha. Any other standard re-enables them at full opacity, so switching standards
            // back and forth restores the buttons.
            if (dosimeterEngine.controller.standardType == Standard.NIOSH || dosimeterEngine.controller
                    .standardType == Standard.OSHA
            ) {
                binding.buttonThreshold.isEnabled = false
                binding.buttonThreshold.alpha = 0.3f
                binding.buttonDoublingRate.isEnabled = false
                binding.buttonDoublingRate.alpha = 0.3f
            } else {
                binding.buttonThreshold.isEnabled = true
                binding.buttonThreshold.alpha = 1.0f
                binding.buttonDoublingRate.isEnabled = true
                binding.buttonDoublingRate.alpha = 1.0f
            }
        }
    }

    /**
     * The as? cast gives null when the host is not MainActivity, and then neither the selection
     * nor the skip event happens.
     */
    private fun skipOnboarding() {
        lifecycleScope.launchWhenStarted {
            val mainActivity = activity as? MainActivity
            if (mainActivity != null) {
                // Selects the item id stored under settingKeyBottomNavSelectedId, falling back to
                // nav_item_spl when nothing is stored.
                mainActivity.binding.bottomNavigationView.setSelectedItemId(
                    SettingsStore.getInt(
                        getString(R.string.settingKeyBottomNavSelectedId),
                        R.id.nav_item_spl
                    )
                )
                Firebase.analytics.logEvent("onboarding_learn_dosimeter_btn_skip") {}
            }
        }
    }

    private fun showStandardDialog() {
        Firebase.analytics.logEvent("onboarding_learn_dosimeter_btn_standard") {}
        // itemList is built in step with Standard.values(): entry i must be the name of the
        // constant whose ordinal is i.
        val rawList = this.resources.getStringArray(R.array.dosimeter_standard_names)

        val itemList = arrayOfNulls<CharSequence>(rawList.size)
        for (i in rawList.indices) {
            // The lock suffix is added only when isPremiumUpgraded holds false. A null value
            // leaves Custom shown without the lock.
            if (activityViewModel.isPremiumUpgraded().value == false && Standard.values()[i] == Standard.Custom) {
                itemList[i] = String.format("%s - \uD83D\uDD12", rawList[i])
            } else {
                itemList[i] = rawList[i]
            }
        }

        // Falls back to the NIOSH ordinal when no standard has been saved.
        val savedIndex = SettingsStore.getInt(
            getString(R.string.settingKeyDosimeterStandard),
            Standard.NIOSH.ordinal
        )
        // Holds the pending choice. It is shared by the list listener, which updates it, and the
        // OK handler, which applies it.
        var selectedIndex = savedIndex
        val builder = MaterialAlertDialogBuilder(this.requireContext())
        builder.setTitle(getString(R.string.ids_standard))
        // Cancel does nothing, so the pending choice is dropped and neither the controller nor
        // SettingsStore changes.
        builder.setNegativeButton(
            this.resources.getString(R.string.ids_cancel)
        ) { _: DialogInterface?, _: Int -> }
        builder.setPositiveButton(
            this.resources.getString(R.string.ids_ok)
        ) { _: DialogInterface?, _: Int ->
            val mainActivity = activity as MainActivity
            val dosimeterEngine = mainActivity.dosimeterControllerService
            if (dosimeterEngine != null) {
                dosimeterEngine.controller
                    .updateStandard(Standard.values()[selectedIndex])
                // The threshold and doubling rate are read back from the controller after
                // updateStandard and saved as well, so the stored values match what the controller
                // holds under the new standard.
                SettingsStore.putInt(getString(R.string.settingKeyDosimeterStandard), selectedIndex)
                SettingsStore.putInt(
                    getString(R.string.settingKeyDosimeterThreshold),
                    dosimeterEngine.controller.thresholdType.ordinal
                )
                SettingsStore.putInt(
                    getString(R.string.settingKeyDosimeterExchangeRate),
                    dosimeterEngine.controller.doublingRateType.ordinal
                )
                // Refreshes the captions and the enabled state of the two dependent buttons for
                // the new standard.
                refreshSettingLabels()
            }
        }
        builder.setSingleChoiceItems(itemList, savedIndex) { dialog: DialogInterface, which: Int ->
            // The custom standard is locked without premium: offer the upgrade and keep the previous choice checked
            if (activityViewModel.isPremiumUpgraded().value == false && Standard.values()[which] == Standard.Custom) {
                showAlertDialog(
                    requireContext(),
                    getString(R.string.ids_pro_upgrade_notice)
                ) { _: DialogInterface?, _: Int ->
                    ((activity) as MainActivity).showUpgradePurchaseDialogFragment()
                }
                (dialog as AlertDialog).listView.setItemChecked(selectedIndex, true)
            } else {
                // Only allowed picks reach this line. A locked Custom tap leaves selectedIndex at
                // the earlier value, so OK applies that earlier choice.
                selectedIndex = which
            }
        }
        builder.show()
    }

    private fun showThresholdDialog() {
        Firebase.analytics.logEvent("onboarding_learn_dosimeter_btn_threshold") {}

        // Falls back to the dB85 ordinal when no threshold has been saved. Unlike the standard
        // dialog, nothing here is locked behind premium.
        val savedIndex = SettingsStore.getInt(
            getString(R.string.settingKeyDosimeterThreshold),
            Threshold.dB85.ordinal
        )
        var selectedIndex = savedIndex
        val builder = MaterialAlertDialogBuilder(this.requireContext())
        builder.setTitle(getString(R.string.ids_threshold))
        builder.setNegativeButton(
            this.resources.getString(R.string.ids_cancel)
        ) { _: DialogInterface?, _: Int -> }
        builder.setPositiveButton(
            this.resources.getString(R.string.ids_ok)
        ) { dialog: DialogInterface?, _: Int ->
            val mainActivity = activity as MainActivity
            val dosimeterEngine = mainActivity.dosimeterControllerService
            if (dosimeterEngine != null) {
                // Only the threshold is applied and saved. The standard and doubling rate are left
                // as they are.
                dosimeterEngine.controller
                    .updateThreshold(Threshold.values()[selectedIndex])
                SettingsStore.putInt(getString(R.string.settingKeyDosimeterThreshold), selectedIndex)
                refreshSettingLabels()
            }
        }
        // Uses the same array that refreshSettingLabels reads, so the checked index maps straight
        // to Threshold.values().
        builder.setSingleChoiceItems(
            R.array.dosimeter_threshold_names,
            savedIndex
        ) { dialog: DialogInterface?, which: Int ->
            selectedIndex = which
        }
        builder.show()
    }

    private fun showDoublingRateDialog() {
        Firebase.analytics.logEvent("onboarding_learn_dosimeter_btn_doubling_rate") {}

        // Saved under settingKeyDosimeterExchangeRate, the same key the standard dialog writes.
        // The default is the dB3 ordinal.
        val savedIndex = SettingsStore.getInt(
            getString(R.string.settingKeyDosimeterExchangeRate),
            DoublingRate.dB3.ordinal
        )
        var selectedIndex = savedIndex

        val builder = MaterialAlertDialogBuilder(this.requireContext())
        builder.setTitle(getString(R.string.ids_doubling_rate))
        builder.setNegativeButton(
            this.resources.getString(R.string.ids_cancel)
        ) { dialog: DialogInterface?, which: Int -> }
        builder.setPositiveButton(
            this.resources.getString(R.string.ids_ok)
        ) { dialog: DialogInterface?, which: Int ->
            val mainActivity = activity as MainActivity
            val dosimeterEngine = mainActivity.dosimeterControllerService
            if (dosimeterEngine != null) {
                // As in the threshold dialog, only this one setting is applied to the controller
                // and stored.
                dosimeterEngine.controller
                    .updateDoublingRate(DoublingRate.values()[selectedIndex])
                SettingsStore.putInt(
                    getString(R.string.settingKeyDosimeterExchangeRate),
                    selectedIndex
                )
                refreshSettingLabels()
            }
        }
        // A tap only records the index. Nothing is applied until OK.
        builder.setSingleChoiceItems(
            R.array.dosimeter_doubling_rate_names,
            savedIndex
        ) { dialog: DialogInterface?, which: Int ->
            selectedIndex = which
        }
        builder.show()
    }

    /**
     * Connects the five buttons to their handlers, then fills the labels once so they show the
     * controller's current state when the screen opens.
     */
    private fun initUI() {
        binding.buttonContinue.setOnClickListener { v -> navigateToNextScreen() }
        binding.buttonSkip.setOnClickListener { v -> skipOnboarding() }
        binding.buttonStandard.setOnClickListener { v -> showStandardDialog() }
        binding.buttonThreshold.setOnClickListener { v -> showThresholdDialog() }
        binding.buttonDoublingRate.setOnClickListener { v -> showDoublingRateDialog() }

        refreshSettingLabels()
    }

    /**
     * Scoped to the activity, so the same instance is shared with the host. Only isPremiumUpgraded
     * is read here.
     */
    private val activityViewModel: LanguageViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentOnboardingLearnDosimeterBinding.inflate(inflater, container, false)
        // Restricts the host activity to portrait, either way up as the sensor reports, each time
        // this view is created.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        // Must follow the binding assignment, because initUI and refreshSettingLabels read
        // binding.
        initUI()
        return binding.root
    }
}
