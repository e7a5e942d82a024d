/*
 * The main screen of a sound-measuring app, built around a navigation host and a bottom tab bar.
 * It wraps each stored setting in LiveData and forwards changes to the bound
 * DecibelCoreProcessingService, whose spectrum analyzer, dosimeter state and alert fields it
 * updates. Broadcasts from the service reach ActionReceiver, which starts saves or opens dialogs.
 * The activity also runs the save-recording dialog with its free-tier limits, the microphone,
 * camera and location permission flows, an address lookup from the current location, a banner ad,
 * the in-app rating prompt, and purchase and restore through RevenueCat. State shared with
 * fragments lives in ActivityViewModel: the service binder, the premium flags, permission results
 * and saving progress. onCreate must set the theme before setContentView, and onResume and onPause
 * register and unregister the receiver as a pair.
 */
package com.solvevia.decibel

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.util.DisplayMetrics
import android.view.Display
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.purchasePackageWith
import com.revenuecat.purchases.restorePurchasesWith
import com.solvevia.base.services.DecibelCoreProcessingService
import com.solvevia.decibel.services.FetchAddressIntentService
import com.solvevia.decibel.ui.subscription.paywall.PaywallFragment
import app.databinding.ActivityMainBinding
import settings.ColorTheme
import settings.ExchangeRate
import settings.ExposureCriterion
import settings.ExposureStandard
import settings.FftSize
import settings.PeakMode
import settings.ReportInterval
import settings.TimeWeighting
import settings.WeightingCurve
import settings.WindowFunction
import settings.captureBitmap
import settings.resolveThemeAttribute
import settings.openAppInStore
import settings.openAppSettingsFrom
import settings.parseFrequencyBands
import settings.showPremiumRequiredDialog
import settings.showToastMessage
import settings.formatDuration
import subscription.ThankYouPurchasingFragment
import app.calibration.ActivityViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.solvevia.base.utilities.booleanLiveData
import com.solvevia.base.utilities.floatLiveData
import com.solvevia.base.utilities.intLiveData
import com.solvevia.base.utilities.stringLiveData
import de.cketti.mailto.EmailIntentBuilder
import locale.LanguageManager
import timber.log.Timber

class MainActivity : AppCompatActivity() {

  /**
   * Assigned in onCreate by DataBindingUtil.setContentView. Any code that touches the bottom bar,
   * the ad container or the root layout has to run after that assignment.
   */
  lateinit var binding: ActivityMainBinding

  private val activityViewModel: ActivityViewModel by viewModels()
  /**
   * A lazy lookup of the nav host in the inflated layout. Its first use is in setupBottomNav,
   * which runs after setContentView, so the fragment already exists when it is looked up.
   */
  val navHostFragment by lazy { supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment }

  private val fusedLocationClient by lazy { LocationServices.getFusedLocationProviderClient(applicationContext) }
  /**
   * Declared var because onStop cancels this source and replaces it. startLocationUpdates reads
   * whichever source is current when it is called.
   */
  private var cancellationTokenSource = CancellationTokenSource()

  private lateinit var nativeReviewManager: ReviewManager
  /**
   * Filled asynchronously by requestInAppReview. It stays null while that request is pending or
   * after it fails. In that case showRatingPrompt sends the user to the store page instead of the
   * in-app review.
   */
  private var reviewInfo: ReviewInfo? = null

  /**
   * A local copy of the ViewModel's binder value, kept current by bindRecordingService. Every
   * settings setter and dialog goes through it, so while it is null those calls do nothing.
   */
  private var service: DecibelCoreProcessingService? = null
  /**
   * Written only when a location request succeeds in startLocationUpdates. startAddressService
   * then passes it to the address service, and getLastLocation hands it to callers.
   */
  private var lastLocation: Location? = null
  private lateinit var addressResultReceiver: AddressResultReceiver
  private var adView: AdView? = null


  /**
   * One lazily created instance, so that the register calls in onResume and the unregister in
   * onPause all refer to the same receiver object.
   */
  private val actionReceiver: MainActivity.ActionReceiver by lazy {
    ActionReceiver()
  }

  /**
   * The three request codes are 12446, 12447 and 12448. They only have to differ from each other
   * so that onRequestPermissionsResult can tell which request is being answered.
   */
  private val requestRecordAudioCode = 12446
  private val requestLocationCode = 12446 + 1
  private val requestCameraCode = 12446 + 2

  @SuppressLint("MissingPermission")
  fun startLocationUpdates() {

    // A new receiver is made on each call. startAddressService passes the current one to the
    // address service, which replies through it.
    addressResultReceiver = AddressResultReceiver(Handler())

    if (hasLocationPermission()) {

      // Asks for one high-accuracy location tied to the current cancellation token. If the
      // activity stops while the request is still running, onStop cancels it.
      val currentLocationTask =
        fusedLocationClient.getCurrentLocation(
          LocationRequest.PRIORITY_HIGH_ACCURACY,
          cancellationTokenSource.token
        )

      // On success the location is stored and the address lookup starts. On failure, or when the
      // result is null, only a log line is written and lastLocation keeps its previous value.
      currentLocationTask.addOnCompleteListener { task ->

        val result = if (task.isSuccessful && task.result != null) {
          val location = task.result
          Timber.d("Location (success): ${location.latitude}, ${location.longitude}")
          lastLocation = location
          // Without a Geocoder the address cannot be resolved. The listener shows a toast and
          // returns early, which also skips the final log line.
          if (!Geocoder.isPresent()) {
            showToastMessage("No GeoCoder available! Please try again later!")
            return@addOnCompleteListener
          }
          startAddressService()
        } else {
          val exception = task.exception
          Timber.d("Location (failure): $exception")
        }

        Timber.d("getCurrentLocation() result: $result")
      }
    }
  }

  /** Create an ad request. */
  private fun loadAdRequest() {
    val adRequest = AdRequest.Builder().build()
    // adView is null before setupAdView runs and after removeAdView, and in both cases no ad is
    // requested.
    adView?.loadAd(adRequest)
  }

  /**
   * Links the bottom bar to the nav controller and hides it on full-screen destinations. It also
   * handles tab taps: each tap trims the back stack, navigates, stores the tab and logs an
   * analytics event.
   */
  private fun setupBottomNav() {

    binding.bottomNavBar.setupWithNavController(navHostFragment.navController)

    navHostFragment.navController
      .addOnDestinationChangedListener { _, destination, _ ->

        when (destination.id) {
          // These destinations always hide the bar. Every other destination shows it in portrait
          // only; in landscape the visibility is left as it is, and setup hides it there.
          R.id.fragment_calibration,
          R.id.fragment_camera,
          R.id.fragment_loud_noise_detection,
          R.id.fragment_mic_permission,
          R.id.fragment_preview_picture,
          R.id.fragment_preview_video,
          R.id.fragment_select_language,
          R.id.fragment_select_theme,
          R.id.fragment_spl_minimal,
          R.id.fragment_splash,
          R.id.fragment_welcome -> {
            binding.bottomNavBar.visibility = View.GONE
          }
          else ->
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
              binding.bottomNavBar.visibility = View.VISIBLE
            }
        }

        // Only reaching the meter destination can open the rating prompt from navigation.
        if (destination.id == R.id.fragment_spl) {
          // 3 * 60 * 1000 = 180000 ms. The prompt is considered only when the meter screen is
          // reached at least three minutes after the last onResume, which is where timestamp is
          // set.
          if (System.currentTimeMillis() - activityViewModel.timestamp >= 3 * 60 * 1000) {
            showRatingPrompt()
          }
        }
      }

