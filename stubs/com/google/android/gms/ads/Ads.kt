// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), whose served
// versions need AndroidX past this build's: the banner and app-open ad classes the app calls, which
// load no ad.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}

interface InitializationStatus

object MobileAds {
    private var configuration = RequestConfiguration.Builder().build()

    /**
     * The callback runs inside the call, with a status that holds no adapter states, unlike the
     * SDK's getAdapterStatusMap.
     */
    fun initialize(context: Context, listener: OnInitializationCompleteListener) =
        listener.onInitializationComplete(object : InitializationStatus {})

    fun setRequestConfiguration(configuration: RequestConfiguration) {
        this.configuration = configuration
    }
}

class RequestConfiguration private constructor() {
    class Builder {
        fun build() = RequestConfiguration()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        /**
         * The height is fixed at 50 here; the SDK works out an anchored adaptive banner's height
         * from the width and the device.
         */
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

open class AdError(val message: String)

class LoadAdError(message: String) : AdError(message)

abstract class AdListener {
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
}

/** A banner slot that stays empty: no ad is ever served here. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    private var adSize: AdSize? = null

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
    }

    fun loadAd(request: AdRequest) {
        // Fails at once inside the call; the SDK requests an ad and reports onAdLoaded or
        // onAdFailedToLoad later.
        adListener?.onAdFailedToLoad(LoadAdError("No ad to show."))
    }

    fun pause() {}
    fun resume() {}
    fun destroy() {}
}
