/*
 * Runs DecibelCoreProcessingService under Robolectric, with ToneSource feeding the shadowed
 * AudioRecord, and checks level, weighting, dose, loud-noise alerts, pause, saving, autosave and
 * unbinding. setUp grants the microphone and writes a gain calibration before the service is
 * created and bound, so the calibration is in place from its start. measure waits on the
 * analyzer's clock of processed audio rather than on wall time. ToneSource paces itself with
 * sleeps, so the seconds asked for are seconds of audio however slowly the run goes.
 */
package com.solvevia.base.services

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.audio.ResponseTimeReading
import com.pixplicity.easyprefs.library.Prefs
import com.solvevia.decibel.Host
import data.recording.Recording
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import settings.WeightingCurve
import java.io.File
import java.io.ObjectInputStream
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.sqrt

@RunWith(RobolectricTestRunner::class)
class DecibelCoreProcessingServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var service: DecibelCoreProcessingService

    @Before
    fun setUp() {
        // Prefs is built before any put below and before the service starts.
        Prefs.Builder().setContext(app).setUseDefaultSharedPreference(true).build()
        Host.forgetDatabase()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // A calibration that puts the test tones above the dosimeter's criteria.
        Prefs.putFloat("settingKeyMicGainOfDeviceValue", 110f)
        service = Robolectric.buildService(DecibelCoreProcessingService::class.java).create().get()
        service.onBind(Intent())
    }

    /** Measures a tone for some seconds of audio; returns the last level reported. */
    private fun measure(hz: Double, amplitude: Double, seconds: Double = 1.5): Float {
        ShadowAudioRecord.setSource(ToneSource(hz, amplitude))
        // The target is relative to the clock now, so measure can run many times on one service.
        val until = service.spectrumAnalyzer.getElapsedSeconds() + seconds
        service.startRecording()
        Host.waitFor { service.spectrumAnalyzer.getElapsedSeconds() >= until }
        service.stopRecording()
        // The !! requires a level to have been reported during the run.
        return service.responseTimeLiveData.value!!.current
    }

    @Test
    fun toneTwiceAsLoudReadsSixDbHigher() {
        val quiet = measure(1000.0, 0.1)
        val loud = measure(1000.0, 0.2)
        // Doubling the amplitude adds 20·log10(2) ≈ 6.02 dB, checked within 0.3 dB.
        assertEquals(20 * log10(2.0), (loud - quiet).toDouble(), 0.3)
    }

    @Test
    fun aWeightingLowersALowToneAsTheCurveSays() {
        val hz = 5 * 44100.0 / 2048 // on an FFT bin, about 108 Hz
        service.spectrumAnalyzer.setWeightingType(WeightingCurve.TypeZ)
        val flat = measure(hz, 0.3)
        service.spectrumAnalyzer.setWeightingType(WeightingCurve.TypeA)
        val weighted = measure(hz, 0.3)
        // This is the A curve written inline with its constants squared (20.6² = 424.36, 107.7² =
        // 11599.29, 737.9² = 544496.41, 12194² = 148693636), as in WeightingTableA.
        val f2 = hz * hz
        val aCurve = 20 * log10(148693636.0 * f2 * f2 /
                ((f2 + 424.36) * sqrt((f2 + 11599.29) * (f2 + 544496.41)) * (f2 + 148693636.0))) + 2.0
        assertEquals(aCurve, (weighted - flat).toDouble(), 1.0)
    }

    @Test
    fun doseFollowsTheNioshFormula() {
        val level = measure(1000.0, 0.5, seconds = 3.0)
        val results = service.dosimeterLiveData.value!!
        val hours = results.exposedDuration / 3600.0
        // The NIOSH allowance is 8 / 2^((L − 85) / 3) hours. For example, L = 94 allows 1 h, so 3
        // s (0.000833 h) is about 0.083%.
        val expected = 100 * hours / (8 / 2.0.pow((level - 85) / 3.0))
        assertTrue(level > 90)
        assertEquals(expected, results.dose.toDouble(), expected * 0.1)
        // TWA comes from the dose as 85 + 10·log10(D / 100), so a 100% dose reads 85 dB.
        assertEquals(85 + 10 * log10(expected / 100), results.twa.toDouble(), 0.5)
    }

    @Test
    fun anInstantaneousLoudNoiseAlertsOnTheCurrentLevelAndAsksForASave() {
        val loud = measure(1000.0, 0.5)
        // The order is stopAll first, then the settings, then onBind, so the new loud-noise
        // settings are in place before metering resumes.
        service.stopAll()
        // Over the loud tone's average after a quiet start, under its current level.
        Prefs.putFloat("settingKeyLoudNoiseDetectionThreshold", loud - 3)
        Prefs.putBoolean("settingKeyLoudNoiseDetectionEnable", true)
        Prefs.putBoolean("settingKeyLoudNoiseDetectionSaveRecordingEnable", true)
        service.onBind(Intent())
        measure(1000.0, 0.05, seconds = 2.0)
        measure(1000.0, 0.5, seconds = 1.0)
        Host.waitReal(1.5) // the save is asked for a second after the alert
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // Both the alert notification and the save broadcast must have been sent.
        assertTrue(notifications.any { shadowOf(it).contentTitle.startsWith("Loud noise of") })
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "OnLoudNoiseSavingTriggeredAction" })
    }

    @Test
    fun pauseHoldsTheLevelAndTheClock() {
        measure(1000.0, 0.3)
        service.startRecording()
        Host.waitReal(0.5)
        service.pauseRecording()
        Host.waitReal(0.3)
        // Elapsed is read once the pause has settled and must not move over a further real second.
        val elapsed = service.spectrumAnalyzer.getElapsedSeconds()
        Host.waitReal(1.0)
        assertTrue(service.audioRecorder.isPaused)
        assertEquals(elapsed, service.spectrumAnalyzer.getElapsedSeconds())
        service.stopRecording()
    }

    @Test
    fun savedTakeKeepsItsFilesAndRowOldestFirstUntilDeleted() {
        // A quiet take then a loud one, so the first histogram point is more than 15 dB below the
        // last.
        measure(1000.0, 0.03, seconds = 1.5)
        measure(1000.0, 0.3, seconds = 1.5)
        // An observer keeps the LiveData active so its value is filled without a lifecycle owner.
        service.recordingsLiveData!!.observeForever { }
        service.saveRecording("Take", 2f, full = false, saveFiles = false) { true }
        var rows: List<Recording>? = null
        Host.waitFor { rows = service.recordingsLiveData?.value; rows?.isNotEmpty() == true }
        val recording = rows!!.single()
        assertEquals("Take", recording.name)
        assertTrue(recording.duration!! in 1.9f..2.5f)
        val audio = File(recording.waveFilePath!!)
        val histogram = File(recording.histogramFilePath!!)
        assertTrue(audio.length() > 44100)
        @Suppress("UNCHECKED_CAST")
        val points = ObjectInputStream(histogram.inputStream()).use { it.readObject() } as List<ResponseTimeReading>
        assertTrue(points.first().decibels + 15 < points.last().decibels)

        service.deleteRecording(recording)
        Host.waitFor { service.recordingsLiveData?.value?.isEmpty() == true }
        // Deleting the row also removes both files.
        assertFalse(audio.exists() || histogram.exists())
    }

    @Test
    fun aDirectAutoSaveStartsTheMeterAgain() {
        measure(1000.0, 0.3)
        service.isAutoSaveRecording = true
        service.startRecording()
        Host.waitReal(0.5)
        // What checkAutoSave does once the report interval is reached.
        service.saveRecording("Autosave 1", 1f, full = true, saveFiles = true) { true }
        // The save stops the recorder at once; with autosave set, the meter then starts again by
        // itself.
        assertFalse(service.audioRecorder.isRecording)
        Host.waitFor { service.audioRecorder.isRecording }
        service.stopRecording()
    }

    @Test
    fun unbindingLeavesTheForeground() {
        service.startRecording()
        Host.waitReal(0.3)
        service.onUnbind(Intent())
        // Unbinding during a recording takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped)
    }
}