    // The return value decides whether the tapped tab is shown as selected. The stored tab id is
    // what onOnboardingFinished later restores.
    binding.bottomNavBar.setOnItemSelectedListener { item ->

      // Only the splash screen stays below the chosen tab.
      navHostFragment.navController.popBackStack(R.id.fragment_splash, false)

      when (item.itemId) {

        R.id.nav_item_spl -> {

          navHostFragment.navController.navigate(R.id.fragment_spl)

          // Saving this id lets onOnboardingFinished reopen the meter tab the next time it runs.
          Prefs.putInt(
            getString(R.string.settingKeyBottomNavSelectedId),
            R.id.nav_item_spl
          )

          Firebase.analytics
            .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
              param(FirebaseAnalytics.Param.ITEM_NAME, "SplFragment")
            }

          true
        }

        R.id.nav_item_data -> {

          navHostFragment.navController.navigate(R.id.fragment_data)

          Prefs.putInt(
            getString(R.string.settingKeyBottomNavSelectedId),
            R.id.nav_item_data
          )

          Firebase.analytics
            .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
              param(FirebaseAnalytics.Param.ITEM_NAME, "DataFragment")
            }

          true
        }

        R.id.nav_item_dosimeter -> {

          navHostFragment.navController.navigate(R.id.fragment_dosimeter)

          Prefs.putInt(
            getString(R.string.settingKeyBottomNavSelectedId),
            R.id.nav_item_dosimeter
          )

          Firebase.analytics
            .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
              param(FirebaseAnalytics.Param.ITEM_NAME, "DosimeterFragment")
            }

