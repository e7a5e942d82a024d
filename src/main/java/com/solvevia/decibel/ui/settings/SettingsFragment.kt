/*
 * Builds the settings screen and keeps each setting in step with its stored preference. initUI
 * reads every stored index or flag from Prefs, shows the matching label and wires the click and
 * switch listeners. Each list setting takes the same path: a show…Dialog method logs a view event
 * and opens a single-choice dialog checked at the stored index. An optional …Selected method stops
 * premium-gated rows from being picked. The …Ok method then updates the label, writes the index to
 * Prefs, updates the running service where one applies and logs a select event. Premium state
 * comes from an activity-scoped view model, and a main-thread handler rotates the promo card
 * pager.
 */
package com.solvevia.decibel.ui.settings

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.viewpager2.widget.ViewPager2
import ui.cards.CardAdapter
import ui.cards.CardPageTransformer
import ui.cards.AppCard as PromoCard
import ui.cards.PromoCards
import com.google.firebase.analytics.FirebaseAnalytics
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import app.databinding.FragmentSettingsBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import navigation.SettingsFragmentDirections
import de.cketti.mailto.EmailIntentBuilder
import locale.LanguageManager
import androidx.navigation.fragment.findNavController
import com.pixplicity.easyprefs.library.Prefs
import settings.BandMode
import settings.ColorTheme
import settings.ExchangeRate
import settings.ExposureCriterion
import settings.ExposureStandard
import settings.MeasureDuration
import settings.ReportInterval
import settings.TimeWeighting
import settings.WeightingCurve
import settings.formatTimeText
import settings.openAppInStore
import settings.showPremiumRequiredDialog
import app.calibration.ActivityViewModel

/**
 * Fragment whose view is rebuilt on each onCreateView. All mutable UI state lives in binding, and
 * the only other ongoing work is the card timer, which onDestroyView stops. Dialog choices are
 * held in locals captured by each dialog's lambdas, so nothing about an open dialog is stored in
 * fields.
 */
class SettingsFragment : Fragment() {

