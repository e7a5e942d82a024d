/*
 * Runs the onboarding screen that asks for microphone access and, once access is granted, previews
 * live input. Permission state comes from two places: the activity-scoped LiveData, which drives
 * the observer, and direct checks on MainActivity, which drive the button and the UI. After access
 * is granted, the core service is started, and its waveform and SPL streams feed the view.
 * Continue then marks onboarding finished and navigates onward. After a denied request, onboarding
 * is also marked finished, and the bottom navigation jumps to the stored tab. Each such step waits
 * until the fragment is resumed and is still the current destination.
 */
package com.solvevia.decibel.ui.onboarding.mic_permission

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.solvevia.base.utilities.navControllerOrNull
import com.solvevia.base.utilities.openAppPermissionSettings
import com.solvevia.base.utilities.themeColor
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import databinding.FragmentOnboardingMicPermissionBinding
import shared.LanguageViewModel
import settings.SettingsStore
import micpermission.MicPermissionViewModel

class OnBoardingMicPermissionFragment : Fragment() {

    /**
     * Shared with the activity, so permission results delivered to the activity reach this
     * fragment.
     */
    private val activityViewModel: LanguageViewModel by activityViewModels()
    /**
     * Scoped to this fragment; it holds whether a permission request has already been made.
     */
    private val viewModel: MicPermissionViewModel by viewModels()
    /**
     * Assigned in onCreateView before initUI and observePermission run, because both read it.
     */
    private lateinit var binding: FragmentOnboardingMicPermissionBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentOnboardingMicPermissionBinding.inflate(inflater, container, false)