          true
        }

        R.id.nav_item_camera -> {

          // The camera is never saved as the last tab. Because this branch returns false, the bar
          // keeps highlighting the tab that was selected before.
          navHostFragment.navController.navigate(R.id.fragment_camera)

          Firebase.analytics
            .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
              param(FirebaseAnalytics.Param.ITEM_NAME, "CameraFragment")
            }

          false
        }

        R.id.nav_item_settings -> {

          navHostFragment.navController.navigate(R.id.fragment_settings)

          Prefs.putInt(
            getString(R.string.settingKeyBottomNavSelectedId),
            R.id.nav_item_settings
          )

          Firebase.analytics
            .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
              param(FirebaseAnalytics.Param.ITEM_NAME, "SettingsFragment")
            }

          true
        }
        else -> {
          // Any unknown item id falls back to the meter screen, and no tab id is saved.
          navHostFragment.navController.navigate(R.id.fragment_spl)
          true
        }
      }
    }

    // The bottom nav bar is hidden in landscape.
    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      binding.bottomNavBar.visibility = View.GONE
    }
  }

  /**
   * Takes the binder that is already present, then follows every later value. A null binder clears
   * service, so the setters stop forwarding until a new binder arrives.
   */
  private fun bindRecordingService() {

    service = activityViewModel.serviceBinder.value?.service

    // get the recording service binder, needed for the user to control recording.
    activityViewModel.serviceBinder
      .observe(this) { newServiceBinder ->
        service = newServiceBinder?.service
      }
  }

  /**
   * Each stored setting is wrapped in LiveData and observed with this activity as lifecycle owner.
   * The stored value therefore reaches its setter while the activity is started, and again
   * whenever the preference changes. The defaults here apply when a key was never written. Int
   * settings hold enum ordinals, so the setters index values() with them.
   */
  private fun observePreferences() {

    // Mirrors the purchase state into prefs. restorePurchases and requestPurchase also write the
    // same key directly after changing premium.
    activityViewModel.premium.observe(this@MainActivity) { isPremium ->
      Prefs.putBoolean(getString(R.string.settingKeyIsPremium), isPremium)
    }

    Prefs.getPreferences().intLiveData(
      resources.getString(R.string.settingKeyTheme),
      ColorTheme.Dark.ordinal
    ).observe(this@MainActivity) { newTheme ->
      setAppTheme(newTheme)
    }

    Prefs.getPreferences().intLiveData(
      resources.getString(R.string.settingKeyBottomNavDataBadgeNumber),
      0
    ).observe(this@MainActivity) { newValue ->
      setBadge(newValue)
    }

    Prefs.getPreferences().intLiveData(
      resources.getString(R.string.settingKeyFrequencyWeighting),
      WeightingCurve.TypeA.ordinal
    ).observe(this@MainActivity) { newValue ->
      setWeighting(newValue)
    }

    Prefs.getPreferences().intLiveData(
      resources.getString(R.string.settingKeyFFTSizeType),
      FftSize.S2048.ordinal
    ).observe(this@MainActivity) { newValue ->
      setFftSize(newValue)
    }

    Prefs.getPreferences().intLiveData(
      resources.getString(R.string.settingKeyWindowType),
      WindowFunction.Hanning.ordinal
    ).observe(this@MainActivity) { newValue ->
      setWindowType(newValue)
    }

    Prefs.getPreferences().intLiveData(
      resources.getString(R.string.settingKeyResponseTime),
      TimeWeighting.Fast.ordinal
    ).observe(this@MainActivity) { newValue ->
      setResponseSpeed(newValue)
    }

    Prefs.getPreferences().booleanLiveData(
      resources.getString(R.string.settingKeyPeakHold),
      false
    ).observe(this@MainActivity) { newValue ->
      setPeakHold(newValue)
    }

    // The default reference level is 75 + 7f, which is 82f.
    Prefs.getPreferences().floatLiveData(
      resources.getString(R.string.settingKeyMicGainOfDeviceValue),
      75 + 7f
    ).observe(this@MainActivity) { newValue ->
      setMicGain(newValue)
    }

    Prefs.getPreferences().floatLiveData(
      resources.getString(R.string.settingKeyMicGainOffsetByUserValue),
      0f
    ).observe(this@MainActivity) { newValue ->
      setMicGainOffsetUser(newValue)
    }

    Prefs.getPreferences().floatLiveData(
      resources.getString(R.string.settingKeyMicGainOffsetByCodeValue),
      0f
    ).observe(this@MainActivity) { newValue ->
      setMicGainOffsetCode(newValue)
    }

    // The default is an empty string. setFrequencyBands ignores that value, so the analyzer keeps
    // whatever bands it already has.
    Prefs.getPreferences().stringLiveData(
      resources.getString(R.string.settingKeyFrequencyResponseInGson),
      ""
    ).observe(this@MainActivity) { newValue ->
      setFrequencyBands(newValue)
    }

    Prefs.getPreferences().intLiveData(
      getString(R.string.settingKeyDosimeterStandard),
      ExposureStandard.NIOSH.ordinal
    ).observe(this@MainActivity) { newValue ->
      setDosimeterStandard(newValue)
    }

    Prefs.getPreferences().intLiveData(
      getString(R.string.settingKeyDosimeterExchangeRate),
      ExchangeRate.dB3.ordinal
    ).observe(this@MainActivity) { newValue ->
      setExchangeRate(newValue)
    }

    Prefs.getPreferences().intLiveData(
      resources.getString(R.string.settingKeyDosimeterThreshold),
      ExposureCriterion.dB85.ordinal
    ).observe(this@MainActivity) { newValue ->
      setThreshold(newValue)
    }

    Prefs.getPreferences().booleanLiveData(
      resources.getString(R.string.settingKeyLoudNoiseDetectionEnable),
      false
    ).observe(this@MainActivity) { newValue ->
      setLoudNoiseEnabled(newValue)
    }

    Prefs.getPreferences().floatLiveData(
      resources.getString(R.string.settingKeyLoudNoiseDetectionThreshold),
      60.0f
    ).observe(this@MainActivity) { newValue ->
      setLoudNoiseThreshold(newValue)
    }

    Prefs.getPreferences().intLiveData(
      resources.getString(R.string.settingKeyLoudNoiseDetectionAlertValueType),
      PeakMode.Instantaneous.ordinal
    ).observe(this@MainActivity) { newValue ->
      setLoudNoiseAlertType(newValue)
    }

    Prefs.getPreferences().floatLiveData(
      resources.getString(R.string.settingKeyLoudNoiseDetectionReTriggerTime),
      5f
    ).observe(this@MainActivity) { newValue ->
      setLoudNoiseRetrigger(newValue)
    }

    Prefs.getPreferences().booleanLiveData(
      resources.getString(R.string.settingKeyLoudNoiseDetectionSaveRecordingEnable),
      false
    ).observe(this@MainActivity) { newValue ->
      setLoudNoiseSaveEnabled(newValue)
    }

    Prefs.getPreferences().floatLiveData(
      resources.getString(R.string.settingKeyLoudNoiseDetectionSaveRecordingDuration),
      2f
    ).observe(this@MainActivity) { newValue ->
      setLoudNoiseSaveDuration(newValue)
    }

    Prefs.getPreferences().intLiveData(
      resources.getString(R.string.settingKeyDataAutoSaveDuration),
      ReportInterval.Minute3.ordinal
    ).observe(this@MainActivity) { newValue ->
      setAutoSaveDuration(newValue)
    }
  }

  /**
   * Showing a dialog fragment on a finishing or destroyed activity can fail, so the method simply
   * does nothing in that state.
   */
  fun showThankYouFragment() {

    // Additional checks to make sure that the activity is still in a good state
    if (isFinishing || isDestroyed) {
      return
    }

    val paywallFragment = ThankYouPurchasingFragment()
    paywallFragment.show(supportFragmentManager, "ThankYouPurchasingFragment")
  }

  /**
   * Sends the stored location and the current AddressResultReceiver to FetchAddressIntentService.
   * The answer comes back later through onReceiveResult. startLocationUpdates sets lastLocation
   * just before calling this.
   */
  private fun startAddressService() {

    // Create an intent for passing to the intent service responsible for fetching the address.
    val intent = Intent(this, FetchAddressIntentService::class.java).apply {
      // Pass the result receiver as an extra to the service.
      putExtra(
        "com.solvevia.decibel.LOCATION_ADDRESS_RECEIVER",
        addressResultReceiver
      )
      // Pass the location data as an extra to the service.
      putExtra(
        "com.solvevia.decibel.LOCATION_ADDRESS_DATA_EXTRA",
        lastLocation
      )
    }

    // Start the service.
    startService(intent)
  }

  /**
   * Turns the address service's reply into a stored address and a short snackbar. A result code of
   * 0 is treated as success; any other code shows the not-found message.
   */
  private inner class AddressResultReceiver(handler: Handler) : ResultReceiver(handler) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {

      val result = resultData.getString("com.solvevia.decibel.LOCATION_ADDRESS_RESULT_DATA_KEY")

      val snackbar = if (resultCode == 0) {
        // Keeps only the text before the first comma, so a result of "A, B, C" is stored and shown
        // as "A". A null result stores null, and the snackbar then shows the word null.
        val text = result?.split(",")?.get(0)
        Prefs.putString(getString(R.string.settingKeyLastLocationAddress), text)
        Snackbar.make(
          findViewById(android.R.id.content),
          "${getString(R.string.ids_location)}: $text",
          Snackbar.LENGTH_SHORT
        )
      } else {
        Snackbar.make(
          findViewById(android.R.id.content),
          "No location address found! Please try again later.",
          Snackbar.LENGTH_SHORT
        )
      }

      snackbar.show()

      Timber.d("onReceiveResult() result: $result")
    }
  }

  /**
   * Creates the banner, sizes it from adSize and adds it to the container. The first ad is
   * requested only after the container's first layout pass, and the listener then removes itself,
   * so this setup loads exactly once.
   */
  fun setupAdView() {
    adView = AdView(this).apply {
      adUnitId = getString(R.string.ADMOB_BANNER_AD_ID)
    }
    // adSize reads the root layout's width, which is 0 until layout; in that case the getter falls
    // back to the display width.
    adView?.setAdSize(adSize)
    binding.topBannerAdmob.addView(adView)
    val viewTreeObserver = binding.topBannerAdmob.viewTreeObserver
    viewTreeObserver.addOnGlobalLayoutListener(
      object : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
          loadAdRequest()
          binding.topBannerAdmob.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
      }
    )
    adView?.adListener = NoOpMainCallback()
  }

  /**
   * A watchdog on the ViewModel's timer ticks. Once 5000 ms have passed, it forces the meter
   * screen if the splash flow is not ready or is still showing. After it has forced the screen,
   * isReady is true and the destination is no longer the splash, so later ticks do nothing.
   */
  private fun startSplashTimeout() {

    // Wait 5 seconds then go directly to the spl fragment.
    val timeout = 5000L

    activityViewModel.timerTick
      .observe(this) { millisElapsed ->

        if (millisElapsed >= timeout) {
          // Just in case the fragment doesn't get loaded, force it after a timeout
          if ((!activityViewModel.isReady) || (navHostFragment.navController.currentDestination?.id == R.id.fragment_splash)) {

            // Setting isReady first keeps later ticks from forcing navigation again. Setting
            // selectedItemId runs the bottom bar's item listener, so the meter tab is also
            // highlighted.
            activityViewModel.isReady = true

            val bottomNavigationView = binding.bottomNavBar
            bottomNavigationView.selectedItemId = R.id.nav_item_spl

            navHostFragment.navController.navigate(R.id.fragment_spl)
            Timber.d("Got stuck at splash screen, getting out now!")
          }
        }
      }
  }

  /**
   * Converts the available width from pixels to dp for the anchored adaptive banner. For example,
   * a 1080 px wide root at density 2.75 gives 1080 / 2.75 = 392.7, which truncates to 392 dp.
   */
  private val adSize: AdSize
    get() {
      val display: Display = windowManager.defaultDisplay
      val outMetrics = DisplayMetrics()
      display.getMetrics(outMetrics)

      val density = outMetrics.density
      var adWidthPixels = binding.rootLayout.width.toFloat()
      if (adWidthPixels == 0f) {
        adWidthPixels = outMetrics.widthPixels.toFloat()
      }

      val adWidth = (adWidthPixels / density).toInt()
      return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

  /**
   * Setting the container height to 0 collapses the space the banner took. Clearing adView makes
   * later loadAd, pause, resume and destroy calls skip it.
   */
  fun removeAdView() {
    if (adView != null) {
      binding.topBannerAdmob.layoutParams.height = 0
      binding.topBannerAdmob.removeView(adView)
      adView = null
    }
  }

  // ---- Setters for Settings ----

  private fun setAppTheme(newTheme: Int) {
    // The stored int is an ordinal; an index outside ColorTheme's range throws.
    applyTheme(ColorTheme.values()[newTheme])
  }

  /**
   * The badge count is shown on the data tab and hidden when the count is 0.
   */
  private fun setBadge(newValue: Int) {
    val badge = binding.bottomNavBar.getOrCreateBadge(R.id.nav_item_data)
    badge.number = newValue
    badge.isVisible = newValue != 0
  }

  private fun setWeighting(newValue: Int) {
    // Like the other enum setters, this indexes values() with the stored ordinal, and an
    // out-of-range index throws. When no service is bound, the value is not applied here.
    service?.spectrumAnalyzer?.setWeightingType(WeightingCurve.values()[newValue])
  }

  private fun setFftSize(newValue: Int) {
    service?.spectrumAnalyzer?.setFftSize(FftSize.values()[newValue])
  }

  private fun setWindowType(newValue: Int) {
    service?.spectrumAnalyzer?.setWindowType(WindowFunction.values()[newValue])
  }

  private fun setResponseSpeed(newValue: Int) {
    service?.spectrumAnalyzer?.setResponseSpeed(TimeWeighting.values()[newValue])
  }

  private fun setPeakHold(newValue: Boolean) {
    // Turning peak hold on disables the analyzer's decay.
    service?.spectrumAnalyzer?.setDecayDisabled(newValue)
  }

  private fun setMicGain(newValue: Float) {
    // The three gain values go to separate analyzer setters: the device reference level, the
    // offset set by the user, and the extra gain set by code.
    service?.spectrumAnalyzer?.setReferenceDb(newValue)
  }

  private fun setMicGainOffsetUser(newValue: Float) {
    service?.spectrumAnalyzer?.setGainOffset(newValue)
  }

  private fun setMicGainOffsetCode(newValue: Float) {
    service?.spectrumAnalyzer?.setExtraGain(newValue)
  }

  /**
   * A null or blank string, or a parse that returns null, leaves the analyzer's current bands
   * unchanged.
   */
  private fun setFrequencyBands(newValue: String?) {
    val newFrequencyBands =
      if (newValue != null && !newValue.isBlank()) {
        parseFrequencyBands(this, newValue)
      } else {
        null
      }
    if (newFrequencyBands != null) {
      service?.spectrumAnalyzer?.setFrequencyBands(newFrequencyBands)
    }
  }

  private fun setDosimeterStandard(newValue: Int) {
    service?.dosimeterState?.standard = ExposureStandard.values()[newValue]
  }

  private fun setExchangeRate(newValue: Int) {
    service?.dosimeterState?.exchangeRate = ExchangeRate.values()[newValue]
  }

  private fun setThreshold(newValue: Int) {
    service?.dosimeterState?.threshold = ExposureCriterion.values()[newValue]
  }

  private fun setLoudNoiseEnabled(newValue: Boolean) {
    service?.loudSoundAlertEnabled = newValue
    // The detection start time is reset every time the enabled flag is delivered.
    service?.loudNoiseDetectionStartTime = System.currentTimeMillis()
  }

  private fun setLoudNoiseThreshold(newValue: Float) {
    service?.alertThreshold = newValue
  }

  private fun setLoudNoiseRetrigger(newValue: Float) {
    service?.alertDuration = newValue
  }

  private fun setLoudNoiseSaveEnabled(newValue: Boolean) {
    service?.loudSoundToastEnabled = newValue
  }

  private fun setLoudNoiseAlertType(newValue: Int) {
    service?.peakMode = PeakMode.values()[newValue]
  }

  private fun setLoudNoiseSaveDuration(newValue: Float) {
    service?.saveSeconds = newValue
  }

  private fun setAutoSaveDuration(newValue: Int) {
    service?.reportInterval = ReportInterval.values()[newValue]
  }

  // ---- In-app review ----

  private fun requestInAppReview() {

    // Asynchronous: reviewInfo is set only when the task completes, and it is set to null if the
    // request fails.
    val request = nativeReviewManager.requestReviewFlow()
    request.addOnCompleteListener { task ->
      reviewInfo = if (task.isSuccessful) task.result else null
    }
  }

  // ---- Public Methods ----

  fun setLanguage(index: Int) {
    // Reads two parallel resource arrays with the same index, so both arrays must have an entry at
    // that position.
    val langCode = resources.getStringArray(R.array.language_codes)[index]
    val regionCode = resources.getStringArray(R.array.country_codes)[index]
    LanguageManager.getInstance().setLocale(this, langCode, regionCode)
  }

  /**
   * setTheme only affects views inflated afterwards. That is why onCreate calls this before
   * setContentView.
   */
  fun applyTheme(theme: ColorTheme) {
    when (theme) {
      ColorTheme.Light -> setTheme(R.style.MyAppThemeLight)
      ColorTheme.Dark -> setTheme(R.style.MyAppThemeDark)
      ColorTheme.Red -> setTheme(R.style.MyAppThemeRed)
    }
  }

  fun getService(): DecibelCoreProcessingService? {
    return service
  }

  fun getLastLocation(): Location? {
    return lastLocation
  }

  /**
   * Starts a fresh ReviewInfo request but launches with the value already stored. The new request
   * finishes later, so it only affects the next launch.
   */
  fun launchReviewFlow() {
    requestInAppReview()
    reviewInfo?.let {
      val flow = nativeReviewManager.launchReviewFlow(this, it)
      flow.addOnCompleteListener { _ ->
      }
    }
  }

  override fun onSupportNavigateUp(): Boolean {
    return navHostFragment.navController.navigateUp()
  }

  /**
   * Check if the app has permission to record audio
   */
  fun hasRecordAudioPermission(): Boolean = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
    this,
    Manifest.permission.RECORD_AUDIO
  )

  fun hasCameraPermission(): Boolean = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
    this,
    Manifest.permission.CAMERA
  )

  /**
   * Check if the app has permission to get location
   */
  fun hasLocationPermission(): Boolean =
    PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
      this,
      Manifest.permission.ACCESS_FINE_LOCATION
    )

  /**
   * Overlays a snapshot of the screen and animates it out with a genie effect.
   */
  fun animateScreenshotOut() {
    // Captures the root layout as a bitmap and lays it over the screen as an ImageView. The image
    // is then animated out. If the capture returns null, nothing happens.
    val parentLayout = binding.rootLayout
    val bitmap = parentLayout.captureBitmap()
    if (bitmap != null) {
      val imageView = ImageView(this).apply {
        id = View.generateViewId()
        setImageBitmap(bitmap)
      }
      parentLayout.addView(imageView)

      val animation =
        AnimationUtils.loadAnimation(this, R.anim.genie_out_down)

      // The listener removes the overlay once the animation ends, so the snapshot never stays on
      // screen.
      animation.setAnimationListener(
        RemoveViewAnimationListener(
          parentLayout,
          imageView
        )
      )

      imageView.startAnimation(animation)
    }
  }

  fun showRatingPrompt() {

    // One acceptance or two declines stop the prompt for good. For example, accepted 0 and
    // declined 1 still shows it, while declined 2 never does.
    val upperLimitRequest = 1
    val upperLimitDecline = 2
    val userHasAcceptedRating = Prefs
      .getInt(getString(R.string.settingNumUserAcceptedRating), 0)

    val userHasDeclinedRating =
      Prefs.getInt(getString(R.string.settingNumUserDeclinedRating), 0)

    if (userHasAcceptedRating < upperLimitRequest && userHasDeclinedRating < upperLimitDecline) {

      // ReviewInfo starts loading while the dialog is on screen. If it has not arrived by the time
      // Yes is tapped, the store page opens instead.
      requestInAppReview()

      MaterialAlertDialogBuilder(this)
        .setCancelable(false)
        .setMessage(getString(R.string.ids_enjoying_app, getString(R.string.ids_app_name)))
        .setNegativeButton(resources.getString(R.string.ids_not_really)) { _, _ ->

          Prefs.putInt(
            getString(R.string.settingNumUserDeclinedRating),
            userHasDeclinedRating + 1
          )

          Firebase.analytics
            .logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
              param(FirebaseAnalytics.Param.ITEM_NAME, "rating_store_no_thanks")
            }

          // The follow-up dialog writes the same declined count plus one, based on the value
          // captured earlier. A full pass through both "no" answers therefore raises the count by
          // only one.
          MaterialAlertDialogBuilder(this@MainActivity)
            .setCancelable(false)
            .setMessage(getString(R.string.ids_would_you_mind_give_us_some_feedback))
            .setNegativeButton(resources.getString(R.string.ids_no_thanks)) { _, _ ->

              Prefs.putInt(
                getString(R.string.settingNumUserDeclinedRating),
                userHasDeclinedRating + 1
              )

              Firebase.analytics
                .logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
                  param(FirebaseAnalytics.Param.ITEM_NAME, "rating_feedback_no_thanks")
                }
            }
            .setPositiveButton(resources.getString(R.string.ids_ok_sure)) { _, _ ->

              EmailIntentBuilder.from(this@MainActivity)
                .to("support@company.example")
                .subject("%s v%s - Android".format(getString(R.string.app_name), "9.1.1"))
                .body("")
                .start()

              Firebase.analytics
                .logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
                  param(FirebaseAnalytics.Param.ITEM_NAME, "rating_feedback_ok")
                }
            }.show()
        }
        .setPositiveButton(resources.getString(R.string.ids_yes)) { _, _ ->

          if (reviewInfo == null) {
            // With no ReviewInfo available, the app's store page is opened instead of the native
            // review.
            openAppInStore(packageName)
            Firebase.analytics
              .logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
                param(FirebaseAnalytics.Param.ITEM_NAME, "rating_store_ok")
              }
          } else {
            launchReviewFlow()
            Firebase.analytics
              .logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
                param(FirebaseAnalytics.Param.ITEM_NAME, "rating_native_ok")
              }
          }

          // The acceptance is counted on both branches, so after any Yes the prompt is never shown
          // again.
          Prefs
            .putInt(
              getString(R.string.settingNumUserAcceptedRating),
              userHasAcceptedRating + 1
            )
        }.show()
    }
  }

  /**
   * Pauses recording and asks for a name, then saves or blocks the save depending on premium
   * status, recording length and the number of saved recordings. Cancel resumes recording only if
   * it was running when the dialog opened.
   */
  fun showSaveRecordingDialog() {

    // When no service is bound, no dialog is shown.
    val binder = service ?: return

    // Captured before pauseRecording below. Because of that, the resume calls in the dialog fire
    // only when recording was running when the dialog opened.
    val isPaused = binder.audioRecorder.isPaused
    val isStarted = !isPaused

    val input = TextInputEditText(this@MainActivity)
    input.setTextColor(this@MainActivity.resolveThemeAttribute(R.attr.myTextColor))
    input.setHighlightColor(this@MainActivity.resolveThemeAttribute(R.attr.myGraphAxisColor))
    val value = binder.recordingsLiveData
      ?.value
      ?.size ?: 0
    // Suggests the next number: with two saved recordings, the name ends in " 3".
    input.append(resources.getString(R.string.ids_record) + " " + (value + 1))
    val duration = binder.spectrumAnalyzer.getElapsedSeconds()
    // A recording counts as long when it runs more than 180 seconds. For example, 200 s is true
    // and 180 s is false.
    val validDuration = duration > (3 * 60F)
    // Premium users and short recordings get the plain save label. Free users with a long
    // recording see the duration added to the label.
    val textSave = if (activityViewModel.premium.value == true || !validDuration) {
      resources.getString(R.string.ids_save)
    } else {
      val recordingDurationStr = formatDuration(binder.spectrumAnalyzer.getElapsedSeconds())
      "%s (%s) - \uD83D\uDD12".format(
        resources.getString(R.string.ids_save),
        recordingDurationStr
      )
    }
    // True when two or more recordings are already saved.
    val restart = value >= 2
    binder.pauseRecording()
    // Read after pausing, so the saved duration matches the paused recording.
    val recordingDuration = binder.spectrumAnalyzer.getElapsedSeconds()
    val dialog = MaterialAlertDialogBuilder(this@MainActivity)
      .setMessage(resources.getString(R.string.ids_new_records_name))
      .setView(input)
      .setCancelable(false)
      .setNeutralButton(resources.getString(R.string.ids_cancel)) { _, _ ->
        if (!isPaused) {
          binder.resumeRecording()
        }
      }
      .setPositiveButton(textSave) { _, _ ->
        if (activityViewModel.premium.value != true &&
          activityViewModel.oldIapData.value != true &&
          (validDuration || restart)
        ) {
          // Free users are limited in recording duration and number of saved records.
          if (validDuration) {
            showPremiumRequiredDialog(getString(R.string.ids_save_history_duration_limit_desc)) { _, _ ->
              presentPaywall()
              Firebase.analytics
                .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
                  param(FirebaseAnalytics.Param.ITEM_NAME, "paywall_from_spl_save_exceed_duration")
                }
            }
          } else {
            showPremiumRequiredDialog(getString(R.string.ids_save_history_count_limit_desc)) { _, _ ->
              presentPaywall()
              Firebase.analytics
                .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
                  param(FirebaseAnalytics.Param.ITEM_NAME, "paywall_from_spl_save_exceed_count")
                }
            }
          }
          if (!isPaused) {
            binder.resumeRecording()
          }
        } else {
          // The UI reset and saving flags are posted before the save starts. The progress callback
          // forwards each value to savingProgress and returns true.
          activityViewModel.shouldResetUi.postValue(true)
          activityViewModel.isBeingSaved.postValue(true)
          binder.saveRecording(input.text.toString(), recordingDuration, true, isStarted) { callbackLifeTime ->
            activityViewModel.savingProgress.postValue(callbackLifeTime)
            true
          }
          // Offers the rating prompt on every third session from the tenth on. For example,
          // sessions 12 and 15 prompt, while 13 and 9 do not.
          if (Prefs.getInt(getString(R.string.settingNumSessions), 0) >= 10 &&
            Prefs.getInt(getString(R.string.settingNumSessions), 0) % 3 == 0
          ) {
            showRatingPrompt()
          }
          Firebase.analytics
            .logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
              param(FirebaseAnalytics.Param.ITEM_NAME, "spl_button_save_recording_yes")
            }
        }
      }

    // Premium users with a recording over three minutes get an extra button that saves a fixed 180
    // seconds. That path still applies the count check.
    if (activityViewModel.premium.value == true && validDuration) {
      val text = "%s (%s)".format(
        resources.getString(R.string.ids_save),
        resources.getString(R.string.ids_last_3_minutes)
      )
      dialog.setNegativeButton(text) { _, _ ->
        if (restart) {
          showPremiumRequiredDialog(getString(R.string.ids_save_history_count_limit_desc)) { _, _ ->
            presentPaywall()
            Firebase.analytics
              .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
                param(FirebaseAnalytics.Param.ITEM_NAME, "paywall_from_spl_exceed_count")
              }
          }
          if (!isPaused) {
            service?.resumeRecording()
          }
        } else {
          activityViewModel.shouldResetUi.postValue(true)
          activityViewModel.isBeingSaved.postValue(true)
          // 180F is 3 * 60 seconds, which matches the button's "last 3 minutes" label.
          service?.saveRecording(input.text.toString(), 180F, true, isStarted) { callbackLifeTime ->
            activityViewModel.savingProgress.postValue(callbackLifeTime)
            true
          }
          Firebase.analytics
            .logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
              param(FirebaseAnalytics.Param.ITEM_NAME, "spl_button_save_recording_yes")
            }
        }
      }
    }
    dialog.show()
    Firebase.analytics
      .logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
        param(FirebaseAnalytics.Param.ITEM_NAME, "spl_button_save_recording")
      }
  }

  /**
   * Runs on every touch before it is dispatched to the views.
   */
  override fun dispatchTouchEvent(event: MotionEvent): Boolean {

    // Clear the focus of an EditText and hide the keyboard when touching outside of it.
    if (event.action == MotionEvent.ACTION_DOWN) {
      val v = currentFocus
      if (v is EditText) {
        val outRect = Rect()
        v.getGlobalVisibleRect(outRect)
        // Raw coordinates are relative to the screen, as is the global visible rect, so the two
        // can be compared directly.
        if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
          v.clearFocus()
          val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
          imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
      }
    }
    // The event is always passed on, so the tap still reaches the view that was touched.
    return super.dispatchTouchEvent(event)
  }

  /**
   * Returns the permission state at the moment of the call. When it is false, a dialog opens and
   * the real result arrives later through onRequestPermissionsResult into hasMicrophonePermission.
   */
  fun requestRecordAudioPermission(): Boolean {

    // MicrophonePermission was already granted before
    val canRecordAudio = hasRecordAudioPermission()

    if (!canRecordAudio) {

      // onRequestPermissionsResult sets this flag. Once it is set, the system dialog will not
      // appear, so the app offers its settings page instead.
      if (!Prefs.getBoolean(getString(R.string.settingKeyIsNeverAskAgainMicrophonePermission), false)) {

        MaterialAlertDialogBuilder(this@MainActivity)
          .setMessage(
            String.format(
              "%s\n\n%s",
              resources.getString(
                R.string.ids_microphone_permission_explanation,
                getString(R.string.ids_app_name)
              ),
              resources.getString(R.string.ids_the_app_will_request_permission)
            )
          )
          .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ ->
          }
          .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ ->
            requestRecordAudioAccess()
          }.show()
      } else {

        MaterialAlertDialogBuilder(this@MainActivity)
          .setMessage(
            resources.getString(
              R.string.ids_microphone_permission_explanation,
              getString(R.string.ids_app_name)
            )
          )
          .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ ->
          }
          .setPositiveButton(resources.getString(R.string.ids_enable)) { _, _ ->
            openAppSettingsFrom(this)
          }.show()
      }
    }
    return canRecordAudio
  }

  /**
   * Follows the same pattern as the microphone request, with the result reported later through
   * cameraPermissionGranted.
   */
  fun requestCameraPermission(): Boolean {

    // CameraPermission was already granted before
    val canCamera = hasCameraPermission()

    if (!canCamera) {

      if (!Prefs.getBoolean(getString(R.string.settingKeyIsNeverAskAgainCameraPermission), false)) {

        MaterialAlertDialogBuilder(this@MainActivity)
          .setMessage(
            String.format(
              "%s\n\n%s",
              resources.getString(
                R.string.ids_camera_permission_explanation,
                getString(R.string.ids_app_name)
              ),
              resources.getString(R.string.ids_the_app_will_request_permission)
            )
          )
          .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ ->
          }
          .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ ->
            requestCameraAccess()
          }.show()
      } else {

        MaterialAlertDialogBuilder(this@MainActivity)
          .setMessage(
            resources.getString(
              R.string.ids_camera_permission_explanation,
              getString(R.string.ids_app_name)
            )
          )
          .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ ->
          }
          .setPositiveButton(resources.getString(R.string.ids_enable)) { _, _ ->
            openAppSettingsFrom(this)
          }.show()
      }
    }
    return canCamera
  }

  /**
   * Only one paywall is kept on screen: any existing one is dismissed before a new one is shown.
   */
  fun presentPaywall() {

    // Dismiss a paywall that is already shown before presenting a new one.
    dismissPaywall()

    // Additional checks to make sure that the activity is still in a good state
    if (isFinishing || isDestroyed) {
      return
    }

    // launchWhenResumed delays showing until the activity is resumed. A call made while paused
    // therefore shows the paywall later, not while state may already be saved.
    lifecycleScope.launchWhenResumed {
      val paywallFragment = PaywallFragment()
      paywallFragment.show(supportFragmentManager, "PaywallFragment")
    }
  }

  /**
   * The end of onboarding: the paywall, then the saved bottom tab (the meter by default).
   */
  fun onOnboardingFinished() {
    // Setting selectedItemId runs the bottom bar's item listener, which navigates to the saved
    // tab. The meter tab is the default.
    presentPaywall()
    binding.bottomNavBar.selectedItemId =
      Prefs.getInt(getString(R.string.settingKeyBottomNavSelectedId), R.id.nav_item_spl)
  }

  // ---- Lifecycle ----

  override fun onCreate(savedInstanceState: Bundle?) {

    super.onCreate(savedInstanceState)

    // Keeps the screen on unless the user has turned this setting off; the default is on.
    if (Prefs.getBoolean(getString(R.string.settingKeyPreventSleep), true)) {
      window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    // to support in-app rating
    nativeReviewManager = ReviewManagerFactory.create(this)

    // Setup Theme
    val themeId = Prefs
      .getInt(getString(R.string.settingKeyTheme), ColorTheme.Dark.ordinal)
    // Applied before setContentView so the inflated views use the stored theme. A stored ordinal
    // outside ColorTheme's range throws.
    applyTheme(ColorTheme.values()[themeId])

    // Setup Language
    val langId = Prefs
      .getInt(getString(R.string.settingKeyLanguage), 0)
    // The language is applied 100 ms later on the main looper instead of inline.
    Handler(Looper.getMainLooper())
      .postDelayed({ setLanguage(langId) }, 100L)

    // setup data-binding
    binding = DataBindingUtil.setContentView(this@MainActivity, R.layout.activity_main)
    // Lets LiveData expressions in the layout update with this activity's lifecycle.
    binding.lifecycleOwner = this

    // Setup bottom nav bar
    setupBottomNav()
    // The preference observers and the service binder observer are registered here. Their values
    // are delivered once the activity starts.
    observePreferences()

    // bind with the decibel recording service
    bindRecordingService()

    startSplashTimeout()
  }

  override fun onDestroy() {
    // Releases the banner before the activity is torn down.
    adView?.destroy()
    super.onDestroy()
  }

  override fun onPause() {

    // Recording pauses when the activity leaves the foreground, unless the
    // keep-running-in-background setting is on.
    if (!Prefs.getBoolean(getString(R.string.settingKeyKeepRunningInBackground), false)) {
      service?.pauseRecording()
    }

    // Here isCalibrating marks that actionReceiver is registered. onResume sets it after
    // registering and this clears it after unregistering, so each registration is paired with one
    // unregister.
    if (activityViewModel.isCalibrating) {
      unregisterReceiver(actionReceiver)
      activityViewModel.isCalibrating = false
    }

    adView?.pause()

    super.onPause()
  }

  /**
   * Callback for the result from requesting permission.
   */
  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {

    Timber.d("onRequestPermissionsResult: requestCode = $requestCode, ")

    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    // For each request code, the outcome is decided by checking the permission again, not by
    // reading grantResults.
    if (requestRecordAudioCode == requestCode) {

      if (hasRecordAudioPermission()) {

        // Permission granted
        activityViewModel.hasMicrophonePermission.value = true

        Timber.d("onRequestPermissionsResult: ALL Permissions granted, continue with enableControls")
        return
      }

      // We check is the user previously checked "Never ask again" check box before, we need to transit to settings for him to enable permission
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
        !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
      ) {
        // A denial with no rationale to show is stored as never-ask-again. After that,
        // requestRecordAudioPermission sends the user to the app settings instead of asking.
        Prefs
          .putBoolean(getString(R.string.settingKeyIsNeverAskAgainMicrophonePermission), true)
        activityViewModel.hasMicrophonePermission.value = false

        Timber.d("onRequestPermissionsResult: RECORD_AUDIO Permission not granted, show error dialog.")
      } else {
        // Permission denied.
        activityViewModel.hasMicrophonePermission.value = false

        Timber.d("onRequestPermissionsResult: RECORD_AUDIO Permission not granted, disable controls")
      }
    } else if (requestLocationCode == requestCode) {

      if (hasLocationPermission()) {

        // Permission granted
        activityViewModel.locationPermissionGranted.value = true

        // Once location is granted, a location request starts straight away.
        startLocationUpdates()

        Timber.d("onRequestPermissionsResult: ALL Permissions granted, continue with enableControls")
        return
      }

      // We check is the user previously checked "Never ask again" check box before, we need to transit to settings for him to enable permission
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
        !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
      ) {
        // Stores never-ask-again for location, which makes requestLocationPermission offer the
        // settings page next time.
        Prefs
          .putBoolean(getString(R.string.settingKeyIsNeverAskAgainLocationPermission), true)
        activityViewModel.locationPermissionGranted.value = false

        Timber.d("onRequestPermissionsResult: ACCESS_FINE_LOCATION Permission not granted, show error dialog.")
      } else {
        // Permission denied.
        activityViewModel.locationPermissionGranted.value = false

        Timber.d("onRequestPermissionsResult: ACCESS_FINE_LOCATION Permission not granted, disable controls")
      }
    } else if (requestCameraCode == requestCode) {

      if (hasCameraPermission()) {

        // Permission granted
        activityViewModel.cameraPermissionGranted.value = true

        Timber.d("onRequestPermissionsResult: ALL Permissions granted, continue with enableControls")
        return
      }

      // We check is the user previously checked "Never ask again" check box before, we need to transit to settings for him to enable permission
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
        !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
      ) {
        // Stores never-ask-again for the camera, which makes requestCameraPermission offer the
        // settings page next time.
        Prefs
          .putBoolean(getString(R.string.settingKeyIsNeverAskAgainCameraPermission), true)
        activityViewModel.cameraPermissionGranted.value = false

        Timber.d("onRequestPermissionsResult: ACCESS_FINE_LOCATION Permission not granted, show error dialog.")
      } else {
        // Permission denied.
        activityViewModel.cameraPermissionGranted.value = false

        Timber.d("onRequestPermissionsResult: ACCESS_FINE_LOCATION Permission not granted, disable controls")
      }
    }
  }

  override fun onResume() {

    super.onResume()

    // The check is == false, so a null value does not trigger a bind.
    if (activityViewModel.serviceBound.value == false) {
      activityViewModel.bindDecibelService()
    }

    // Registers the single receiver for the four actions the service sends, then marks it
    // registered so that onPause unregisters it.
    if (!activityViewModel.isCalibrating) {
      // Register receiver for the recording actions sent by the service
      registerReceiver(actionReceiver, IntentFilter("OnSavingRecordingCompletedAction"))
      registerReceiver(actionReceiver, IntentFilter("OnMaxTimeRecordingReachedAction"))
      registerReceiver(actionReceiver, IntentFilter("OnAutoSavingTriggeredAction"))
      registerReceiver(actionReceiver, IntentFilter("OnLoudNoiseSavingTriggeredAction"))

      activityViewModel.isCalibrating = true
    }

    adView?.resume()

    // This timestamp is what the navigation listener measures the three-minute rating delay from.
    activityViewModel.timestamp = System.currentTimeMillis()
  }

  override fun onStart() {
    super.onStart()
    // Tells the service whether the activity is visible; onStop sets the flag back to true.
    service?.isInBackground = false
  }

  override fun onStop() {
    super.onStop()
    service?.isInBackground = true
    // Cancels any pending getCurrentLocation request once the activity is no longer visible; a
    // cancelled source stays cancelled, so later requests get a new one.
    cancellationTokenSource.cancel()
    cancellationTokenSource = CancellationTokenSource()
  }

  // ---- Listeners ----

  inner class ActionReceiver : BroadcastReceiver() {

    /**
     * Dispatches on the action name. An intent without an action is ignored.
     */
    override fun onReceive(context: Context, intent: Intent) {
      val action = intent.action

      if (action != null) {
        when (action) {
          "OnAutoSavingTriggeredAction" -> {
            service?.let {
              // Names the save with the next number, for example " 4" when three recordings exist.
              val name = "${resources.getString(R.string.ids_auto_save)} ${
                (it.recordingsLiveData?.value
                  ?.size ?: 0) + 1
              }"
              activityViewModel.isBeingSaved.postValue(true)
              // An auto-save records reportInterval.seconds of audio, while a loud-noise save
              // below uses saveSeconds and false as the third argument.
              it.saveRecording(name, it.reportInterval.seconds, true, true) { callbackLifeTime ->
                activityViewModel.savingProgress.postValue(callbackLifeTime)
                true
              }
            }
          }
          "OnLoudNoiseSavingTriggeredAction" -> {
            service?.let {
              val name = "${resources.getString(R.string.ids_loud_noise_detection)} ${
                (it.recordingsLiveData?.value
                  ?.size ?: 0) + 1
              }"
              activityViewModel.isBeingSaved.postValue(true)
              it.saveRecording(name, it.saveSeconds, false, true) { callbackLifeTime ->
                activityViewModel.savingProgress.postValue(callbackLifeTime)
                true
              }
            }
          }
          "OnMaxTimeRecordingReachedAction" -> {

            val text =
              String.format("%s", resources.getString(R.string.ids_max_recording_time_alert_message))
            val textReset = String.format(
              "%s & %s",
              resources.getString(R.string.ids_reset),
              resources.getString(R.string.ids_continue)
            )
            val textSave = String.format(
              "%s & %s",
              resources.getString(R.string.ids_save),
              resources.getString(R.string.ids_continue)
            )

            // Reset stops everything, clears the UI and starts a new recording. Save goes through
            // showSaveRecordingDialog, so its free-tier limits still apply.
            MaterialAlertDialogBuilder(this@MainActivity)
              .setMessage(text)
              .setCancelable(false)
              .setNegativeButton(textReset) { _, _ ->

                service?.stopAll()

                activityViewModel.shouldResetUi
                  .postValue(true)

                service?.startRecording()
              }
              .setPositiveButton(textSave) { _, _ ->
                showSaveRecordingDialog()
              }.show()
          }
          "OnSavingRecordingCompletedAction" -> {
            // Clears the saving flag and plays the screenshot animation to show that the save
            // finished.
            activityViewModel.isBeingSaved.postValue(false)
            animateScreenshotOut()
          }
        }
      }
    }
  }

  /**
   * Removes the snapshot overlay when its animation ends; the other two callbacks do nothing.
   */
  private class RemoveViewAnimationListener(val parentLayout: ConstraintLayout, val imageView: ImageView) :
    Animation.AnimationListener {

    override fun onAnimationRepeat(animation: Animation?) {
      // Do nothing
    }

    override fun onAnimationEnd(animation: Animation?) {
      parentLayout.removeView(imageView)
    }

    override fun onAnimationStart(animation: Animation?) {
      // Do nothing
    }
  }

  // ---- Requests ----

  fun requestRecordAudioAccess() {
    // Uses requestRecordAudioCode so the answer is routed to the microphone branch of
    // onRequestPermissionsResult.
    ActivityCompat.requestPermissions(
      this,
      arrayOf(Manifest.permission.RECORD_AUDIO),
      requestRecordAudioCode
    )
  }

  fun requestCameraAccess() {
    // Uses requestCameraCode so the answer is routed to the camera branch.
    ActivityCompat.requestPermissions(
      this,
      arrayOf(Manifest.permission.CAMERA),
      requestCameraCode
    )
  }

  // ---- Location ----

  fun requestLocationAccess() {
    // Uses requestLocationCode so the answer is routed to the location branch, which starts
    // location updates when granted.
    ActivityCompat.requestPermissions(
      this,
      arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
      requestLocationCode
    )
  }

  /**
   * Same pattern as the microphone request, except that when permission is already granted it
   * starts a location request at once.
   */
  fun requestLocationPermission(): Boolean {

    // LocationPermission was already granted before
    val hasLocation = hasLocationPermission()

    if (!hasLocation) {

      if (!Prefs.getBoolean(getString(R.string.settingKeyIsNeverAskAgainLocationPermission), false)) {

        MaterialAlertDialogBuilder(this@MainActivity)
          .setMessage(
            String.format(
              "%s\n\n%s",
              resources.getString(
                R.string.ids_location_permission_explanation,
                getString(R.string.ids_app_name)
              ),
              resources.getString(R.string.ids_the_app_will_request_permission)
            )
          )
          .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ ->
          }
          .setPositiveButton(resources.getString(R.string.ids_ok)) { _, _ ->
            requestLocationAccess()
          }.show()
      } else {

        MaterialAlertDialogBuilder(this@MainActivity)
          .setMessage(
            resources.getString(
              R.string.ids_location_permission_explanation,
              getString(R.string.ids_app_name)
            )
          )
          .setNegativeButton(resources.getString(R.string.ids_cancel)) { _, _ ->
          }
          .setPositiveButton(resources.getString(R.string.ids_enable)) { _, _ ->
            openAppSettingsFrom(this)
          }.show()
      }
    } else {

      startLocationUpdates()
    }
    return hasLocation
  }

  fun restorePurchases() {

    // Checks the entitlements in order, and the first active one decides the outcome. If both
    // premium and old_iap_no_ads are active, only premium is set. After every successful restore,
    // the premium flag is written to prefs.
    Purchases
      .sharedInstance
      .restorePurchasesWith(
        onError = {
          showToastMessage(getString(R.string.ids_there_is_no_purchases_to_be_restored))
        },
        onSuccess = { purchaserInfo ->

          // handle old one time purchase id if has any.
          if (purchaserInfo.entitlements["premium"]?.isActive == true) {

            activityViewModel.premium.value = true

            removeAdView()

            Toast
              .makeText(this, "Restore successfully! You are now a premium member.", Toast.LENGTH_LONG)
              .show()
          } else if (purchaserInfo.entitlements["old_iap_data"]?.isActive == true) {

            activityViewModel.oldIapData.value = true

            Toast
              .makeText(
                this,
                "Restore successfully! You are now can save data without limit!",
                Toast.LENGTH_LONG
              )
              .show()
          } else if (purchaserInfo.entitlements["old_iap_frequency_weightings"]?.isActive == true) {

            activityViewModel.oldIapFrequencyWeightings.value = true

            Toast
              .makeText(
                this,
                "Restore successfully! You are now can access all frequency weightings!",
                Toast.LENGTH_LONG
              )
              .show()
          } else if (purchaserInfo.entitlements["old_iap_no_ads"]?.isActive == true) {

            activityViewModel.oldIapNoAds.value = true

            removeAdView()

            Toast
              .makeText(
                this,
                "Restore successfully! You are now can use the app without ads!",
                Toast.LENGTH_LONG
              )
              .show()
          } else {
            showToastMessage(getString(R.string.ids_there_is_no_purchases_to_be_restored))
          }

          Prefs.putBoolean(getString(R.string.settingKeyIsPremium), activityViewModel.premium.value == true)
        }
      )
  }

  fun dismissPaywall() {

    // Looks the paywall up by the same tag presentPaywall uses. dismissAllowingStateLoss also
    // works after the activity's state has been saved.
    val fragment = supportFragmentManager.findFragmentByTag("PaywallFragment")
    if (fragment != null) {
      fragment as PaywallFragment
      fragment.dismissAllowingStateLoss()
    }
  }

  fun requestPurchase(pkg: Package) {

    // Errors show a toast unless the user cancelled the purchase. On success, premium follows the
    // premium entitlement, and the result is written to prefs.
    Purchases
      .sharedInstance
      .purchasePackageWith(
        this,
        pkg,
        onError = { _, userCancelled ->
          if (!userCancelled) {
            showToastMessage(getString(R.string.ids_something_went_wrong))
          }
        },
        onSuccess = { product, purchaserInfo ->

          val hasSubscribed = purchaserInfo.entitlements["premium"]?.isActive == true

          if (hasSubscribed) {
            // An active subscription removes the banner and shows the thank-you dialog.
            activityViewModel.premium.value = true
            removeAdView()
            showThankYouFragment()
          } else {
            activityViewModel.premium.value = false
          }

          Prefs.putBoolean(getString(R.string.settingKeyIsPremium), activityViewModel.premium.value == true)
        }
      )
  }
}
