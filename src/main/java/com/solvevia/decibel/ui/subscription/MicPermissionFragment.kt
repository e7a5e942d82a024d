/*
 * Runs the onboarding microphone step: it asks for record-audio access, and once access exists it
 * shows a live waveform and sound level from the activity's service and lets the user finish
 * onboarding. Permission state arrives through the activity-scoped ActivityViewModel LiveData and
 * is also re-checked in updateUi on creation and on every resume, so the text, button and waveform
 * visibility follow MainActivity.hasRecordAudioPermission. The continue button does one of three
 * things. It requests access, or it opens app settings when the stored never-ask-again flag is
 * set, or, with access granted, it marks onboarding finished, shows the paywall, restores the
 * bottom navigation tab and navigates to the paywall.
 */
package com.solvevia.decibel.ui.subscription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.audio.ResponseTimeResults
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import app.databinding.MicPermissionBinding
import navigation.MicPermissionDirections
import com.pixplicity.easyprefs.library.Prefs
import settings.findNavControllerOrNull
import settings.openAppSettingsFrom
import settings.resolveThemeAttribute
import app.calibration.ActivityViewModel

class MicPermissionFragment : Fragment() {
    /**
     * Set in onCreateView before initUI and observePermission run; every UI method reads it, so
     * none may be called before the view is created.
     */
    private lateinit var binding: MicPermissionBinding

    // Activity-scoped ViewModel is shared between all
    // Fragments, and has the same lifecycle as the Activity itself
    private val activityViewModel: ActivityViewModel by activityViewModels()

    private fun initUI() {
        binding.waveGraphView.bkgColor =
            requireContext().resolveThemeAttribute(R.attr.myBackgroundColor)
        binding.continueButton.setOnClickListener { b -> onContinueClicked(b) }
        // Draws the permission-dependent state right after inflation, before any LiveData value
        // arrives.
        updateUi()
    }

    // region permissions
    private fun observePermission() {
        // Bound to the view lifecycle, so the observer goes away with the view; if the LiveData
        // already holds a value it is delivered at once.
        activityViewModel.hasMicrophonePermission.observe(viewLifecycleOwner) { granted ->
            onPermissionChanged(granted)
        }
    }
    // endregion permissions

    // region Callbacks
    private fun onContinueClicked(view: View) {
        onButtonContinue()

    }

    private fun onPermissionChanged(granted: Boolean) {
        updateUi()
        // Recording and the two sample observers start only on a grant; a revocation just
        // refreshes texts and visibility through updateUi.
        if (granted) {
            (activity as MainActivity).getService()?.startRecording()
            observeAudioSamples()
            observeSplMeter()
        }
    }

    private fun onAudioSamples(samples: FloatArray) {
        binding.waveGraphView.pushBuffer(samples)
    }

    private fun onSplChanged(level: ResponseTimeResults) {
        // One decimal place in the default locale, e.g. 63.27 becomes "63.3", or "63,3" where the
        // locale uses a decimal comma.
        binding.instantaneousValueLabel.text = "%.1f".format(level.current)
    }

