/*
 * Runs the app's phone side under Robolectric. It clears per-process state, creates the
 * measurement service and registers its binder so the activity's bindService reaches that
 * instance, then launches MainActivity. It also offers waits and touch gestures. Audio arrives at
 * a real pace on other threads, while UI work runs only when the main looper is idled, so the
 * waits mix real time with idling. controller and lastService always refer to the latest launch,
 * and helpers that take an activity need one from launch or launchAfterOnboarding.
 */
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
import android.os.SystemClock
import android.view.MotionEvent
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.test.core.app.ApplicationProvider
import com.solvevia.base.database.RecordingDatabase
import com.solvevia.base.services.DecibelCoreProcessingService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The phone's part under Robolectric: the process start-up, the service binding and the launch. */
object Host {
    val app: Application
        get() = ApplicationProvider.getApplicationContext()

    /**
     * The previous launch's service, kept so the next launch can stop its processing first.
     */
    private var lastService: DecibelCoreProcessingService? = null

    /** The controller of the activity launched last, for its trips to the background. */
    lateinit var controller: ActivityController<MainActivity>

    /** Starts the launcher activity as the phone would, with the measurement service bindable. */
    fun launch(): MainActivity {
        // Each test is a new process on a phone: an earlier test's recorder stops, and its database
        // is not kept.
        lastService?.stopProcessing()
        forgetDatabase()
        // The lifecycle initializer provider is set up by hand so ProcessLifecycleOwner is ready
        // before the activity starts.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val service = Robolectric.buildService(DecibelCoreProcessingService::class.java).create().get()
        lastService = service
        // Bind requests for this component name are answered with this service's binder, so the
        // activity talks to the same instance that tests read through getService.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, DecibelCoreProcessingService::class.java), service.onBind(Intent()))
        // setup() takes the activity through creation to a resumed, visible state. The idle after
        // it runs whatever those steps posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        idle()
        return activity
    }

    /** The database opens anew, as in a new process: an earlier test's is not kept. */
    fun forgetDatabase() = RecordingDatabase.provider::class.java.getDeclaredField("instance")
        .apply { isAccessible = true }.set(RecordingDatabase.provider, null)

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets real time pass (the microphone's pace) while the main looper runs. */
    fun waitReal(seconds: Double) {
        // Time here is wall-clock time. At about 20 ms per pass, waitReal(0.5) idles the looper
        // roughly 25 times.
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
    }

    /** Lets real time pass until the condition holds; one that does not hold within 20 s fails. */
    fun waitFor(condition: () -> Boolean) {
        // Polls through waitReal(0.02) and checks the condition once more after the loop, so a
        // condition that turns true on the last pass still passes.
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) waitReal(0.02)
        check(condition()) { "waited 20 s in vain" }
    }

    /** Lets real time pass until the analyzer has measured [seconds] more of audio. */
    fun waitForAudio(activity: MainActivity, seconds: Float) {
        val analyzer = activity.getService()!!.spectrumAnalyzer
        // The target is relative to the analyzer's count at the call: with 3.0 s elapsed and 1.2
        // asked for, it waits until 4.2.
        val until = analyzer.getElapsedSeconds() + seconds
        waitFor { analyzer.getElapsedSeconds() >= until }
    }

    /** A returning user's start, past the splash to the saved tab, with the microphone allowed (or not). */
    fun launchAfterOnboarding(microphone: Boolean = true): MainActivity {
        // The finished-onboarding flag is written before launch so the welcome screen is skipped.
        // The three-second idle after launch moves the looper clock past the splash.
        Prefs.putBoolean("settingKeyHasFinishedOnBoarding", true)
        if (microphone) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = launch()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return activity
    }

    /** A finger's tap on the view (at x from its left, by default its middle), dispatched to its window as the touch screen does. */
    fun tap(view: View, x: Float = view.width / 2f) {
        // Coordinates are in window space: the view's window position plus the x offset, with y at
        // the view's vertical middle.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val y = at[1] + view.height / 2f
        // A hidden view, or one whose middle lies outside the root's height, fails at once instead
        // of the tap landing on something else.
        check(view.isShown && y in 0f..view.rootView.height.toFloat()) { "$view is not on screen" }
        val now = SystemClock.uptimeMillis()
        // The up follows the down by 50 ms, well short of a long press.
        touch(view, MotionEvent.ACTION_DOWN, at[0] + x, y, now)
        touch(view, MotionEvent.ACTION_UP, at[0] + x, y, now + 50)
    }

    /** A finger drawn up (dy < 0) or down from the middle of the view, held still, then lifted: a scroll without a fling. */
    fun drag(view: View, dy: Float) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val now = SystemClock.uptimeMillis()
        touch(view, MotionEvent.ACTION_DOWN, x, y, now)
        // Ten moves 100 ms apart spread dy evenly, so dy = -1000 moves 100 pixels up per step.
        for (i in 1..10) touch(view, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, now + i * 100L)
        // The last move repeats the end point 500 ms after the tenth. This leaves the velocity
        // near zero when the finger lifts, so the scroll does not fling.
        touch(view, MotionEvent.ACTION_MOVE, x, y + dy, now + 1500)
        touch(view, MotionEvent.ACTION_UP, x, y + dy, now + 1510)
    }

    private fun touch(view: View, action: Int, x: Float, y: Float, time: Long) {
        // Each event is recycled after dispatch, and the looper is idled so work posted by the
        // handlers runs before the next event.
        val event = MotionEvent.obtain(time, time, action, x, y, 0)
        // Dispatching to the root view lets normal hit-testing choose the target, as a real touch
        // would.
        view.rootView.dispatchTouchEvent(event)
        event.recycle()
        idle()
    }

    /** Measures a little, then saves through the SPL tab's save button and dialog. */
    fun saveTake(activity: MainActivity): AlertDialog {
        val recorder = activity.getService()!!.audioRecorder
        // The first take starts with the button; a saved take starts the next one by itself.
        if (!recorder.isRecording) activity.findViewById<View>(R.id.startStopButton).performClick()
        // More than a second of audio reaches the analyzer, however long the recorder takes to start.
        waitForAudio(activity, 1.2f)
        // The latest dialog after the save button is taken as the save dialog and confirmed with
        // no further input.
        activity.findViewById<View>(R.id.saveButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waiting until recording is on again is what lets the next call skip the start button.
        // One more second of real time then passes before returning.
        waitFor { recorder.isRecording }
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
