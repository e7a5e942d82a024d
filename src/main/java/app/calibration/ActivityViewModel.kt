/*
 * Holds the state that the activity and its screens share across recreation, and fills it from
 * three sources. The init block asks the purchases SDK once for the current offering's packages
 * and the entitlements, posts them to LiveData, and starts a one-second clock on viewModelScope.
 * bindDecibelService binds the measurement service, whose connection callbacks publish the binder
 * and a bound flag, and onCleared unbinds while that flag is true. Callers write the permission,
 * save and calibration fields, which are only held here.
 */
package app.calibration

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.VideoResult
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getCustomerInfoWith
import com.revenuecat.purchases.getOfferingsWith
import com.solvevia.base.services.DecibelCoreProcessingService
import com.solvevia.decibel.ui.subscription.paywall.UserReview
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The state MainActivity shares with its screens: the bound measurement service, the purchases, the
 * permission results, the save in progress and a clock that ticks every second.
 */
class ActivityViewModel(application: Application) : AndroidViewModel(application) {
    val premium = MutableLiveData<Boolean>()
    val oldIapData = MutableLiveData<Boolean>()
    val oldIapFrequencyWeightings = MutableLiveData<Boolean>()
    val oldIapNoAds = MutableLiveData<Boolean>()
    val paywallPackages = MutableLiveData<List<Package>>(emptyList())
    val allPackages = MutableLiveData<List<Package>>(emptyList())
    val reviews = mutableListOf<UserReview>()

    /** The camera's last picture and video, for their previews. */
    var cameraListener: PictureResult? = null
    var cameraVideoResult: VideoResult? = null

    /** The activity is recreated when the paywall closes. */
    var isRecording = false

    val serviceBinder = MutableLiveData<DecibelCoreProcessingService.LocalBinder?>()
    val serviceBound = MutableLiveData(false)

    val hasMicrophonePermission = MutableLiveData<Boolean>()
    val cameraPermissionGranted = MutableLiveData<Boolean>()
    val locationPermissionGranted = MutableLiveData<Boolean>()

    /** A save runs, and how far it has come (0..1). */
    val isBeingSaved = MutableLiveData(false)
    val savingProgress = MutableLiveData<Double>()
    val shouldResetUi = MutableLiveData<Boolean>()

    /** Milliseconds since the model was made, every second. */
    val timerTick = MutableLiveData(0L)

    /** The first screen after the splash has been chosen. */
    var isReady = false
    var timestamp = 0L
    var isCalibrating = false

    /**
     * One connection object serves both bind and unbind, and Android matches the two calls by this
     * instance.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            serviceBinder.value = binder as DecibelCoreProcessingService.LocalBinder
            serviceBound.value = true
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Runs when the bound service's process goes away; with BIND_AUTO_CREATE the binding
            // stays, and onServiceConnected fires again once the service restarts.
            serviceBinder.value = null
            serviceBound.value = false
        }
    }

    init {
        // The offered packages and the entitlements, from the store at start.
        Purchases.sharedInstance.getOfferingsWith({}) { offerings ->
            offerings.current?.availablePackages?.let {
                // Posts only when a current offering has packages. If the query fails, the empty
                // error callback posts nothing, so both lists stay at emptyList.
                paywallPackages.value = it
                allPackages.value = it
            }
        }
        Purchases.sharedInstance.getCustomerInfoWith({}) { info ->
            premium.value = info.entitlements["premium"]?.isActive == true
            // Each flag, like premium above, is true only for an active entitlement. A missing key
            // gives null, and null == true is false.
            oldIapData.value = info.entitlements["old_iap_data"]?.isActive == true
            oldIapFrequencyWeightings.value = info.entitlements["old_iap_frequency_weightings"]?.isActive == true
            oldIapNoAds.value = info.entitlements["old_iap_no_ads"]?.isActive == true
        }
        // Taken once, so each tick holds elapsed time rather than a count: after about three
        // seconds timerTick is near 3000.
        val start = System.currentTimeMillis()
        viewModelScope.launch {
            while (true) {
                // The wait comes before the first write, so timerTick stays 0 for the first
                // second; the loop ends when viewModelScope is cancelled on clearing.
                delay(1000)
                timerTick.value = System.currentTimeMillis() - start
            }
        }
    }

    /**
     * Uses the application context so the binding outlives any single activity; the binder arrives
     * later through connection, not from this call.
     */
    fun bindDecibelService() {
        val context = getApplication<Application>()
        context.bindService(Intent(context, DecibelCoreProcessingService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    override fun onCleared() {
        if (serviceBound.value == true) getApplication<Application>().unbindService(connection)
    }
}