    private fun onButtonContinue() {
        val mainActivity = (activity as MainActivity)
        // The permission is checked here at tap time rather than inferred from the button label.
        if (!mainActivity.hasRecordAudioPermission()) {
            val isPermanentlyDenied = Prefs.getBoolean(
                getString(R.string.settingKeyIsNeverAskAgainMicrophonePermission),
                false
            )
            // While the never-ask-again flag is false (its default) the system request runs; once
            // it is true the system would not show the dialog, so the user is sent to the app's
            // settings screen instead.
            if (!isPermanentlyDenied) {
                mainActivity.requestRecordAudioAccess()
            } else {
                openAppSettingsFrom(requireActivity())
            }
        } else {
            // Onboarding counts as finished as soon as the user continues with access granted,
            // before the paywall or navigation happen.
            Prefs.putBoolean(
                getString(R.string.settingKeyHasFinishedOnBoarding),
                true
            )

            (activity as? MainActivity)?.presentPaywall()

            // Disabling the button stops a second tap from repeating the prefs write, the paywall
            // call and the navigation.
            binding.continueButton.isEnabled = false
            val currentDestination = findNavController().currentDestination
            if (currentDestination?.id == R.id.fragment_mic_permission) {
                (activity as? MainActivity)?.let {
                    // Restores the saved bottom navigation tab, defaulting to nav_item_spl, only
                    // while this screen is still the current destination.
                    val id = Prefs.getInt(
                        getString(R.string.settingKeyBottomNavSelectedId),
                        R.id.nav_item_spl
                    )
                    it.binding.bottomNavBar.selectedItemId = id
                }
            }


            // Navigate to Paywall
            lifecycleScope.launchWhenResumed {
                // launchWhenResumed suspends the block until the fragment is at least resumed; the
                // destination is checked again because it may have changed while waiting, and
                // navigating with toPaywall from another destination would throw.
                val currentDestination = this@MicPermissionFragment.findNavController().currentDestination
                if (currentDestination?.id == R.id.fragment_mic_permission) {
                    val action = MicPermissionDirections.toPaywall()
                    this@MicPermissionFragment.findNavControllerOrNull()?.navigate(action)
                }

                // Analytics
                val analytics = Firebase.analytics
                val bundle = ParametersBuilder()
                bundle.param("item_name", "paywall_from_onboarding")
                // Logged whenever the block runs, even when the destination check skipped
                // navigation.
                analytics.logEvent("select_content", bundle.bundle)
            }
        }
    }

    private fun updateUi() {
        val activity = activity as MainActivity
        val hasPermission = activity.hasRecordAudioPermission()
        // GONE rather than INVISIBLE, so the waveform takes no layout space while access is
        // missing.
        binding.waveGraphView.visibility = if (hasPermission) View.VISIBLE else View.GONE

        if (hasPermission) {
            binding.micPermissionText.text = resources.getString(
                R.string.ids_is_ready_to_use, getString(R.string.ids_app_name)
            )
            binding.continueButton.text = getString(R.string.ids_continue)


            // Places the arrow at the end (right) of the button text; the else branch clears all
            // four drawables so the Enable label shows none.
            binding.continueButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.ic_arrow_continue,
                ),
                null
            )

            // getService may return null, in which case recording does not start, the observers
            // below attach nothing and the waveform stays empty.
            activity.getService()?.startRecording()
            observeAudioSamples()
            observeSplMeter()
        } else {
            binding.micPermissionText.text = resources.getString(
                R.string.ids_microphone_permission_explanation, getString(R.string.ids_app_name)
            )
            binding.continueButton.text = getString(R.string.ids_enable)
            binding.continueButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
        }
    }

    // region observers
    private fun observeAudioSamples() {
        // Observed once: updateUi runs again on every resume.
        (activity as MainActivity).getService()?.amplitudeLiveData
            ?.also { it.removeObservers(viewLifecycleOwner) }?.observe(viewLifecycleOwner) { samples ->
            onAudioSamples(samples)
        }
    }
    /**
     * As in observeAudioSamples, every observer tied to this owner is removed first, so repeated
     * calls leave exactly one level callback.
     */
    private fun observeSplMeter() {
        (activity as MainActivity).getService()?.responseTimeLiveData
            ?.also { it.removeObservers(viewLifecycleOwner) }?.observe(viewLifecycleOwner) { level ->
            onSplChanged(level)
        }
    }
    // endregion observers
    // endregion Callbacks

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = MicPermissionBinding.inflate(inflater, container, false)
        initUI()

        // Started after initUI, so the binding and first UI state exist before the first
        // permission value is delivered.
        observePermission()

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // Re-checks the permission whenever the fragment resumes, which includes returning from
        // the app settings screen opened by onButtonContinue.
        updateUi()
    }
}
