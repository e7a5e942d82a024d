/*
 * Sets up process-wide services at launch and, on each return to the foreground, decides whether
 * to show an ad and then a paywall. onCreate registers this object for activity callbacks and
 * process lifecycle events, builds Prefs, then sets up logging, locale, analytics, purchases, ads
 * for non-premium users and the session counter. Activity callbacks keep currentActivity pointing
 * at a started MainActivity and reset isColdStart on destruction. onMoveToForeground combines
 * those fields with the premium flag, onboarding flag and session count.
 */
package com.solvevia.decibel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.amazon.AmazonConfiguration
import com.google.android.gms.ads.InitializationStatus
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.pixplicity.easyprefs.library.Prefs

import timber.log.Timber

import com.solvevia.decibel.ui.splash.SplashFragment
import locale.LanguageManager
import wa.AdManager
import wa.OnShowAdCompleteListener

class MainApplication: Application(), Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Stays null when the premium flag was set at launch, because initAds is skipped; every use
     * goes through ?. so ad calls then do nothing.
     */
    private var adManager: AdManager? = null
    /**
     * Holds only a MainActivity started while no ad was showing; the destruction of any activity
     * clears it.
     */
    private var currentActivity: Activity? = null

    /**
     * Set back to true whenever an activity is destroyed; the ad-complete callback reads it to
     * decide whether the paywall may follow.
     */
    var isColdStart: Boolean = true

    companion object {
        private fun onSdkInitialized(it: InitializationStatus) {
        }
    }


    /**
     * A missing count reads as 0, so the first launch stores 1; onCreate runs this once per
     * process start.
     */
    private fun incrementSessionCount() {
        // Update your session count
        val sessionsCount = Prefs.getInt(getString(R.string.settingNumSessions), 0)
        Prefs.putInt(getString(R.string.settingNumSessions),sessionsCount + 1)
    }

    private fun initAds() {
        MobileAds.initialize(this) { onSdkInitialized(it) }

        // Apply a default request configuration
        val requestConfiguration = RequestConfiguration.Builder().build()
        MobileAds.setRequestConfiguration(requestConfiguration)

        adManager = AdManager(this)
    }

    private fun enableAnalytics() {
        Firebase.analytics.setAnalyticsCollectionEnabled(true)
    }

    private fun applyLanguage() {
        val language = Prefs.getInt(getString(R.string.settingKeyLanguage), 0)
        val languageCodes: Array<String> = resources.getStringArray(R.array.language_codes)
        // The stored index defaults to 0 and picks an entry of language_codes; an index past the
        // array's end throws.
        LanguageManager.getInstance().setLocale(this, languageCodes[language])
    }


    /**
     * Builds Prefs, so it must run before any Prefs read in onCreate.
     */
    private fun configurePreferences() {
        Prefs.Builder()
            .setContext(this)
            .setMode(Context.MODE_PRIVATE)
            .setPrefsName(packageName)
            .setUseDefaultSharedPreference(true)
            .build()
    }

    private fun configurePurchases() {

        Purchases.debugLogsEnabled = true

        if ("google" == "google") {
            val configurationBuilder = PurchasesConfiguration
                .Builder(this, "<REVENUECAT_GOOGLE_API_KEY>")
                .build()

            Purchases.configure(configurationBuilder)
        } else if ("google" == "amazon") {
            val configurationBuilder = AmazonConfiguration
                .Builder(this, "<REVENUECAT_AMAZON_API_KEY>")
                .build()

            Purchases.configure(configurationBuilder)
        }
    }

    private fun plantDebugLogger() {
        // Setup Logging library
        Timber.plant(Timber.DebugTree())
    }


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Not needed
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Any destroyed activity, not only MainActivity, clears the reference and marks the next
        // foreground as a cold start.
        currentActivity = null
        isColdStart = true
        Timber.d("Lifecycle (onActivityDestroyed) - isColdStart: $isColdStart ")
    }

    override fun onActivityPaused(activity: Activity) {
        // Not needed
    }

    override fun onActivityResumed(activity: Activity) {
        // Not needed
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // Not needed
    }

    override fun onActivityStarted(activity: Activity) {
        // Remember the started MainActivity unless an ad is currently showing.
        adManager?.let { adManager ->
            if (!adManager.isShowingAd() && activity is MainActivity) {
                currentActivity = activity
            }
        }

        Timber.d("Lifecycle (onActivityStarted) - MainActivity ")
    }

    override fun onActivityStopped(activity: Activity) {
        // Not needed
    }

    override fun onCreate() {
        super<Application>.onCreate()

        // Register activity lifecycle callbacks
        registerActivityLifecycleCallbacks(this)

        // Observe the process lifecycle
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // Prefs is built before applyLanguage, the premium check and incrementSessionCount, which
        // all read or write it.
        configurePreferences()

        plantDebugLogger()

        applyLanguage()

        enableAnalytics()

        configurePurchases()

        if (!Prefs.getBoolean(getString(R.string.settingKeyIsPremium))) {
            initAds()
        }

        incrementSessionCount()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        // Show the ad (if available) when the app moves to foreground.
        val numSessionsCount = Prefs.getInt(getString(R.string.settingNumSessions))
        val hasFinishedOnBoarding = Prefs
            .getBoolean(getString(R.string.settingKeyHasFinishedOnBoarding), false)

        Timber.d("Lifecycle (onMoveToForeground) - isColdStart: $isColdStart ")

        // A premium user gets neither ad nor paywall here, even if adManager was created before
        // the flag changed.
        if (Prefs.getBoolean(getString(R.string.settingKeyIsPremium))) {
            return
        }

        Timber.d("hasFinishedOnBoarding: $hasFinishedOnBoarding, " +
                " numSessionsCount: $numSessionsCount")

        if (hasFinishedOnBoarding) {
            // Counts up to 5 return here; for example a count of 5 stops, while the sixth launch's
            // count of 6 goes on.
            if (!(numSessionsCount > 5)) {
                return
            }

            // Any null along the chain, such as no recorded activity or no nav host, leaves
            // splashFragment null and lets the ad proceed.
            val splashFragment: Fragment? = (currentActivity as? MainActivity)
                ?.navHostFragment?.childFragmentManager
                ?.fragments?.firstOrNull { it is SplashFragment }
            if (splashFragment != null) {
                return // Do not show the Ad whilst the on-boarding is on display.
            }

            // With no recorded activity, as after a destroy or when an ad was showing at start,
            // nothing is shown.
            currentActivity?.let { currentActivity ->
                adManager?.showAdIfAvailable(currentActivity, object : OnShowAdCompleteListener {
                    override fun onShowAdComplete(adShown: Boolean) {

                        // The paywall follows only when no ad was shown and this is not a cold
                        // start.
                        if (!adShown) {
                            if (!isColdStart) {
                                // Show the Paywall
                                (this@MainApplication.currentActivity as? MainActivity)?.presentPaywall()

                                Timber.d("showAdIfAvailable: onMoveToForeground")
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Lets other code use the same AdManager; does nothing when ads were never initialized.
     */
    fun showAd(activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener) {
        adManager?.showAdIfAvailable(activity, onShowAdCompleteListener)
    }
}
