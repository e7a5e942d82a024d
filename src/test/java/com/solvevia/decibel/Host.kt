package com.solvevia.decibel

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.test.core.app.ApplicationProvider
import com.solvevia.base.services.DecibelCoreProcessingService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The phone's part under Robolectric: the process start-up, the service binding and the launch. */
object Host {
    val app: Application
        get() = ApplicationProvider.getApplicationContext()

    /** Starts the launcher activity as the phone would, with the measurement service bindable. */
    fun launch(): MainActivity {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val service = Robolectric.buildService(DecibelCoreProcessingService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, DecibelCoreProcessingService::class.java), service.onBind(Intent()))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