        // Applied on every view creation and set on the host activity as a whole.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        initUI()
        observePermission()
        return binding.root
    }

    /**
     * Re-evaluates on return, because permission may have changed in system settings or a dialog
     * while the fragment was paused.
     */
    override fun onResume() {
        super.onResume()

        updateUi()
    }

    private fun initUI() {
        // Resolves the theme attribute so the waveform background matches the current theme.
        val bkgColor =
            themeColor(requireContext(), R.attr.myBackgroundColor)
        binding.waveform.setBkgColor(bkgColor)

        binding.continueButton.setOnClickListener {
            handleButtonClick()
        }
        updateUi()
    }

    private fun observePermission() {
        activityViewModel.micPermissionGranted().observe(viewLifecycleOwner) { granted ->
            viewModel.markPermissionChecked(true)
            updateUi()

            if (granted) {
                val mainActivity = (activity as MainActivity)
                mainActivity.coreService()?.start()
                observeWaveform()
                observeSplMeter()
            } else {
                // A denial only finishes onboarding after a request was made. Before any request,
                // the screen stays with the enable prompt.
                if (viewModel.hasRequestedPermission()) {
                    SettingsStore.setBoolean(
                        getString(R.string.settingKeyHasFinishedOnBoarding),
                        true)

                    // Suspends until resumed, so switching tabs waits until the permission dialog
                    // has closed and the fragment is in front.
                    lifecycleScope.launchWhenResumed {
                        // Only act while this fragment is still the current destination
                        val currentId = findNavController().currentDestination?.id
                        if (currentId ==
                            R.id.fragment_onboarding_mic_permission)
                        {
                            (activity as? MainActivity)?.let { mainActivity ->
                                mainActivity.mainBinding().bottomNav.selectedItemId =
                                    SettingsStore.getInt(
                                        getString(R.string.settingKeyBottomNavSelectedId),
                                        R.id.nav_item_spl)

                                Firebase.analytics.logEvent("onboarding_mic_permission_denied") {}
                            }
                        }
                    }
                }
            }
        }
    }

    private fun observeWaveform() {
        // Observed once: updateUi runs again on every resume.
        (activity as MainActivity).coreService()?.waveform()
            ?.also { it.removeObservers(viewLifecycleOwner) }?.
        observe(viewLifecycleOwner) { newSamples ->
            binding.waveform.setSamples(newSamples)
        }
    }

    private fun observeSplMeter() {
        (activity as MainActivity).coreService()?.splReadings()
            ?.also { it.removeObservers(viewLifecycleOwner) }?.
        observe(viewLifecycleOwner) { reading ->
            val formattedLevel = "%.1f".format(reading.level())
            binding.splText.text = formattedLevel
        }
    }

    private fun handleButtonClick() {
        // Checks the activity directly rather than the LiveData, so a click always acts on the
        // current grant state.
        val isMicPermissionGranted = (activity as MainActivity).isMicPermissionGranted()

        if (!isMicPermissionGranted) {
            // Not requested yet: with the stored never-ask-again flag set, the system permission
            // settings open. Otherwise the activity explains and asks for the permission.
            if (!viewModel.hasRequestedPermission()) {
                val isNeverAskAgainMicrophonePermission =
                    SettingsStore.getBoolean(
                        getString(R.string.settingKeyIsNeverAskAgainMicrophonePermission),
                        false)
                if (isNeverAskAgainMicrophonePermission) {
                    openAppPermissionSettings(requireContext())
                } else {
                    (activity as MainActivity).requestRecordAudioPermission()
                }
            } else {
                // Reached when the permission was requested but refused. This mirrors the denied
                // branch in observePermission: onboarding ends and the bottom navigation changes.
                SettingsStore.setBoolean(
                    getString(R.string.settingKeyHasFinishedOnBoarding),
                    true)

                lifecycleScope.launchWhenResumed {
                    val currentId = findNavController().currentDestination?.id
                    if (currentId ==
                        R.id.fragment_onboarding_mic_permission)
                    {
                        (activity as? MainActivity)?.let { mainActivity ->
                            mainActivity.mainBinding().bottomNav.selectedItemId =
                                SettingsStore.getInt(
                                    getString(R.string.settingKeyBottomNavSelectedId),
                                    R.id.nav_item_spl)

                            Firebase.analytics.logEvent("onboarding_mic_permission_denied") {}
                        }
                    }
                }
            }
        } else {
            SettingsStore.setBoolean(
                getString(R.string.settingKeyHasFinishedOnBoarding),
                true)

            // Disabling stops a second tap from launching another coroutine and queueing a
            // duplicate navigation before resume.
            binding.continueButton.isEnabled = false

            lifecycleScope.launchWhenResumed {
                val currentId = findNavController().currentDestination?.id
                if (currentId ==
                    R.id.fragment_onboarding_mic_permission) {
                    val currentAction = OnBoardingMicPermissionFragmentDirections.actionNext()
                    navControllerOrNull(this@OnBoardingMicPermissionFragment)
                        ?.navigate(currentAction)
                }

                // Logged whether or not navigation happened, because it sits outside the
                // destination check.
                Firebase.analytics.logEvent("onboarding_mic_permission_btn_continue") {}
            }
        }
    }

    private fun updateUi() {
        // Called from initUI during onCreateView as well as from onResume, so the activity must
        // already be a MainActivity with usable permission state.
        val micPermissionGranted = (activity as MainActivity).isMicPermissionGranted()

        binding.waveform.isVisible = micPermissionGranted

        if (micPermissionGranted) {
            binding.descriptionText.text = resources.getString(
                R.string.ids_is_ready_to_use,
                getString(R.string.ids_app_name))
            binding.continueButton.text = getString(R.string.ids_continue)
            binding.continueButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(requireActivity(), R.drawable.ic_arrow_continue),
                null
            )

            val mainActivity = (activity as MainActivity)
            // Starting the service and re-observing run on every refresh while access is granted.
            // The removeObservers calls keep the observers from stacking up.
            mainActivity.coreService()?.start()
            observeWaveform()
            observeSplMeter()
        } else {
            // Before any request, the button reads "enable" with no icon, and a click leads to the
            // permission request.
            if (!viewModel.hasRequestedPermission()) {
                binding.descriptionText.text = resources.getString(
                    R.string.ids_microphone_permission_explanation,
                    getString(R.string.ids_app_name)
                )
                binding.continueButton.text = getString(R.string.ids_enable)
                binding.continueButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                // After a refused request, the description text is not touched and keeps its
                // earlier value. Only the button switches to continue with an arrow.
                binding.continueButton.text = getString(R.string.ids_continue)
                binding.continueButton.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(requireActivity(), R.drawable.ic_arrow_continue),
                    null
                )
            }
        }
    }
}
