package com.solvevia.decibel

import android.Manifest
import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import com.pixplicity.easyprefs.library.Prefs
import java.time.Duration
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.test.core.app.ApplicationProvider
import com.solvevia.base.database.RecordingDatabase
import com.solvevia.base.services.DecibelCoreProcessingService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The phone's part under Robolectric: the process start-up, the service binding and the launch. */
object Host {
    val app: Application
        get() = ApplicationProvider.getApplicationContext()

    private var lastService: DecibelCoreProcessingService? = null

    /** Starts the launcher activity as the phone would, with the measurement service bindable. */
    fun launch(): MainActivity {
        // Each test is a new process on a phone: an earlier test's recorder stops, and its database
        // is not kept.
        lastService?.stopProcessing()
        RecordingDatabase.provider::class.java.getDeclaredField("instance").apply { isAccessible = true }
            .set(RecordingDatabase.provider, null)
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val service = Robolectric.buildService(DecibelCoreProcessingService::class.java).create().get()
        lastService = service
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, DecibelCoreProcessingService::class.java), service.onBind(Intent()))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets real time pass (the microphone's pace) while the main looper runs. */
    fun waitReal(seconds: Double) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
    }

    /** A returning user's start, past the splash to the saved tab, with the microphone allowed. */
    fun launchAfterOnboarding(): MainActivity {
        Prefs.putBoolean("settingKeyHasFinishedOnBoarding", true)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = launch()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return activity
    }

    /** Measures a little, then saves through the SPL tab's save button and dialog. */
    fun saveTake(activity: MainActivity): AlertDialog {
        activity.findViewById<View>(R.id.startStopButton).performClick()
        waitReal(1.2)
        activity.findViewById<View>(R.id.saveButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitReal(1.0)
        return dialog
    }

    /** The message of the dialog on show. */
    fun dialogMessage(): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** The view of the screen on show. */
    fun screen(activity: MainActivity): View =
        activity.navHostFragment.childFragmentManager.primaryNavigationFragment!!.requireView()
}
