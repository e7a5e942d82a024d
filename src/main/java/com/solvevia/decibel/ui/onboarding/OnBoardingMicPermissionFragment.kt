/*
 * Asks the user for microphone access during onboarding and, once it is granted, shows a live
 * waveform and a sound-level reading from the activity's core service. The screen's text, button
 * and waveform visibility are worked out in updateUi from MainActivity's current permission check,
 * which runs when the view is built, on every resume and on each change of the shared view model's
 * permissionGranted value. The continue button either requests the permission or opens the app
 * settings page, or, once the permission is granted, saves that onboarding is finished and
 * navigates onward. While the permission is granted, audio and sound-level data from the service
 * are observed against the view lifecycle and drawn into the binding's views.
 */
package com.solvevia.decibel.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.google.firebase.ktx.Firebase
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import d9.PreferenceStore
import ea.OnboardingNavActions
import f9.SplSample
import t9.PermissionSettingsHelper
import t9.ThemeAttrs
import u9.OnboardingViewModel
import v9.OnboardingMicPermissionBinding

/** Onboarding screen asking for the microphone permission, with a live waveform preview. */
class OnBoardingMicPermissionFragment : Fragment() {

    /**
     * Assigned in onCreateView; every helper below reads it, so none of them may run before
     * inflation.
     */
    private lateinit var binding: OnboardingMicPermissionBinding
    /**
     * Scoped to the host activity, so this fragment shares one instance with the activity and its
     * other fragments.
     */
    private val activityViewModel: OnboardingViewModel by activityViewModels()


    // --- Lifecycle ------------------------------------------------------------------------------

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = OnboardingMicPermissionBinding.inflate(inflater, container, false)

        // Must follow the inflate above, because initUI calls updateUi, which writes into the
        // binding.
        initUI()
        observePermission()