    // Shared ViewModel
    private val activityViewModel: ActivityViewModel by createViewModelLazy(
        ActivityViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory }
    )

    /**
     * Delay in milliseconds between automatic card advances. The first post in initUI, every
     * re-post in advanceCardPager and the reset in the page-change callback all use it, so 6000
     * means one step every six seconds unless the user swipes.
     */
    private val refreshDelayMillis: Long = 6000
    /**
     * Bound to the main looper, so the runnable always runs on the UI thread, where reading and
     * changing the pager through binding is allowed.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * One shared instance, so a single removeCallbacks call with it cancels the tick no matter
     * whether initUI, the page-change callback or advanceCardPager posted it.
     */
    private val refreshRunnable: Runnable = Runnable { onAutoAdvanceTick() }

    // Data Binding
    private lateinit var binding: FragmentSettingsBinding

    /**
     * Runs on each timer tick. advanceCardPager both moves the pager and posts the next tick, so
     * the loop keeps going until the callbacks are removed.
     */
    private fun onAutoAdvanceTick() {
        advanceCardPager()
    }

    /**
     * Without this removal, a tick still pending after the view is gone would call
     * advanceCardPager on the binding of a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // onCreateView schedules the advance again.
        handler.removeCallbacks(refreshRunnable)
    }

    /**
     * Adapter for the switch listener. The button argument is ignored and only the new state
     * reaches setAutoSave, which may turn the switch back off.
     */
    private fun onAutoSaveChanged(buttonView: CompoundButton, isChecked: Boolean) {
        setAutoSave(isChecked)
    }

    /**
     * Reached only while the duration row is enabled: initUI and setAutoSave disable the row when
     * auto save is off, and a disabled view does not fire its click listener.
     */
    private fun onAutoSaveDurationClick(view: View?) {
        showAutoSaveDurationDialog()
    }

    /**
     * Cancel changes nothing: the index tracked inside showAutoSaveDurationDialog is dropped with
     * the dialog, and the stored preference and label keep their old values.
     */
    private fun onAutoSaveDurationCancel(dialog: DialogInterface, which: Int) {
        /* no-op */
    }

    /**
     * selectedIndex is the ReportInterval ordinal the dialog last tracked. The label comes from
     * the same formatTimeText call that initUI and the dialog use, so all three show the same text
     * for index i: ReportInterval.values()[i].seconds, formatted.
     */
    private fun onAutoSaveDurationOk(selectedIndex: Int, di: DialogInterface, which: Int) {
        // save to preferences
        val valueText = formatTimeText(
            requireContext(),
            (ReportInterval.values()[selectedIndex]).seconds.toFloat()
        )
        binding.autoSaveDurationLabel.text = valueText
        // The ordinal is stored, not the seconds, so reordering ReportInterval would change what
        // an already stored value means.
        Prefs.putInt(getString(R.string.settingKeyDataAutoSaveDuration), selectedIndex)

        // analytics
        val analytics = Firebase.analytics
        // VALUE carries the formatted text the user saw, not the enum name or the seconds, so
        // analytics values depend on the current language.
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_auto_save_duration")
            param(FirebaseAnalytics.Param.VALUE, valueText)
        }
        // Logged after the label and preference are updated, so each SELECT_ITEM event matches a
        // saved choice.
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
    }

    /**
     * Runs when the user confirms the premium-required dialog raised by setAutoSave. The cast
     * requires the fragment to be attached to a MainActivity, because presentPaywall exists only
     * there.
     */
    private fun onAutoSavePaywallConfirm(dialog: DialogInterface, which: Int) {
        (activity as MainActivity).presentPaywall()

        // analytics
        val analytics = Firebase.analytics
        // The paywall_from_ item names, logged as SELECT_CONTENT, tell which setting led to the
        // paywall. Plain setting changes are logged as SELECT_ITEM.
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "paywall_from_settings_auto_save")
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle.bundle)
    }

    /**
     * Click adapter for the calibration row. Navigation and its analytics are in openCalibration.
     */
    private fun onCalibrationClick(view: View?) {
        openCalibration()
    }

    /**
     * Cancel only closes the dialog. The selectedIndex local in showCameraDurationDialog is
     * dropped, and the stored duration stays as it was.
     */
    private fun onCameraDurationCancel(dialog: DialogInterface, which: Int) {
        /* no-op */
    }

    /**
     * Opens the duration list. The row is never disabled, so each click reaches the dialog.
     */
    private fun onCameraDurationClick(view: View?) {
        showCameraDurationDialog()
    }

    /**
     * durationArrayList is the same MeasureDuration.values() array the dialog built its rows from,
     * so selectedIndex points at the entry the user saw checked. For a non-premium user,
     * onCameraDurationSelected has already kept Long out of selectedIndex.
     */
    private fun onCameraDurationOk(durationArrayList: Array<MeasureDuration>, selectedIndex: Int, di: DialogInterface, which: Int) {
        // save to preferences
        val selected = durationArrayList[selectedIndex]
        val seconds = selected.seconds
        val valueSpannedText = formatTimeText(requireContext(), seconds.toFloat())
        // The label drops the lock marker the dialog adds, because it is built from seconds and
        // not from the dialog's row text.
        binding.cameraMaxDurationLabel.text = valueSpannedText
        // The ordinal is stored. initUI later reads it back through
        // MeasureDuration.values()[index] to rebuild this label.
        Prefs.putInt(getString(R.string.settingKeyCameraRecordingMaxDuration), selectedIndex)

        // analytics
        val analytics = Firebase.analytics
        // The formatted time text is logged as the value, in the same form as the auto save
        // duration event.
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_cam_duration")
            param(FirebaseAnalytics.Param.VALUE, valueSpannedText)
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
    }

    // returns the index that stays selected
    private fun onCameraDurationSelected(selectedIndex: Int, di: DialogInterface, which: Int): Int {
        // which is the tapped row and selectedIndex is the last accepted row. A null premium value
        // counts as not premium. Example: with Short checked, tapping Long opens the upgrade
        // dialog, checks the Short row again and returns Short's index, so pressing OK would save
        // Short.
        if (activityViewModel.premium.value != true && (MeasureDuration.values()[which] == MeasureDuration.Long)) {
            // The upgrade dialog opens on top of the list dialog, which stays open because
            // single-choice taps do not dismiss it. Confirming the upgrade goes to
            // onCameraPaywallConfirm.
            requireActivity().showPremiumRequiredDialog(getString(R.string.ids_pro_upgrade_notice)) { dialog, whichButton ->
                onCameraPaywallConfirm(dialog, whichButton)
            }
            // revert back selection
            (di as AlertDialog).listView.setItemChecked(selectedIndex, true)
            // The returned index becomes the dialog's selectedIndex. Returning the old one is what
            // keeps a blocked row from being saved.
            return selectedIndex
        } else {
            // Premium users, or any row other than Long, make the tapped row the new pending
            // choice.
            return which
        }
    }

    /**
     * Same paywall path as the other …PaywallConfirm handlers. Only the analytics item name
     * differs.
     */
    private fun onCameraPaywallConfirm(dialog: DialogInterface, which: Int) {
        (activity as MainActivity).presentPaywall()

        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "paywall_from_settings_cam_duration")
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle.bundle)
    }

    /**
     * Cancel leaves the service, the label and Prefs unchanged.
     */
    private fun onDosimeterRateCancel(dialog: DialogInterface, which: Int) {
        /* no-op */
    }

    /**
     * The click is ignored while the standard is NIOSH or OSHA, because the row is disabled for
     * those standards.
     */
    private fun onDosimeterRateClick(view: View?) {
        showDosimeterRateDialog()
    }

    /**
     * Gets the running service first. When getService returns null, the method returns before the
     * label, Prefs or analytics are touched, so the dialog closes without the choice being saved.
     */
    private fun onDosimeterRateOk(selectedIndex: Int, di: DialogInterface, which: Int) {
        val service = (activity as MainActivity).getService()
        if (service == null) return
        // update UI
        binding.dosimeterDoublingRateLabel.text = String.format(
            "%s", resources.getStringArray(R.array.dosimeter_doubling_rate_names)[selectedIndex]
        )
        // save to preferences storage
        Prefs.putInt(
            getString(R.string.settingKeyDosimeterExchangeRate), selectedIndex
        )
        // save to service
        service.dosimeterState.exchangeRate = ExchangeRate.values()[selectedIndex]

        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_dosi_rate")
            // The enum's toString, not the translated label, is logged, so values stay the same
            // across languages.
            param(FirebaseAnalytics.Param.VALUE, ExchangeRate.values()[selectedIndex].toString())
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
    }

    /**
     * Click adapter for the standard row. This row stays enabled, and choosing NIOSH or OSHA here
     * is what disables the two rows below it.
     */
    private fun onDosimeterStandardClick(view: View?) {
        showDosimeterStandardDialog()
    }

    /**
     * Cancel keeps the previous standard in the service and in Prefs.
     */
    private fun onDosimeterStandardCancel(dialog: DialogInterface, which: Int) {
        /* no-op */
    }

    /**
     * Returns early when no service is running. This is the only Ok handler that writes three
     * preferences: the standard and, read back from the service state after the assignment, the
     * threshold and exchange rate.
     */
    private fun onDosimeterStandardOk(selectedIndex: Int, di: DialogInterface, which: Int) {
        val service = (activity as MainActivity).getService()
        if (service == null) return
        // update UI
        binding.dosimeterStandardLabel.text = String.format(
            "%s", resources.getStringArray(R.array.dosimeter_standard_names)[selectedIndex]
        )
        // save to service
        val selectedStandard = ExposureStandard.values()[selectedIndex]
        // Assigned before the threshold and exchange rate are read, so the reads below see the
        // state after the new standard is set.
        service.dosimeterState.standard = selectedStandard
        // save to settings storage
        Prefs.putInt(
            getString(R.string.settingKeyDosimeterStandard),
            selectedIndex
        )
        // The stored threshold is copied from the service rather than left as it was, so Prefs and
        // the service agree once a standard is chosen.
        Prefs.putInt(
            getString(R.string.settingKeyDosimeterThreshold),
            service.dosimeterState.threshold.ordinal
        )
        // Also written again here, even though this dialog did not ask for a rate. initUI reads it
        // back through the same key.
        Prefs.putInt(
            getString(R.string.settingKeyDosimeterExchangeRate),
            service.dosimeterState.exchangeRate.ordinal
        )
        // change threshold, doubling rate ui
        // disabled for certain standards like NIOSH, OSHA
        val alpha: Float
        // NIOSH and OSHA lock the threshold and doubling rate rows: they are disabled so clicks do
        // nothing, and drawn at half opacity. Every other standard turns both rows back on at full
        // opacity. initUI applies the same rule when the screen is built.
        if (selectedStandard == ExposureStandard.NIOSH || selectedStandard == ExposureStandard.OSHA) {
            binding.dosimeterThresholdListItem.isEnabled = false
            binding.dosimeterDoublingRateListItem.isEnabled = false
            alpha = 0.5f
        } else {
            binding.dosimeterThresholdListItem.isEnabled = true
            binding.dosimeterDoublingRateListItem.isEnabled = true
            alpha = 1.0f
        }
        // Both rows share one alpha value, so they always look enabled or disabled together.
        binding.dosimeterThresholdListItem.alpha = alpha
        binding.dosimeterDoublingRateListItem.alpha = alpha
        // update threshold, doubling rate ui
        binding.dosimeterThresholdLabel.text = String.format(
            "%s", resources.getStringArray(R.array.dosimeter_threshold_names)[service.dosimeterState.threshold.ordinal]
        )
        // Both labels are refreshed from the service values by ordinal, so they can change even
        // though the user only picked a standard.
        binding.dosimeterDoublingRateLabel.text = String.format(
            "%s", resources.getStringArray(R.array.dosimeter_doubling_rate_names)[service.dosimeterState.exchangeRate.ordinal]
        )

        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_dosi_standard")
            // The enum name is logged, which does not depend on the language.
            param(FirebaseAnalytics.Param.VALUE, selectedStandard.toString())
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
    }

    /**
     * Confirm path for the upgrade dialog raised by onDosimeterStandardSelected.
     */
    private fun onDosimeterStandardPaywallConfirm(dialog: DialogInterface, which: Int) {
        (activity as MainActivity).presentPaywall()

        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "paywall_from_settings_dosi_standard")
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle.bundle)
    }

    // returns the index that stays selected
    private fun onDosimeterStandardSelected(selectedIndex: Int, di: DialogInterface, which: Int): Int {
        // Custom is the only gated standard. With premium null or false, tapping it opens the
        // upgrade dialog, checks the earlier row again and keeps its index.
        if (activityViewModel.premium.value != true && ExposureStandard.values()[which] == ExposureStandard.Custom) {
            requireActivity().showPremiumRequiredDialog(getString(R.string.ids_pro_upgrade_notice)) { dialog, whichButton ->
                onDosimeterStandardPaywallConfirm(dialog, whichButton)
            }
            // revert back selection
            (di as AlertDialog).listView.setItemChecked(selectedIndex, true)
            // Because the old index is returned, OK after a blocked tap saves the previous
            // standard.
            return selectedIndex
        } else {
            return which
        }
    }

    /**
     * Cancel leaves the stored threshold and the service untouched.
     */
    private fun onDosimeterThresholdCancel(dialog: DialogInterface, which: Int) {
        /* no-op */
    }

    /**
     * Reached only for standards other than NIOSH and OSHA, because the row is disabled for those
     * two.
     */
    private fun onDosimeterThresholdClick(view: View?) {
        showDosimeterThresholdDialog()
    }

    /**
     * Returns early without a running service, skipping the label, Prefs and analytics. The index
     * is stored and mapped to ExposureCriterion by ordinal, so dosimeter_threshold_names must
     * follow the enum order.
     */
    private fun onDosimeterThresholdOk(selectedIndex: Int, di: DialogInterface, which: Int) {
        val service = (activity as MainActivity).getService()
        if (service == null) return
        // update UI
        binding.dosimeterThresholdLabel.text = String.format(
            "%s", resources.getStringArray(R.array.dosimeter_threshold_names)[selectedIndex]
        )
        // save to preferences storage
        Prefs.putInt(
            getString(R.string.settingKeyDosimeterThreshold),
            selectedIndex
        )
        // save to service
        val selectedCriterion = ExposureCriterion.values()[selectedIndex]
        // After this, the service uses the new threshold, and the stored index matches it.
        service.dosimeterState.threshold = selectedCriterion

        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_dosi_threshold")
            // The criterion's enum name is logged as the value.
            param(FirebaseAnalytics.Param.VALUE, selectedCriterion.toString())
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
    }

    /**
     * Cancel keeps the stored weighting and the label.
     */
    private fun onFrequencyWeightingCancel(dialog: DialogInterface, which: Int) {
        /* no-op */
    }

    /**
     * Opens the weighting list. Which rows are locked is decided when the dialog opens.
     */
    private fun onFrequencyWeightingClick(view: View?) {
        showFrequencyWeightingDialog()
    }

    /**
     * selectedIndex has passed the gate in onFrequencyWeightingSelected. Only the label, the
     * stored index and analytics change here; no service call is made.
     */
    private fun onFrequencyWeightingOk(selectedIndex: Int, dialog: DialogInterface, which: Int) {
        val text = String.format("%s", resources.getStringArray(R.array.weighting_array)[selectedIndex])
        // update ui
        binding.freqWeightingLabel.text = text
        // save to preferences
        Prefs.putInt(
            getString(R.string.settingKeyFrequencyWeighting),
            selectedIndex
        )

        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_freq_weighting")
            // The translated display name is logged as the value.
            param(FirebaseAnalytics.Param.VALUE, text)
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
    }

    /**
     * Confirm path for the upgrade dialog raised by onFrequencyWeightingSelected.
     */
    private fun onFrequencyWeightingPaywallConfirm(dialog: DialogInterface, which: Int) {
        (activity as MainActivity).presentPaywall()

        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "paywall_from_settings_freq_weighting")
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle.bundle)
    }

    // returns the index that stays selected
    private fun onFrequencyWeightingSelected(isProUser: Boolean, selectedIndex: Int, di: DialogInterface, which: Int): Int {
        // isProUser is captured when showFrequencyWeightingDialog opens, so it also counts
        // oldIapFrequencyWeightings. TypeC and Type468 are the gated curves. For a non-pro user,
        // tapping either one checks the previous row again and keeps its index.
        if (!isProUser && (WeightingCurve.values()[which] == WeightingCurve.TypeC || WeightingCurve.values()[which] == WeightingCurve.Type468)) {
            requireActivity().showPremiumRequiredDialog(getString(R.string.ids_pro_upgrade_notice)) { dialog, whichButton ->
                onFrequencyWeightingPaywallConfirm(dialog, whichButton)
            }
            // revert back selection
            (di as AlertDialog).listView.setItemChecked(selectedIndex, true)
            // The old index goes back into the dialog's selectedIndex, so the blocked curve never
            // reaches onFrequencyWeightingOk.
            return selectedIndex
        } else {
            return which
        }
    }

    /**
     * Click adapter. Navigation and its analytics are in openGlossary.
     */
    private fun onGlossaryClick(view: View?) {
        openGlossary()
    }

    /**
     * Click adapter for the help button. It builds and sends the email intent through
     * sendHelpEmail.
     */
    private fun onHelpEmailClick(view: View?) {
        sendHelpEmail()
    }

    /**
     * Opens the language list, checked at the stored index.
     */
    private fun onLanguageClick(view: View?) {
        showLanguageDialog()
    }

    /**
     * Cancel keeps the current locale, and the activity is not recreated.
     */
    private fun onLanguageCancel(dialog: DialogInterface, which: Int) {
        /* no-op */
    }

    /**
     * language_names, language_codes and country_codes are all read with the same index, so the
     * three arrays must stay aligned row by row.
     */
    private fun onLanguageOk(selectedIndex: Int, di: DialogInterface, which: Int) {
        val text = String.format("%s", resources.getStringArray(R.array.language_names)[selectedIndex])
        // update ui
        binding.languageLabel.text = text
        // save to preferences
        Prefs.putInt(
            getString(R.string.settingKeyLanguage),
            selectedIndex
        )

        // apply language change
        val languageCode = resources.getStringArray(R.array.language_codes)[selectedIndex]
        // The country code comes from the same row as the language code, and both go to setLocale
        // together.
        val countryCode = resources.getStringArray(R.array.country_codes)[selectedIndex]
        // The locale is set before recreate, so the rebuilt activity loads its resources in the
        // new language.
        LanguageManager.getInstance().setLocale(requireActivity(), languageCode, countryCode)
        // Recreating the activity also rebuilds this fragment's view, and initUI then reads the
        // new stored index. The analytics call below still runs in this method first.
        ActivityCompat.recreate(requireActivity())

        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_language")
            // The language code is logged, not the display name, so the value does not depend on
            // the current language.
            param(FirebaseAnalytics.Param.VALUE, languageCode)
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
    }

    /**
     * Adapter for the peak hold switch. The new state goes to setPeakHold, which stores it without
     * any premium check.
     */
    private fun onPeakHoldChanged(buttonView: CompoundButton, isChecked: Boolean) {
        setPeakHold(isChecked)
    }

    /**
     * Click adapter that opens the privacy policy page in an external viewer.
     */
    private fun onPrivacyClick(view: View?) {
        openPrivacyPolicy()
    }

    /**
     * Click adapter. The review flow and its analytics are in rateApp.
     */
    private fun onRateAppClick(view: View?) {
        rateApp()
    }

    /**
     * Cancel keeps the analyzer's response speed and the stored index.
     */
    private fun onResponseTimeCancel(dialog: DialogInterface, which: Int) {
        /* no-op */
    }

    /**
     * Opens the response time list. Impulse is marked locked for users without premium.
     */
    private fun onResponseTimeClick(view: View?) {
        showResponseTimeDialog()
    }

    /**
     * Returns before any change when no service is running. responseTimeNames is the dialog's
     * array, which already has the descriptions appended, so the label reads name, space,
     * description, the same format initUI uses.
     */
    private fun onResponseTimeOk(responseTimeNames: Array<String>, selectedIndex: Int, di: DialogInterface, which: Int) {
        val service = (activity as MainActivity).getService()
        if (service == null) return
        // update UI
        val text = String.format("%s", responseTimeNames[selectedIndex])
        // The label is set before Prefs and the analyzer, and all three use the same index, which
        // also maps to TimeWeighting by ordinal.
        binding.responseTimeLabel.text = text
        // save to preferences
        Prefs.putInt(
            getString(R.string.settingKeyResponseTime),
            selectedIndex
        )
        // update sound meter
        service.spectrumAnalyzer.setResponseSpeed(TimeWeighting.values()[selectedIndex])

        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_response_time")
            // The combined name and description text is logged as the value.
            param(FirebaseAnalytics.Param.VALUE, text)
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
    }

    /**
     * Confirm path for the upgrade dialog raised by onResponseTimeSelected.
     */
    private fun onResponseTimePaywallConfirm(dialog: DialogInterface, which: Int) {
        (activity as MainActivity).presentPaywall()

        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "paywall_from_settings_response_time")
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle.bundle)
    }

    // returns the index that stays selected
    private fun onResponseTimeSelected(selectedIndex: Int, dialog: DialogInterface, which: Int): Int {
        // Impulse is the only gated response time. With premium null or false, tapping it checks
        // the earlier row again and returns its index unchanged.
        if (activityViewModel.premium.value != true && (TimeWeighting.values()[which] == TimeWeighting.Impulse)) {
            requireActivity().showPremiumRequiredDialog(getString(R.string.ids_pro_upgrade_notice)) { upgradeDialog, whichButton ->
                onResponseTimePaywallConfirm(upgradeDialog, whichButton)
            }
            // revert back selection
            (dialog as AlertDialog).listView.setItemChecked(selectedIndex, true)
            // Returning the old index keeps Impulse out of selectedIndex, so OK applies the
            // previous speed.
            return selectedIndex
        } else {
            return which
        }
    }

    /**
     * Confirm path for the upgrade dialog raised by setRunInBackground.
     */
    private fun onRunInBackgroundPaywallConfirm(dialog: DialogInterface, which: Int) {
        (activity as MainActivity).presentPaywall()

        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "paywall_from_settings_run_in_background")
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle.bundle)
    }

    /**
     * Click adapter that opens the store's subscription management page.
     */
    private fun onSubscriptionsClick(view: View?) {
        openSubscriptions()
    }

    /**
     * Cancel keeps the current theme, and the activity is not recreated.
     */
    private fun onThemeCancel(dialog: DialogInterface, which: Int) {
        /* no-op */
    }

    /**
     * Opens the theme list, checked at the stored index.
     */
    private fun onThemeClick(view: View?) {
        showThemeDialog()
    }

    /**
     * The index is stored before recreate, so initUI on the rebuilt screen reads the new theme
     * index. The label set here is replaced when the view is rebuilt.
     */
    private fun onThemeOk(selectedIndex: Int, di: DialogInterface, which: Int) {
        // update ui
        val text = String.format("%s", resources.getStringArray(R.array.theme_names)[selectedIndex])
        binding.themeLabel.text = text
        // save to preferences
        Prefs.putInt(
            getString(R.string.settingKeyTheme),
            selectedIndex
        )
        // apply theme change
        ActivityCompat.recreate(requireActivity())

        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_theme")
            // The translated theme name is logged as the value.
            param(FirebaseAnalytics.Param.VALUE, text)
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
    }


    //----------------------------------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------------------------------
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View {
        // binding must be assigned before initUI, which reads and wires every view through it.
        // attachToParent is false because the fragment manager adds the root view itself.
        binding = FragmentSettingsBinding.inflate(inflater, container, false)

        // setup UI
        initUI()

        // setup listeners
        observePurchasePremiumChanged()

        // The observer is registered before the root is returned, and the premium value it
        // delivers can hide the card pager that initUI just set up.
        return binding.root
    }


    //----------------------------------------------------------------------------------------------
    // Private methods
    //----------------------------------------------------------------------------------------------
    private fun initUI() {
        // promo cards section...
        val cardAdapter = CardAdapter()
        // Card clicks branch on packageName: the literal premium opens the paywall, and any other
        // value is treated as a store package and opened with openAppInStore.
        cardAdapter.setOnCardClickListener(object : CardAdapter.OnCardClickListener {
            override fun onCardClick(card: PromoCard) {
                if (card.packageName == "premium") {
                    (activity as MainActivity).presentPaywall()

                    // analytics
                    val analytics = Firebase.analytics
                    val analyticsBundle = ParametersBuilder().apply {
                        param(FirebaseAnalytics.Param.ITEM_NAME, "paywall_from_settings_promo_card")
                    }
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle.bundle)
                } else {
                    // A null package name is replaced before the store call, so openAppInStore
                    // always gets a non-null string.
                    requireActivity().openAppInStore(card.packageName ?: "")
                    // analytics
                    val analytics = Firebase.analytics
                    val analyticsBundle = ParametersBuilder().apply {
                        // Every store card logs the same item name, so events do not tell which
                        // card was tapped.
                        param(FirebaseAnalytics.Param.ITEM_NAME, "PlayStore")
                    }
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle.bundle)
                }
            }
        })
        binding.cardViewPager.adapter = cardAdapter
        binding.cardViewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // Turning off clipping and keeping 3 pages offscreen keeps neighbouring cards laid out and
        // drawn beside the current one, which CardPageTransformer then styles.
        binding.cardViewPager.clipToPadding = false
        binding.cardViewPager.clipChildren = false
        binding.cardViewPager.offscreenPageLimit = 3
        binding.cardViewPager.setPageTransformer(CardPageTransformer())
        binding.cardViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Every page change, by swipe or by timer, cancels the pending tick and restarts
                // the full delay, so a manual swipe gets the whole 6000 ms before the next
                // automatic advance.
                handler.removeCallbacks(refreshRunnable)
                handler.postDelayed(refreshRunnable, refreshDelayMillis)
            }
        })
        // Starts the loop. Without this first post, no tick would run until some page change.
        handler.postDelayed(refreshRunnable, refreshDelayMillis)

        // only show promo cards for non-pro users
        if (activityViewModel.premium.value == true) {
            // Premium users get no cards, so the adapter stays empty. A null premium value counts
            // as not premium, and the cards are shown.
            binding.cardViewPager.visibility = GONE
        } else {
            binding.cardViewPager.visibility = VISIBLE
            // The list is submitted only on this branch. onPurchaseChanged can hide the pager
            // later, but nothing here fills it again.
            cardAdapter.submitList(PromoCards.cards)
        }

        // buttons section...
        binding.rateAppButton.setOnClickListener { onRateAppClick(it) }
        // The rate button and help button have no stored state, so they only get listeners.
        binding.helpButton.setOnClickListener { onHelpEmailClick(it) }

        // common section...
        // language
        val languageDefaultIndex = 0
        // settingValue is reused for each list setting. Every stored index is used directly to
        // index a string array, so a stored value outside an array's range would throw
        // ArrayIndexOutOfBoundsException.
        var settingValue: Int = Prefs.getInt(
            getString(R.string.settingKeyLanguage),
            languageDefaultIndex
        )
        // With nothing stored, index 0 is used, the same default showLanguageDialog uses.
        binding.languageLabel.text = resources.getStringArray(R.array.language_names)[settingValue]
        binding.languageListItem.setOnClickListener { onLanguageClick(it) }
        // theme
        val themeDefaultColor = ColorTheme.Dark.ordinal
        // The default is ColorTheme.Dark's ordinal, the same default showThemeDialog uses, so both
        // agree when nothing is stored.
        settingValue = Prefs.getInt(
            getString(R.string.settingKeyTheme),
            themeDefaultColor
        )
        binding.themeLabel.text = resources.getStringArray(R.array.theme_names)[settingValue]
        binding.themeListItem.setOnClickListener { onThemeClick(it) }
        // run in background
        if (activityViewModel.premium.value != true) {
            // Users without premium see the label with a marker appended, the same marker the
            // dialogs add to gated rows.
            binding.keepRunningInBackgroundLabel.text = String.format(
                "%s \uD83D\uDD12", getString(R.string.ids_keep_running_in_background)
            )
        } else {
            binding.keepRunningInBackgroundLabel.text = String.format(
                "%s", getString(R.string.ids_keep_running_in_background)
            )
        }
        // The checked state is restored before the listener is attached, so restoring it does not
        // call setRunInBackground or its premium gate.
        binding.keepRunningInBackgroundSwitch.isChecked =
            Prefs.getBoolean(
                getString(R.string.settingKeyKeepRunningInBackground),
                false
            )
        // Only changes made after this point reach setRunInBackground, which may turn the switch
        // back off.
        binding.keepRunningInBackgroundSwitch.setOnCheckedChangeListener {
                buttonView, isChecked -> setRunInBackgroundChanged(buttonView, isChecked) }
        // freq weighting
        val freqWeightingDefaultIndex = WeightingCurve.TypeA.ordinal
        // The default is TypeA's ordinal, which matches showFrequencyWeightingDialog.
        settingValue = Prefs.getInt(
            getString(R.string.settingKeyFrequencyWeighting),
            freqWeightingDefaultIndex
        )
        binding.freqWeightingLabel.text = resources.getStringArray(R.array.weighting_array)[settingValue]
        binding.freqWeightingListItem.setOnClickListener { onFrequencyWeightingClick(it) }
        // response time
        val responseTimeDefaultIndex = TimeWeighting.Fast.ordinal
        settingValue = Prefs.getInt(
            getString(R.string.settingKeyResponseTime),
            responseTimeDefaultIndex
        )
        // Joins the name and description with a space, the same text showResponseTimeDialog builds
        // for each row and onResponseTimeOk writes back.
        binding.responseTimeLabel.text = String.format(
            "%s %s", resources.getStringArray(R.array.response_time_names)[settingValue],
            resources.getStringArray(R.array.response_time_descriptions)[settingValue]
        )
        binding.responseTimeListItem.setOnClickListener { onResponseTimeClick(it) }
        // calibration
        val calibrationDefaultIndex = BandMode.Linear.ordinal
        // Builds one display name per BandMode in ordinal order, so the stored calibration index
        // picks its name directly. Linear uses a string resource, the two octave modes use fixed
        // text, and every other mode gets the custom string.
        var calibrationBandNames = arrayOfNulls<CharSequence>(
            BandMode.values().size
        )
        for (i in BandMode.values().indices) {
            when (BandMode.values()[i]) {
                BandMode.Linear -> {
                    calibrationBandNames[i] = String.format(
                        "%s", getString(R.string.ids_linear)
                    )
                }
                BandMode.OctaveSingle -> {
                    calibrationBandNames[i] = String.format("%s", "Octave 1/1")
                }
                BandMode.OctaveOneThird -> {
                    calibrationBandNames[i] = String.format("%s", "Octave 1/3")
                }
                else -> {
                    calibrationBandNames[i] = String.format("%s", getString(R.string.ids_custom))
                }
            }
        }
        settingValue = Prefs.getInt(
            getString(R.string.settingKeyCalibrationType),
            calibrationDefaultIndex
        )
        // The calibration type is stored elsewhere, and this screen only shows it. The index must
        // be a BandMode ordinal, or the array lookup throws.
        binding.calibrationLabel.text = calibrationBandNames[settingValue]
        binding.calibrationListItem.setOnClickListener { onCalibrationClick(it) }
        // show peaks
        binding.showPeaksSwitch.isChecked =
            Prefs.getBoolean(
                getString(R.string.settingKeyShowPeaks), true
            )
        // As with the other switches, the listener is attached after the stored value is restored.
        binding.showPeaksSwitch.setOnCheckedChangeListener {
                buttonView, isChecked -> setShowPeaksChanged(buttonView, isChecked) }
        // The peak hold row is shown only while peaks are shown. setShowPeaks applies the same
        // rule to later toggles.
        binding.peakHoldListItem.visibility = if (binding.showPeaksSwitch.isChecked) VISIBLE else GONE
        // peak hold
        binding.peakHoldSwitch.isChecked =
            Prefs.getBoolean(
                getString(R.string.settingKeyPeakHold), false
            )
        // Peak hold is restored even while its row is hidden, so the stored value survives turning
        // peaks off and on.
        binding.peakHoldSwitch.setOnCheckedChangeListener {
                buttonView, isChecked -> onPeakHoldChanged(buttonView, isChecked) }

        // dosimeter section...
        // standard
        val storeStandardIndex = Prefs.getInt(
            getString(R.string.settingKeyDosimeterStandard),
            ExposureStandard.NIOSH.ordinal
        )
        // NIOSH is the default, matching showDosimeterStandardDialog, so the row and the dialog
        // agree when nothing is stored.
        binding.dosimeterStandardLabel.text = resources.getStringArray(R.array.dosimeter_standard_names)[storeStandardIndex]
        binding.dosimeterStandardListItem.setOnClickListener { onDosimeterStandardClick(it) }
        // threshold, doubling rate
        // disabled for certain standards
        val alpha: Float
        // The same NIOSH and OSHA rule as in onDosimeterStandardOk, applied here to the stored
        // standard rather than to the service.
        if (ExposureStandard.values()[storeStandardIndex] == ExposureStandard.NIOSH ||
                ExposureStandard.values()[storeStandardIndex] == ExposureStandard.OSHA) {
            binding.dosimeterThresholdListItem.isEnabled = false
            binding.dosimeterDoublingRateListItem.isEnabled = false
            alpha = 0.5f
        } else {
            binding.dosimeterThresholdListItem.isEnabled = true
            binding.dosimeterDoublingRateListItem.isEnabled = true
            alpha = 1.0f
        }
        binding.dosimeterThresholdListItem.alpha = alpha
        binding.dosimeterDoublingRateListItem.alpha = alpha
        // threshold
        val storeThresholdIndex = Prefs.getInt(
            getString(R.string.settingKeyDosimeterThreshold),
            ExposureCriterion.dB85.ordinal
        )
        // The labels are read from Prefs, not from the service. After a standard change,
        // onDosimeterStandardOk stores the service's values, so the two sources match.
        binding.dosimeterThresholdLabel.text = resources.getStringArray(R.array.dosimeter_threshold_names)[storeThresholdIndex]
        binding.dosimeterThresholdListItem.setOnClickListener { onDosimeterThresholdClick(it) }
        // doubling rate
        val storeDoublingRateIndex = Prefs.getInt(
            getString(R.string.settingKeyDosimeterExchangeRate),
            ExchangeRate.dB3.ordinal
        )
        // The default 3 dB exchange rate, dB3, matches showDosimeterRateDialog's default.
        binding.dosimeterDoublingRateLabel.text = resources.getStringArray(R.array.dosimeter_doubling_rate_names)[storeDoublingRateIndex]
        binding.dosimeterDoublingRateListItem.setOnClickListener { onDosimeterRateClick(it) }

        // data section...
        // auto save
        val autoSaveDefaultValue = false
        // Auto save is off by default, and the duration row is enabled only when the stored flag
        // is true.
        val autoSaveIsEnabled = Prefs.getBoolean(
            getString(R.string.settingKeyDataAutoSaveEnable), autoSaveDefaultValue
        )
        // Set before the listener is attached, so a stored true does not go through setAutoSave's
        // premium check when the screen is built.
        binding.autoSaveSwitch.isChecked = autoSaveIsEnabled
        binding.autoSaveSwitch.setOnCheckedChangeListener {
                buttonView, isChecked -> onAutoSaveChanged(buttonView, isChecked) }
        // Same enable and alpha rule as setAutoSave uses after a toggle: disabled at half opacity
        // while auto save is off.
        if (autoSaveIsEnabled) {
            binding.autoSaveDurationListItem.isEnabled = true
            binding.autoSaveDurationListItem.alpha = 1.0f
        } else {
            binding.autoSaveDurationListItem.isEnabled = false
            binding.autoSaveDurationListItem.alpha = 0.5f
        }
        // data save gated for premium
        if (activityViewModel.premium.value != true) {
            // The marker is appended only when premium is not true at build time.
            binding.autoSaveSwitchLabel.text = String.format(
                "%s - \uD83D\uDD12", getString(R.string.ids_auto_save)
            )
        }
        // auto save duration
        val reportIntervalNames = arrayOfNulls<CharSequence>(
            ReportInterval.values().size
        )
        // One name per ReportInterval, so the stored ordinal picks its label.
        // showAutoSaveDurationDialog builds the same list again each time it opens.
        for (i in ReportInterval.values().indices) {
            reportIntervalNames[i] = formatTimeText(
                requireContext(), ReportInterval.values()[i].seconds.toFloat()
            )
        }
        settingValue = Prefs.getInt(
            getString(R.string.settingKeyDataAutoSaveDuration), ReportInterval.Minute3.ordinal
        )
        // The default Minute3 ordinal matches showAutoSaveDurationDialog.
        binding.autoSaveDurationLabel.text = reportIntervalNames[settingValue]
        binding.autoSaveDurationListItem.setOnClickListener { onAutoSaveDurationClick(it) }
        // camera max duration
        settingValue = Prefs.getInt(
            getString(R.string.settingKeyCameraRecordingMaxDuration), MeasureDuration.Short.ordinal
        )
        // The stored index maps back to seconds through MeasureDuration.values(). The default is
        // Short.
        val cameraMaxInSec = MeasureDuration.values()[settingValue].seconds
        val valueSpannedText = formatTimeText(requireContext(), cameraMaxInSec.toFloat())
        // Shown without the lock marker, matching what onCameraDurationOk writes.
        binding.cameraMaxDurationLabel.text = valueSpannedText
        binding.cameraMaxDurationListItem.setOnClickListener { onCameraDurationClick(it) }

        // reference section...
        binding.glossaryListItem.setOnClickListener { onGlossaryClick(it) }

        // about section...
        binding.privacyListItem.setOnClickListener { onPrivacyClick(it) }
        // The subscription row opens the store's subscription page. There is no stored state to
        // show.
        binding.subscriptionListItem.setOnClickListener { onSubscriptionsClick(it) }
        // Joins the app name with a fixed version string given as text.
        binding.appNameAndVersion.text = String.format(
            "%s v%s", getString(R.string.ids_app_name), "9.1.1"
        )
    }

    // private ui methods
    private fun showAutoSaveDurationDialog() {
        // analytics
        val analytics = Firebase.analytics
        // VIEW_ITEM is logged when the dialog opens and SELECT_ITEM on OK, using the same item
        // name, so the two events can be paired.
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_auto_save_duration")
        }
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, analyticsBundle.bundle)

        // save the selected index in case of a canceled operation
        val defaultIndex = ReportInterval.Minute3.ordinal
        // The stored index sets the checked row. The separate local below is what OK saves, so
        // cancelling leaves Prefs unchanged.
        var preferenceIndex = Prefs.getInt(
            getString(R.string.settingKeyDataAutoSaveDuration),
            defaultIndex
        )
        // Updated on every tap with no premium gate, because auto save itself is gated at its
        // switch.
        var intervalCategoryIndex = preferenceIndex

        // create intervals names
        val arrayIntervalNames: Array<CharSequence?> = arrayOfNulls(ReportInterval.values().size)
        // Same formatting loop as in initUI, so dialog rows and the label read alike.
        for (i in ReportInterval.values().indices) {
            arrayIntervalNames[i] = formatTimeText(requireContext(), (ReportInterval.values()[i]).seconds.toFloat())
        }

        // start dialog
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.ids_duration))
            .setSingleChoiceItems(arrayIntervalNames, preferenceIndex) { _, which ->
                intervalCategoryIndex = which
            }
            .setNegativeButton(resources.getString(R.string.ids_cancel), ::onAutoSaveDurationCancel)
            .setPositiveButton(resources.getString(R.string.ids_ok)) {
                    // The lambda reads intervalCategoryIndex when OK is pressed, so it gets the
                    // last row tapped, not the value it had when the dialog was built.
                    dialog: DialogInterface, which: Int ->
                onAutoSaveDurationOk(intervalCategoryIndex, dialog, which)
            }
            .show()
    }

    /**
     * Unlike the auto save dialog, this one gates a row: Long is marked and then blocked by
     * onCameraDurationSelected.
     */
    private fun showCameraDurationDialog() {
        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_cam_duration")
        }
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, analyticsBundle.bundle)

        // save the selected index in case of a canceled operation
        val defaultIndex = MeasureDuration.Short.ordinal
        // The stored index both sets the checked row and starts the accepted selection below.
        var preferenceIndex = Prefs.getInt(
            getString(R.string.settingKeyCameraRecordingMaxDuration),
            defaultIndex
        )

        // get durations
        val durationArrayList = MeasureDuration.values()
        lateinit var arrayDurationNames: Array<CharSequence?>
        arrayDurationNames = arrayOfNulls(durationArrayList.size)
        // Rows follow MeasureDuration ordinal order, which keeps index i meaning the same entry in
        // the dialog, in Prefs and in onCameraDurationOk.
        for (i in durationArrayList.indices) {
            val duration = durationArrayList[i]
            val seconds = duration.seconds
            val valueSpannedText = formatTimeText(requireContext(), seconds.toFloat())
            // Premium is checked when the dialog is built, so a purchase made while it is open
            // does not remove the marker.
            if (activityViewModel.premium.value != true &&
                (MeasureDuration.values()[i] == MeasureDuration.Long)
            ) {
                arrayDurationNames[i] = String.format("%s - \uD83D\uDD12", valueSpannedText)
            } else {
                arrayDurationNames[i] = valueSpannedText
            }
        }

        // Holds the last accepted row. Blocked taps never change it.
        var selectedIndex = preferenceIndex

        // start dialog
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.ids_duration))
            .setSingleChoiceItems(arrayDurationNames, preferenceIndex) {
                    // Each tap passes in the previous accepted index and keeps whatever
                    // onCameraDurationSelected returns, so a blocked tap leaves selectedIndex as
                    // it was.
                    dialog: DialogInterface, which: Int ->
                selectedIndex = onCameraDurationSelected(selectedIndex, dialog, which)
            }
            .setNegativeButton(resources.getString(R.string.ids_cancel), ::onCameraDurationCancel)
            .setPositiveButton(resources.getString(R.string.ids_ok)) {
                    // OK receives the same enum array the rows were built from, so the saved entry
                    // is the one shown checked.
                    dialog: DialogInterface, which: Int ->
                onCameraDurationOk(durationArrayList, selectedIndex, dialog, which)
            }
            .show()
    }

    /**
     * No premium gate here. Each tap is accepted as it comes.
     */
    private fun showDosimeterRateDialog() {
        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_dosi_rate")
        }
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, analyticsBundle.bundle)

        // save the selected index in case of a canceled operation
        val defaultIndex = ExchangeRate.dB3.ordinal
        // Seeded from the stored exchange rate, with dB3 when nothing is stored.
        var preferenceIndex = Prefs.getInt(
            getString(R.string.settingKeyDosimeterExchangeRate),
            defaultIndex
        )
        // The last tapped row, read by the OK lambda when it runs.
        var selectedIndex = preferenceIndex

        // start dialog
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.ids_doubling_rate))
            .setSingleChoiceItems(
                R.array.dosimeter_doubling_rate_names, preferenceIndex
            ) { _, which ->
                selectedIndex = which
            }
            .setNegativeButton(resources.getString(R.string.ids_cancel), ::onDosimeterRateCancel)
            .setPositiveButton(resources.getString(R.string.ids_ok)) {
                // Saving goes through onDosimeterRateOk, which also updates the running service.
                dialog: DialogInterface, which: Int ->
                onDosimeterRateOk(selectedIndex, dialog, which)
            }
            .show()
    }

    /**
     * Custom is the gated standard. Its row is marked here and blocked by
     * onDosimeterStandardSelected.
     */
    private fun showDosimeterStandardDialog() {
        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_dosi_standard")
        }
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, analyticsBundle.bundle)

        // get standards
        val arrayStandardNames = resources.getStringArray(R.array.dosimeter_standard_names)
        // Built from the names array, with the marker added only to the gated row.
        val selectableStandards = arrayOfNulls<CharSequence>(
            arrayStandardNames.size
        )
        // The loop walks the names array and uses the same i to index ExposureStandard.values(),
        // so the array must not be longer than the enum and must follow its order.
        for (i in arrayStandardNames.indices) {
            if (activityViewModel.premium.value != true &&
                ExposureStandard.values()[i] == ExposureStandard.Custom) {
                selectableStandards[i] = String.format("%s - \uD83D\uDD12", arrayStandardNames[i])
            } else {
                selectableStandards[i] = arrayStandardNames[i]
            }
        }
        // save the selected index in case of a canceled operation
        val defaultIndex = ExposureStandard.NIOSH.ordinal
        // Seeded from the stored standard, with NIOSH when nothing is stored.
        var preferenceIndex = Prefs.getInt(
            getString(R.string.settingKeyDosimeterStandard),
            defaultIndex
        )
        // The last accepted standard. A blocked Custom tap leaves it unchanged.
        var selectedIndex = preferenceIndex

        // start dialog
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.ids_standard))
            .setSingleChoiceItems(selectableStandards, preferenceIndex) {
                    // Each tap is checked by onDosimeterStandardSelected, which returns the index
                    // that stays selected.
                    dialog: DialogInterface, which: Int ->
                selectedIndex = onDosimeterStandardSelected(selectedIndex, dialog, which)
            }
            .setNegativeButton(resources.getString(R.string.ids_cancel), ::onDosimeterStandardCancel)
            .setPositiveButton(resources.getString(R.string.ids_ok)) {
                    // OK applies the accepted standard to the service and Prefs and updates the
                    // dependent rows.
                    dialog: DialogInterface, which: Int ->
                onDosimeterStandardOk(selectedIndex, dialog, which)
            }
            .show()
    }

    /**
     * No gate. Every threshold can be picked, but the row that opens this dialog is disabled for
     * NIOSH and OSHA.
     */
    private fun showDosimeterThresholdDialog() {
        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_dosi_threshold")
        }
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, analyticsBundle.bundle)

        // save the selected index in case of a canceled operation
        val defaultIndex = ExposureCriterion.dB85.ordinal
        // Seeded from the stored threshold, with dB85 when nothing is stored.
        var preferenceIndex = Prefs.getInt(
            getString(R.string.settingKeyDosimeterThreshold),
            defaultIndex
        )
        // The last tapped row, read when OK runs.
        var selectedIndex = preferenceIndex

        // start dialog
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.ids_threshold))
            .setSingleChoiceItems(
                R.array.dosimeter_threshold_names, preferenceIndex
            ) { _, which ->
                selectedIndex = which
            }
            .setNegativeButton(resources.getString(R.string.ids_cancel), ::onDosimeterThresholdCancel)
            .setPositiveButton(resources.getString(R.string.ids_ok)) {
                    // The chosen threshold is sent to the service through onDosimeterThresholdOk.
                    dialog: DialogInterface, which: Int ->
                onDosimeterThresholdOk(selectedIndex, dialog, which)
            }
            .show()
    }

    /**
     * Weightings are gated by two purchases rather than premium alone.
     */
    private fun showFrequencyWeightingDialog() {
        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_freq_weighting")
        }
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, analyticsBundle.bundle)

        // The names array has to follow WeightingCurve ordinal order, because the loop below
        // indexes both with the same i.
        val freqWeightingNames = resources.getStringArray(R.array.weighting_array)
        val selectableWeights = arrayOfNulls<CharSequence>(
            freqWeightingNames.size
        )

        // either purchase unlocks the premium frequency weightings
        var isProUser = activityViewModel.premium.value == true
        // Either premium or oldIapFrequencyWeightings being true counts as pro. The result is
        // computed once per dialog and captured by its lambdas.
        if (!isProUser) {
            isProUser = activityViewModel.oldIapFrequencyWeightings.value == true
        }

        // Non-pro users see TypeC and Type468 marked. Every other row shows its plain name.
        for (i in freqWeightingNames.indices) {
            if (!isProUser &&
                ((WeightingCurve.values()[i]) == WeightingCurve.TypeC ||
                        (WeightingCurve.values()[i]) == WeightingCurve.Type468)) {
                selectableWeights[i] = String.format("%s - \uD83D\uDD12", freqWeightingNames[i])
            } else {
                selectableWeights[i] = freqWeightingNames[i]
            }
        }
        // save the selected index in case of a canceled operation
        val defaultIndex = WeightingCurve.TypeA.ordinal
        // Seeded from the stored weighting, with TypeA when nothing is stored.
        val preferenceIndex = Prefs.getInt(
            getString(R.string.settingKeyFrequencyWeighting),
            defaultIndex
        )
        // The last accepted row. It changes only when onFrequencyWeightingSelected lets a tap
        // through.
        var selectedIndex = preferenceIndex

        // start dialog
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.ids_frequency_weighting))
            .setSingleChoiceItems(selectableWeights, preferenceIndex) {
                    // isProUser is passed in, so the gate uses the same pro status that decided
                    // the markers.
                    dialog: DialogInterface, which: Int ->
                selectedIndex = onFrequencyWeightingSelected(isProUser, selectedIndex, dialog, which)
            }
            .setNegativeButton(resources.getString(R.string.ids_cancel), ::onFrequencyWeightingCancel)
            .setPositiveButton(resources.getString(R.string.ids_ok)) {
                    // OK stores the accepted row through onFrequencyWeightingOk.
                    dialog: DialogInterface, which: Int ->
                onFrequencyWeightingOk(selectedIndex, dialog, which)
            }
            .show()
    }

    /**
     * Languages are not gated. Each tap is accepted.
     */
    private fun showLanguageDialog() {
        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_language")
        }
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, analyticsBundle.bundle)

        // save the selected index in case of a canceled operation
        val defaultIndex = 0
        // Seeded from the stored language, with index 0 when nothing is stored, as in initUI.
        var preferenceIndex = Prefs.getInt(
            getString(R.string.settingKeyLanguage), defaultIndex
        )
        // The last tapped row. OK passes it to onLanguageOk, which recreates the activity.
        var selectedIndex = preferenceIndex

        // start dialog
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.ids_language))
            .setSingleChoiceItems(R.array.language_names, preferenceIndex) { _, which ->
                selectedIndex = which
            }
            .setNegativeButton(resources.getString(R.string.ids_cancel), ::onLanguageCancel)
            .setPositiveButton(resources.getString(R.string.ids_ok)) { dialog, whichButton ->
                onLanguageOk(selectedIndex, dialog, whichButton)
            }
            .show()
    }

    /**
     * Row text joins each name with its description, and the same array later becomes the label.
     */
    private fun showResponseTimeDialog() {
        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_response_time")
        }
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, analyticsBundle.bundle)

        // Names and descriptions are paired by index, so both arrays must have the same length.
        val responseTimeNames = resources.getStringArray(R.array.response_time_names)
        val responseDesc = resources.getStringArray(R.array.response_time_descriptions)

        // After this loop, each entry of responseTimeNames holds the name, a space and the
        // description.
        for (r in responseTimeNames.indices) {
            responseTimeNames[r] += " " + responseDesc[r]
        }

        // Built from the combined names, with the marker added only to the gated row.
        val selectableTimes = arrayOfNulls<CharSequence>(
            responseTimeNames.size
        )
        for (i in responseTimeNames.indices) {
            // Impulse is the gated row. Its position comes from TimeWeighting ordinals, so the
            // names array must follow that order.
            if (activityViewModel.premium.value != true &&
                (TimeWeighting.values()[i] == TimeWeighting.Impulse)) {
                selectableTimes[i] = String.format(
                    "%s - \uD83D\uDD12", responseTimeNames[i]
                )
            } else {
                selectableTimes[i] = responseTimeNames[i]
            }
        }
        // save the selected index in case of a canceled operation
        val defaultIndex = TimeWeighting.Fast.ordinal
        // Seeded from the stored response time, with Fast when nothing is stored.
        val preferenceIndex = Prefs.getInt(
            getString(R.string.settingKeyResponseTime),
            defaultIndex
        )
        // The last accepted row. A blocked Impulse tap leaves it unchanged.
        var selectedIndex = preferenceIndex
        // start dialog
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.ids_response_time))
            .setSingleChoiceItems(selectableTimes, preferenceIndex) {
                    // Each tap goes through onResponseTimeSelected, which returns the index that
                    // stays selected.
                    dialog: DialogInterface, which: Int ->
                selectedIndex = onResponseTimeSelected(selectedIndex, dialog, which)
            }
            .setNegativeButton(resources.getString(R.string.ids_cancel), ::onResponseTimeCancel)
            .setPositiveButton(resources.getString(R.string.ids_ok)) {
                    // The combined names are passed on, so the label gets name and description
                    // without the marker.
                    dialog: DialogInterface, which: Int ->
                onResponseTimeOk(responseTimeNames, selectedIndex, dialog, which)
            }
            .show()
    }

    /**
     * Themes are not gated. Each tap is accepted.
     */
    private fun showThemeDialog() {
        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_theme")
        }
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, analyticsBundle.bundle)

        // save the selected index in case of a canceled operation
        val defaultColor: Int = ColorTheme.Dark.ordinal
        // Seeded from the stored theme, with Dark's ordinal when nothing is stored.
        var preferenceIndex: Int = Prefs.getInt(
            getString(R.string.settingKeyTheme),
            defaultColor
        )
        // The last tapped row, read when OK runs.
        var selectedIndex = preferenceIndex

        // start dialog
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.ids_theme))
            .setSingleChoiceItems(R.array.theme_names, preferenceIndex) { _, which ->
                selectedIndex = which
            }
            .setNegativeButton(resources.getString(R.string.ids_cancel), ::onThemeCancel)
            .setPositiveButton(resources.getString(R.string.ids_ok)) {
                    // onThemeOk stores the index and recreates the activity.
                    dialog: DialogInterface, which: Int ->
                onThemeOk(selectedIndex, dialog, which)
            }
            .show()
    }

    // private navigation methods
    private fun openCalibration() {
        // The generated directions object names the destination. navigate runs before the event is
        // logged, so an exception from navigate skips the event.
        val directions = SettingsFragmentDirections.settingsToCalibration()
        findNavController().navigate(directions)
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "CalibrationFragment")
            // SOURCE records which screen opened the calibration screen.
            param(FirebaseAnalytics.Param.SOURCE, "SettingsFragment")
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle.bundle)
    }

    private fun openGlossary() {
        // Same pattern as openCalibration: navigate first, then log.
        val directions = SettingsFragmentDirections.settingsToGlossary()
        findNavController().navigate(directions)
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "SettingsGlossaryFragment")
            param(FirebaseAnalytics.Param.SOURCE, "SettingsFragment")
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle.bundle)
    }

    /**
     * Passes the policy page to whatever app handles ACTION_VIEW for web URIs.
     */
    private fun openPrivacyPolicy() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(
            "https://www.app.example/privacy_policy.html")))
    }

    /**
     * Same ACTION_VIEW pattern, pointed at the store's subscription management page.
     */
    private fun openSubscriptions() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(
            "https://play.google.com/store/account/subscriptions")))
    }

    // private observe methods
    private fun observePurchasePremiumChanged() {
        // Tied to viewLifecycleOwner, so the observer is removed with this view. LiveData also
        // delivers the current value once the view starts, which runs onPurchaseChanged soon after
        // initUI.
        activityViewModel.premium.observe(viewLifecycleOwner, ::onPurchaseChanged)
    }


    //----------------------------------------------------------------------------------------------
    // Private methods
    //----------------------------------------------------------------------------------------------
    private fun advanceCardPager() {
        // Wraps from the last card to the first: with 4 cards the positions go 0, 1, 2, 3, 0. With
        // no adapter or no items the bound is -1, so pos becomes 0.
        var pos = binding.cardViewPager.currentItem
        pos = if (pos < (binding.cardViewPager.adapter?.itemCount ?: 0) - 1) pos + 1 else 0
        binding.cardViewPager.currentItem = pos
        // The next tick is posted here rather than in the runnable, so each advance schedules the
        // one after it.
        handler.postDelayed(refreshRunnable, refreshDelayMillis)
    }

    private fun onPurchaseChanged(isPremium: Boolean?) {
        // Only hides the pager. A false or null value leaves the visibility that initUI chose.
        if (isPremium == true) binding.cardViewPager.visibility = GONE
    }

    /**
     * The review flow is started by MainActivity. The cast requires the fragment to be attached to
     * that activity.
     */
    private fun rateApp() {
        (activity as MainActivity).launchReviewFlow()

        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_btn_rate_app")
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
    }

    private fun sendHelpEmail() {
        // send email intent
        val emailSubject = String.format(
            "%s v%s for Android", getString(R.string.ids_app_name), "9.1.1"
        )
        // EmailIntentBuilder builds the mail intent and starts it, with a subject that names the
        // app and a version.
        EmailIntentBuilder.from(requireContext())
            .to("support@app.example")
            .subject(emailSubject)
            .body("")
            .start()

        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            // Logged after the intent is started, so the event counts attempts to send.
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_btn_help_via_email")
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
    }

    /**
     * The gate applies only when turning auto save on without premium. Turning it off is never
     * blocked.
     */
    private fun setAutoSave(isChecked: Boolean) {
        // auto save gate for premium
        if (activityViewModel.premium.value != true && isChecked) {
            // Setting the switch back to false fires its listener again, so setAutoSave(false)
            // runs its else branch: false is stored, the duration row is disabled, and false is
            // logged.
            requireActivity().showPremiumRequiredDialog(getString(R.string.ids_pro_upgrade_notice)) { dialog, whichButton ->
                onAutoSavePaywallConfirm(dialog, whichButton)
            }
            // revert the switch while auto save is gated
            binding.autoSaveSwitch.isChecked = false
        } else {
            // save to preferences
            Prefs.putBoolean(
                getString(R.string.settingKeyDataAutoSaveEnable), isChecked
            )
            // update UI
            if (isChecked) {
                // Enabled and full opacity while on, disabled and half opacity while off, the same
                // rule initUI applies on start.
                binding.autoSaveDurationListItem.isEnabled = true
                binding.autoSaveDurationListItem.alpha = 1.0f
            } else {
                binding.autoSaveDurationListItem.isEnabled = false
                binding.autoSaveDurationListItem.alpha = 0.5f
            }
        }

        // analytics
        val analytics = Firebase.analytics
        // Logged on every call. A blocked attempt logs true here after the re-entry from resetting
        // the switch has already logged false.
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_auto_save")
            param(FirebaseAnalytics.Param.VALUE, isChecked.toString())
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
    }

    /**
     * No premium gate. The value is stored as given.
     */
    private fun setPeakHold(isChecked: Boolean) {
        // save to preferences
        Prefs.putBoolean(getString(R.string.settingKeyPeakHold), isChecked)

        // analytics
        val analytics = Firebase.analytics
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_peak_hold")
            param(FirebaseAnalytics.Param.VALUE, isChecked.toString())
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
    }

    /**
     * Same gate as setAutoSave: only turning background mode on without premium is blocked.
     */
    private fun setRunInBackground(isChecked: Boolean) {
        // background mode is a premium feature
        if (activityViewModel.premium.value != true && isChecked) {
            // Confirming the upgrade goes to onRunInBackgroundPaywallConfirm.
            requireActivity().showPremiumRequiredDialog(getString(R.string.ids_pro_upgrade_notice)) { dialog, whichButton ->
                onRunInBackgroundPaywallConfirm(dialog, whichButton)
            }
            // revert the switch while background mode is gated
            binding.keepRunningInBackgroundSwitch.isChecked = false
        } else {
            // Reached for premium users, or when turning the switch off. That includes the
            // re-entrant call that follows a blocked attempt, which stores false.
            Prefs.putBoolean(
                getString(R.string.settingKeyKeepRunningInBackground), isChecked
            )
        }

        // analytics
        val analytics = Firebase.analytics
        // Logged on every call, so a blocked attempt produces a false event from the re-entry and
        // then a true event from this call.
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_run_in_background")
            param(FirebaseAnalytics.Param.VALUE, isChecked.toString())
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
    }

    /**
     * Adapter for the switch listener. Only the checked state is passed on.
     */
    private fun setRunInBackgroundChanged(buttonView: CompoundButton, isChecked: Boolean) {
        setRunInBackground(isChecked)
    }

    /**
     * Stores the flag and updates the peak hold row's visibility together.
     */
    private fun setShowPeaks(newValue: Boolean) {
        // save to preferences
        Prefs.putBoolean(getString(R.string.settingKeyShowPeaks), newValue)
        // hide related ui
        binding.peakHoldListItem.visibility = if (newValue) VISIBLE else GONE

        // analytics
        val analytics = Firebase.analytics
        // The boolean is logged as text, like the other switch events.
        val analyticsBundle = ParametersBuilder().apply {
            param(FirebaseAnalytics.Param.ITEM_NAME, "settings_show_peaks")
            param(FirebaseAnalytics.Param.VALUE, newValue.toString())
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, analyticsBundle.bundle)
    }

    /**
     * Adapter for the show peaks switch listener. The button argument is ignored.
     */
    private fun setShowPeaksChanged(buttonView: CompoundButton, isChecked: Boolean) {
        setShowPeaks(isChecked)
    }
}
