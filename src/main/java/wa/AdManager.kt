/*
 * Keeps at most one AdMob app-open ad ready and shows it on request. Construction starts the first
 * load. showAdIfAvailable either reports false and asks for a load when no ad is ready, or shows
 * the ad and, once it closes or fails, clears it, reports and loads the next. appOpenAd,
 * isLoadingAd and isShowingAd are shared by both paths and by the load and show callbacks.
 */
package wa

import android.app.Activity
import android.app.Application
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.solvevia.decibel.R

fun interface OnShowAdCompleteListener {
    /** adShown: an app-open ad was on screen and has closed. */
    fun onShowAdComplete(adShown: Boolean)
}

/** Loads one app-open ad ahead and shows it when asked, then loads the next. */
class AdManager(private val application: Application) {
    private var appOpenAd: AppOpenAd? = null
    private var isLoadingAd = false
    private var isShowingAd = false

    init {
        loadAd()
    }

    fun isShowingAd() = isShowingAd

    private fun loadAd() {
        // A load already in flight or an ad waiting makes this return, so repeated calls never
        // stack requests.
        if (isLoadingAd || appOpenAd != null) return
        isLoadingAd = true
        AppOpenAd.load(application, application.getString(R.string.ADMOB_APP_OPEN_AD_ID), AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    isLoadingAd = false
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    // A failed load only clears the flag, so the next attempt comes from a later
                    // showAdIfAvailable or the end of a show.
                    isLoadingAd = false
                }
            })
    }

    fun showAdIfAvailable(activity: Activity, listener: OnShowAdCompleteListener) {
        // A call made during a show returns without calling the listener at all.
        if (isShowingAd) return
        val ad = appOpenAd
        if (ad == null) {
            listener.onShowAdComplete(false)
            loadAd()
            return
        }
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = finish(true)

            override fun onAdFailedToShowFullScreenContent(error: AdError) = finish(false)

            private fun finish(shown: Boolean) {
                appOpenAd = null
                isShowingAd = false
                listener.onShowAdComplete(shown)
                loadAd()
            }
        }
        // This is set before show so that a second call in the meantime is refused; finish clears
        // it on dismissal or failure.
        isShowingAd = true
        ad.show(activity)
    }
}