        return binding.root
    }


    override fun onResume() {
        super.onResume()
        // update if permission state changed
        updateUi()
    }


    // --- UI -------------------------------------------------------------------------------------

    private fun initUI() {
        // The waveform's background is resolved from the current theme attribute, so it matches
        // the screen background in any theme.
        binding.waveform.setBkgColor(
            ThemeAttrs.resolveColor(
                requireContext(),
                R.attr.myBackgroundColor
            )
        )

        binding.continueButton.setOnClickListener { view ->
            onContinueClick(view)
        }

        updateUi()
    }

    private fun getActivityViewModel(): OnboardingViewModel {
        return activityViewModel
    }

    // --- Permission -----------------------------------------------------------------------------

    private fun observePermission() {
        // LiveData hands an observer its latest value once the owner is active, so an already-set
        // state is applied without waiting for a change.
        getActivityViewModel().permissionGranted.observe(viewLifecycleOwner) { granted ->
            onPermissionChanged(granted)
        }
    }

    /**
     * Handle a change in microphone permission state.
     */
    private fun onPermissionChanged(isGranted: Boolean) {

        updateUi()

        // Observing here as well as in updateUi is harmless: each observe helper first drops its
        // earlier observer on the same source.
        if (isGranted) {
            (activity as MainActivity).coreService()?.startProcessing()
            observeAudioSamples()
            observeSplMeter()
        }
    }

    private fun onContinueClick(view: View) {

        onButtonContinue()

    }

    // Requests the permission, or finishes the onboarding once it is granted
    private fun onButtonContinue() {
        val activity = activity as MainActivity
        // Three outcomes: not granted and not flagged "never ask again" shows the system dialog;
        // not granted but flagged opens settings; granted finishes onboarding.
        if (!activity.isMicPermissionGranted()) {

            if (!hasUserNeverAskedAgain()) {
                // Trigger the Android permission dialog
                (this.activity as MainActivity).requestMicPermission()
            } else {
                // Show app settings permissions setting page
                PermissionSettingsHelper.openAppSettings(requireContext())
            }

        } else {
            // Stored before navigating, so the finished state is kept even if navigation is
            // skipped.
            PreferenceStore.setBoolean(getString(R.string.settingKeyHasFinishedOnBoarding), true)

            // set state to continue button to disable
            binding.continueButton.isEnabled = false

            // The block waits until the fragment is at least started, so navigation never runs
            // while it is stopped.
            lifecycleScope.launchWhenStarted {
                // Navigates only while this screen is still the current destination, so a second
                // run after leaving does not navigate again.
                if (findNavController().currentDestination?.id == R.id.fragment_onboarding_mic_permission) {
                    val action = OnboardingNavActions.create()
                    // A null controller from the helper skips navigate through the safe call.
                    PermissionSettingsHelper.findNavControllerSafely(this@OnBoardingMicPermissionFragment)
                        ?.navigate(action)
                }

                val analytics = Firebase.analytics
                // Logged whether or not navigation happened.
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, Bundle().apply {
                    putString(
                        FirebaseAnalytics.Param.ITEM_NAME,
                        "onboarding_mic_permission_btn_continue"
                    )
                })
            }

        }
    }

    private fun updateUi() {

        // Read fresh from the activity each time, not from the view model, so returning from the
        // settings page picks up the new state.
        val isGranted = (activity as MainActivity).isMicPermissionGranted();

        binding.waveform.isVisible = isGranted

        if (isGranted) {
            binding.descriptionText.text = resources.getString(R.string.ids_is_ready_to_use, getString(R.string.ids_app_name))
            binding.continueButton.text = getString(R.string.ids_continue)

            // The arrow sits in the end position only when granted; the else branch clears all
            // four drawables.
            binding.continueButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(requireActivity(), R.drawable.ic_arrow_continue),
                null
            )

            // Start Visualizing from the Service
            (activity as MainActivity).coreService()?.startProcessing()
            observeAudioSamples()
            observeSplMeter()

        } else {
            binding.descriptionText.text = resources.getString(R.string.ids_microphone_permission_explanation, getString(R.string.ids_app_name))
            binding.continueButton.text = getString(R.string.ids_enable)

            binding.continueButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
        }
    }


    // --- Audio Samples --------------------------------------------------------------------------

    /**
     * Observe the audio samples from the core service.
     */
    private fun observeAudioSamples() {
        // If the service is null, nothing is observed and the waveform stays empty.
        val activity = activity as MainActivity
        // Observed once: updateUi runs again on every resume.
        activity.coreService()?.audioSamples()
            ?.also { it.removeObservers(viewLifecycleOwner) }?.observe(viewLifecycleOwner) { newSamples ->
            onAudioSamples(newSamples)
        }
    }

    /**
     * Handle new audio samples.
     */
    private fun onAudioSamples(newSamples: FloatArray) {
        // Each delivered array is appended to the waveform as it arrives.
        binding.waveform.addSamples(newSamples)
    }


    // --- SPL Meters -----------------------------------------------------------------------------

    /**
     * Observe the current SPL meter value.
     */
    private fun observeSplMeter() {
        val activity = activity as MainActivity
        // Same remove-then-observe pattern as the audio samples, so each call leaves one observer
        // from this fragment.
        activity.coreService()?.splSamples()
            ?.also { it.removeObservers(viewLifecycleOwner) }?.observe(viewLifecycleOwner) { sample ->
            onSplUpdated(sample)
        }
    }

    /**
     * Handle the case when a new SPL sample is received. Formats it into a display value.
     */
    private fun onSplUpdated(sample: SplSample) {
        val spl = sample.spl()
        // Uses the default locale with one decimal, for example 63.27 becomes "63.3", or "63,3"
        // where the comma is the decimal mark.
        binding.splValue.text = String.format("%.1f", spl)
    }

    /**
     * Whether the user chose to never be asked again for the microphone permission.
     */
    private fun hasUserNeverAskedAgain(): Boolean {
        // Defaults to false when the key was never stored, so the first tap shows the system
        // dialog.
        return PreferenceStore
            .getBoolean(getString(R.string.settingKeyIsNeverAskAgainMicrophonePermission), false)
    }
}
