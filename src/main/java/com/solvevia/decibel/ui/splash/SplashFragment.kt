package com.solvevia.decibel.ui.splash

import app.calibration.ActivityViewModel
import android.os.CountDownTimer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.databinding.SplashScreenBinding
import androidx.navigation.fragment.findNavController
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.MainApplication
import com.solvevia.decibel.R
import com.pixplicity.easyprefs.library.Prefs
import timber.log.Timber
import wa.OnShowAdCompleteListener
import settings.findNavControllerOrNull

/**
 * Fragment that shows the splash screen before moving on to the main screens.
 */
class SplashFragment : Fragment() {
	private lateinit var binding: SplashScreenBinding

	// Remaining time
	private var remainingMillis = 10000L

	// Get access to shared ViewModel
	private val activityViewModel: ActivityViewModel by activityViewModels()

	// The running countdown, cancelled with the view
	private var timer: SplashTimer? = null

	private fun startTimer(timeMillis: Long) {
		val timer = SplashTimer(timeMillis, this)
		this.timer = timer
		timer.start()
	}

	/**
	 * Counts down the time the splash screen stays up.
	 */
	class SplashTimer(
		timeMillis: Long, private val fragment: SplashFragment
	) : CountDownTimer(timeMillis, 100) {

		override fun onTick(millisRemaining: Long) {
			// Remember the remaining time
			fragment.remainingMillis = millisRemaining
			Timber.d("millisRemaining : $millisRemaining")
		}

		override fun onFinish() {
			Timber.d("Lifecycle (onFinish)")
			fragment.remainingMillis = 0

			// Show Ad
			val isPremium = fragment.activityViewModel.premium.value == true
			val mainApp = fragment?.activity?.application as? MainApplication
			// Premium users and detached fragments skip the ad; coldStart is cleared only when an
			// ad is attempted.
			if (mainApp != null && fragment.isAdded && !isPremium) {
				mainApp.isColdStart = false

				val mainActivity = fragment.activity as? MainActivity
				if (mainActivity != null) {
					mainApp.showAd(mainActivity, object : OnShowAdCompleteListener {
						override fun onShowAdComplete(adShown: Boolean) {
							if (!adShown) {
								// No ad was shown; after more than five sessions
								// we'll display the paywall.
								if (Prefs.getInt(fragment.getString(R.string.settingNumSessions)) > 5) {
									val mainActivity = fragment.activity as? MainActivity
									mainActivity?.presentPaywall()
								}
							}
						}
					})
				}
			}
			// Runs right after requesting the ad without waiting for its result, and also for
			// premium users.
			fragment.navigateToHome()
		}
	}

	private fun navigateToHome() {
		activityViewModel.isReady = true

		val mainActivity = getActivity() as? MainActivity
		if (mainActivity != null) {
			// Handle as special case, utilizing the MainActivity.
			val selecteditemId = Prefs.getInt(
				getString(R.string.settingKeyBottomNavSelectedId),
				R.id.nav_item_spl
			)
			// Selecting the saved tab drives navigation, defaulting to the SPL tab.
			mainActivity.binding.bottomNavBar.setSelectedItemId(selecteditemId)
		} else {
			// Directly handle navigation
			findNavControllerOrNull()?.navigate(R.id.fragment_spl)
		}
	}

	private fun initUI() {
		binding.let {
		}
	}

	/*
		Lifecycle Management
	 */
	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View {
		binding = SplashScreenBinding.inflate(inflater, container, false)

		return binding.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		timer?.cancel()
	}

	override fun onResume() {
		super.onResume()

		// Once the countdown has run out (0 after onFinish), returning to this screen goes
		// straight home.
		if (remainingMillis <= 10) {
			navigateToHome()
			Timber.d("onResume : $remainingMillis")
		}
	}

	override fun onViewCreated(
		view: View, savedInstanceState: Bundle?
	) {
		super.onViewCreated(view, savedInstanceState)

		// Determine if a user is new or not
		val hasOnboarded = Prefs.getBoolean(
			getString(R.string.settingKeyHasFinishedOnBoarding),
			false
		)
		if (!hasOnboarded) {
			activityViewModel.isReady = true
			findNavController().navigate(R.id.fragment_welcome)
		} else if (activityViewModel.isReady) {
			// The app is past the splash (back from a full-screen screen): no new countdown, and
			// onResume goes home at once.
			remainingMillis = 0
		} else {
			initUI()

			// Premium users see the splash screen for less time.
			val timeMillis = if (activityViewModel.premium.value == true) {
				1 * 1000L
			} else {
				val mainActivity = getActivity() as? MainActivity
				mainActivity?.setupAdView()

				2 * 1000L
			}
			startTimer(timeMillis)
		}
	}
}
