/*
 * Runs the sound-level measuring pipeline as a bound Android service. The recorder pushes sample
 * buffers into a conflated channel, and a coroutine loop started in foreground mode polls it. The
 * loop feeds the samples to the spectrum analyzer, passes response-time results to the dosimeter
 * state, and republishes every result through LiveData for bound clients. After each result the
 * same loop checks for loud-sound alerts, automatic saving and the maximum elapsed time. onBind
 * loads the analyzer, dosimeter and alert settings from preferences and builds the repository;
 * until then the field defaults apply and repository calls are skipped. Saving stops the recorder,
 * writes a histogram file and an audio file, inserts a Recording row, then restarts or pauses the
 * recorder.
 */
package com.solvevia.base.services

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import com.solvevia.base.database.RecordingDatabase
import app.audio.AudioRecorder
import app.audio.DosimeterState
import app.audio.FFTFrameResults
import app.audio.DosimeterResults
import app.audio.ResponseTimeResults
import app.audio.SpectrumAnalyzer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import com.pixplicity.easyprefs.library.Prefs
import data.recording.Recording
import data.recording.RecordingDao
import data.recording.RecordingRepository
import com.solvevia.decibel.R
import recording.RecorderBase
import settings.ExchangeRate
import settings.ExposureCriterion
import settings.ExposureStandard
import settings.FftSize
import com.solvevia.base.utilities.NotificationHelper
import settings.PeakMode
import settings.ReportInterval
import settings.TimeWeighting
import settings.WeightingCurve
import settings.WindowFunction
import settings.parseFrequencyBands
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectOutputStream
import java.text.DateFormat
import java.util.Date
import kotlin.coroutines.CoroutineContext

class DecibelCoreProcessingService : Service(), CoroutineScope {
    // Audio sample buffers from the recorder, consumed by the spectrum analyzer
    private val amplitudeChannel = Channel<FloatArray>(Channel.CONFLATED)

    // FFT frame results from the spectrum analyzer
    private val fftFrameChannel = Channel<FFTFrameResults>(Channel.CONFLATED)

    // Response-time results (average and peak level) from the spectrum analyzer
    private val responseTimeChannel = Channel<ResponseTimeResults>(Channel.CONFLATED)

    // Provides dosimetry feedback
    private val dosimeterResultsChannel = Channel<DosimeterResults>(Channel.CONFLATED)

    // Latest results, exposed to the UI
    private val amplitudeData = MutableLiveData<FloatArray>()
    /**
     * Values are posted from the background loop with postValue, so observers receive them on the
     * main thread and may see only the latest of several quick posts.
     */
    val amplitudeLiveData: LiveData<FloatArray> = amplitudeData

    private val fftFrameData = MutableLiveData<FFTFrameResults>()
    val fftFrameLiveData: LiveData<FFTFrameResults> = fftFrameData

    private val responseTimeData = MutableLiveData<ResponseTimeResults>()
    val responseTimeLiveData: LiveData<ResponseTimeResults> = responseTimeData

    private val dosimeterData = MutableLiveData<DosimeterResults>()
    val dosimeterLiveData: LiveData<DosimeterResults> = dosimeterData

    /**
     * Chooses the value checkLoudSound tests: PEAK uses the loudest FFT band of each frame,
     * Instantaneous uses the current response-time level, and any other mode triggers no alert.
     */
    var peakMode = PeakMode.PEAK
    /**
     * Level in dB; an alert needs a value strictly above it.
     */
    var alertThreshold = 60f
    /**
     * Cooldown in seconds; isLoudSoundReady adds one more second, so the default 5 means 6 seconds
     * between alerts.
     */
    var alertDuration: Float = 5f
    /**
     * Passed as the seconds argument of a loud-sound save, which sets how much trailing history
     * and audio is kept.
     */
    var saveSeconds: Float = 2f
    private val notificationHelper by lazy { NotificationHelper(this, R.drawable.ic_stat_dbs,
        R.drawable.ic_noise_meter_notifi) }
    private val localBinder by lazy { LocalBinder() }
    /**
     * Elapsed seconds at which checkAutoSave fires, and the span kept by an auto-save.
     */
    var reportInterval: ReportInterval = ReportInterval.Minute3
    /**
     * The recorder fills amplitudeChannel, the analyzer fills the FFT and response channels, and
     * the dosimeter fills its results channel; startObserving drains all four.
     */
    val audioRecorder = AudioRecorder(amplitudeChannel)
    val spectrumAnalyzer = SpectrumAnalyzer(fftFrameChannel, responseTimeChannel)
    val dosimeterState = DosimeterState(dosimeterResultsChannel)
    @Volatile
    private var serviceForeground = false
    var loudSoundAlertEnabled = false
    var loudSoundToastEnabled = false
    /**
     * Starts at 0, so the first alert passes the cooldown at once.
     */
    var lastAlertTime = 0L
    var isInBackground = false
    var loudNoiseDetectionStartTime = 0L
    private var autoSaveEnabled = false
    /**
     * When true the service saves by itself; when false it broadcasts so the UI can decide.
     */
    var isAutoSaveRecording = false
    /**
     * Set in onBind; null before the first bind.
     */
    private var recordingDao: RecordingDao? = null
    var repository: RecordingRepository? = null
        private set
    var recordingsLiveData: LiveData<List<Recording>>? = null
        private set
    // Recording stops once the longest report interval has elapsed
    private val maxTimeReached
        get()  = spectrumAnalyzer.getElapsedSeconds() >= ReportInterval.values().last().seconds
    private var job: Job = Job()
    /**
     * Every launch without its own dispatcher runs on Default under this job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job


    private fun startObserving() {
        if (serviceForeground) return
        // Enters foreground with notification id 99 before the loop starts.
        startForeground(99, notificationHelper.buildNotification())
        serviceForeground = true
        // tryReceive never suspends, so each pass handles at most one item per channel. The loop
        // keeps polling, with a short pause per pass, until serviceForeground is cleared.
        launch(coroutineContext) {
            while (serviceForeground) {
                amplitudeChannel.tryReceive().getOrNull()?.let {
                    // Samples go to the analyzer, which answers through the FFT and response
                    // channels that later passes read.
                    spectrumAnalyzer.pushSamples(it)
                    amplitudeData.postValue(it)
                }
                fftFrameChannel.tryReceive().getOrNull()?.let {
                    fftFrameData.postValue(it)
                    if(peakMode == PeakMode.PEAK) {
                        // An empty freqDBs yields 0f.
                        checkLoudSound(it.freqDBs.maxOrNull() ?: 0f)
                    }
                }
                responseTimeChannel.tryReceive().getOrNull()?.let {
                    // The dosimeter accumulates each level together with its duration.
                    dosimeterState.recordSample(it.current, it.responseTime)
                    responseTimeData.postValue(it)
                    if(peakMode == PeakMode.Instantaneous) {
                        checkLoudSound(it.current)
                    }
                    // Auto-save and max-time checks run only when a response-time result arrives.
                    checkAutoSave()
                    checkMaxTime()
                }
                dosimeterResultsChannel.tryReceive().getOrNull()?.let { dosimeterData.postValue(it) }
                // The 5 ms pause is also a suspension point, so the loop yields and can be
                // cancelled.
                delay(5)
            }
        }
    }

    private fun stopObserving() {
        // The loop sees the cleared flag at its next pass and ends; stopForeground(true) also
        // removes the notification.
        serviceForeground = false
        stopForeground(true)
    }

    private fun checkAutoSave() {
        // Once elapsed time reaches the interval, this runs on every response result until elapsed
        // time resets, which stopAll does after a full save.
        if (autoSaveEnabled && spectrumAnalyzer.getElapsedSeconds() >= reportInterval.seconds) {
            if (isAutoSaveRecording) // Auto saving
            {
                // Numbers titles by the current count plus one, so 4 saved records give "… 5";
                // before the LiveData emits, the count is 0 and the title ends in 1.
                val numRecordings = (recordingsLiveData?.value?.size ?: 0) + 1
                val rTitle =
                    resources.getString(R.string.autosave_title) + " " + numRecordings

                // full and saveFiles both true: after saving, stopAll resets the analyzer and
                // startRecording begins a new session.
                saveRecording(rTitle, (reportInterval.seconds), true, true, {
                    true
                });
            } else
            {
                // A receiver in the UI decides whether to save.
                sendBroadcast(Intent("OnAutoSavingTriggeredAction"))
            }
        }
    }

    private fun checkLoudSound(db: Float) {
        // Check if any alert is enabled.
        if (loudSoundAlertEnabled && isLoudSoundReady() && db > alertThreshold) {
            lastAlertTime = System.currentTimeMillis()
            // Time of day in the default locale's medium style.
            val currentDateTimeString = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(Date())
            // Formats with the default locale, so the decimal separator may be a comma.
            val dbSplString = String.format("%.1f (dB)", db)
            val msg = String.format(
                getString(R.string.ids_detected_at), dbSplString,
                currentDateTimeString
            )
            notificationHelper.showNotification(msg)
            lastAlertTime = System.currentTimeMillis()
            // This one flag gates both the toast and the follow-up save.
            if (loudSoundToastEnabled) {
                // Toasts must be shown on the main thread.
                launch(Dispatchers.Main) {
                    Toast.makeText(baseContext, msg, Toast.LENGTH_SHORT).show()
                }

                // Skip if the recorder is already saving
                if(!audioRecorder.isSaving)                {
                    launch {
                        // Waits one second on Default before titling and saving, so recording
                        // continues for that second after the trigger.
                        delay(1000)

                        val numRecordings = (recordingsLiveData?.value?.size ?: 0) + 1
                        val rTitle = resources.getString(R.string.loudness_title) +
                                " " + numRecordings

                        // Save directly or let the UI handle it
                        if (isAutoSaveRecording) {
                            // full false: after saving, the recorder is paused instead of reset,
                            // so elapsed time carries on.
                            saveRecording(rTitle, (saveSeconds), false, true, {
                                true
                            });
                        } else {
                            sendBroadcast(Intent("OnLoudNoiseSavingTriggeredAction"))
                        }
                    }
                }
            }
        }
    }

    private fun checkMaxTime() {
        // Stops only the recorder; the loop keeps running and the broadcast repeats for each
        // result still in the channels.
        if (maxTimeReached) {
            stopRecording()
            sendBroadcast(Intent("OnMaxTimeRecordingReachedAction"))
        }
    }

    fun isLoudSoundReady(): Boolean {
        // With alertDuration 5, an alert 5.5 s ago fails (5.5 < 6) and one 6 s ago passes.
        return loudSoundAlertEnabled &&
                (System.currentTimeMillis() - lastAlertTime) / 1000f >= (alertDuration+1f)
    }

    /**
     * The polling loop and foreground state are left running.
     */
    fun stopRecording() {
        audioRecorder.stop()
    }

    /**
     * Unlike stopProcessing alone, this resets the analyzer, so elapsed time and response history
     * start over.
     */
    fun stopAll() {
        stopProcessing()
        spectrumAnalyzer.reset()
    }

    fun pauseRecording() {
        // At max time, pause and resume refuse and broadcast instead.
        if(!maxTimeReached)
            audioRecorder.pause()
        else
            sendBroadcast(Intent("OnMaxTimeRecordingReachedAction"))
    }

    fun resumeRecording() {
        if(!maxTimeReached)
            audioRecorder.resume()
        else
            sendBroadcast(Intent("OnMaxTimeRecordingReachedAction"))
    }

    /**
     * While isAutoSaveRecording is true, a running recorder is left as it is; a stopped one, as
     * after an auto-save, starts again. At max time only the broadcast is sent.
     */
    fun startRecording() {
        if (!maxTimeReached) {
            if (!isAutoSaveRecording || !audioRecorder.isRecording) {
                audioRecorder.start()
                // startObserving returns early when already in the foreground, so repeated starts
                // reuse the running loop.
                startObserving()
            }
        } else {
            sendBroadcast(Intent("OnMaxTimeRecordingReachedAction"))
        }
    }

    /**
     * Stops the recorder and ends the loop; the analyzer state is kept.
     */
    fun stopProcessing() {
        audioRecorder.stop()
        stopObserving()
    }

    /**
     * Returns true at once; the files, the database row and the follow-up actions happen later on
     * Dispatchers.IO. seconds sets the trailing share kept, full chooses a reset over a pause, and
     * saveFiles enables the restart or pause.
     */
    fun saveRecording(recordName: String,
                      seconds: Float, full:Boolean, saveFiles: Boolean,
                      callback: RecorderBase.SaveCallback): Boolean {
        // Stops the recorder before the background save starts, so no new samples arrive during
        // it.
        stopRecording()

        // Create a file path for the recording
        val externalFilesDirPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
        val filename = "audio_" + Date().time + ".m4a"
        val filePath = File(externalFilesDirPath, filename)

        // File saving and data gathering occur in a separate, background coroutine
        launch(Dispatchers.IO) {
            // Walk the response history backwards from the latest frame until the requested
            // share of the elapsed time is covered; those frames make up the histogram.
            val percentage = (seconds / spectrumAnalyzer.getElapsedSeconds()).coerceIn(0f, 1f)
            // Walks the history backwards, adding each entry's response time until the sum exceeds
            // elapsedSeconds × percentage. The entry that crosses the bound is still included.
            // Example: seconds 2 and elapsed 8 give percentage 0.25, so the walk stops once the
            // sum passes 2.
            val responseHistory = spectrumAnalyzer.getResponseHistory()
            var i = responseHistory.size - 1
            var totalSeconds = 0f
            val histoList = mutableListOf<Any>()
            while (i > -1 && totalSeconds <= spectrumAnalyzer.getElapsedSeconds() * percentage) {
                totalSeconds += responseHistory[i].responseTime
                // oldest first, as the histogram, CSV and report read it
                histoList.add(0, responseHistory[i])
                i--
            }

            // Save histogram to file
            val histoFilename = "histogram_" + Date().time + ".dat"
            val histoFilePath = File(externalFilesDirPath, histoFilename)
            // The list is written with Java serialization; an IOException is printed and the save
            // continues without the histogram.
            runCatching {
                try {
                    val out = ObjectOutputStream(FileOutputStream(histoFilePath))
                    out.writeObject(histoList)
                    out.close()
                    Timber.d("Created histo file: " + histoFilename)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            // Writing data to the audio file
            audioRecorder.saveRecording(filePath, percentage, callback)

            // Any note the user is composing is attached; it defaults to empty.
            val note = Prefs.getString(getString(R.string.key_note_in_progress), "")
            // The brand is lowercased, then capitalized; the device code is only capitalized; both
            // are joined with a space.
            val manufacturer = Build.BRAND.lowercase()
                .replaceFirstChar { it.uppercase() }
            val model = Build.DEVICE
                .replaceFirstChar { it.uppercase() }
            val mobileModel = java.lang.String.format("%s %s", manufacturer, model)

            // totalSeconds is the history actually covered, which can exceed the requested seconds
            // by the last frame walked; enum settings are stored as ordinals.
            val recording = Recording(
                recordName,
                totalSeconds,
                Date(),
                note,
                mobileModel,
                "",
                spectrumAnalyzer.getWeightingType().ordinal,
                spectrumAnalyzer.getResponseSpeed().ordinal,
                spectrumAnalyzer.getGainOffset(),
                spectrumAnalyzer.getSmoothedDb(),
                spectrumAnalyzer.getMinDb(),
                spectrumAnalyzer.getPeakDb(),
                spectrumAnalyzer.getMaxSpectrum(),

                dosimeterState.standard.ordinal,
                dosimeterState.threshold.ordinal,
                dosimeterState.exchangeRate.ordinal,
                dosimeterState.twa,
                dosimeterState.dose,
                dosimeterState.projectedDose,

                histoFilePath.absolutePath,
                filePath.absolutePath,
            )
            // Skipped when no repository exists yet.
            repository?.insertRecording(recording)
            // Raises the data-tab badge count stored in preferences by one.
            val numRecordings = Prefs.getInt(getString(R.string.settingKeyBottomNavDataBadgeNumber), 0) + 1
            Prefs.putInt(getString(R.string.settingKeyBottomNavDataBadgeNumber), numRecordings)
            sendBroadcast(Intent("OnSavingRecordingCompletedAction"))
            withContext(Dispatchers.Main) {
                Toast.makeText(baseContext,
                               String.format("%s!", getString(R.string.recording_saved)),
                               Toast.LENGTH_SHORT).show()
            }

            // Summary: full with saveFiles resets and restarts; full alone resets; saveFiles alone
            // pauses; neither leaves the recorder stopped.
            if (full) {
                stopAll()
                if (saveFiles) {
                    startRecording()
                }
            } else if (saveFiles) {
                pauseRecording()
            }
        }
        return true
    }

    // LocalBinder gives clients access to the Service
   inner class LocalBinder : Binder() {
        val service: DecibelCoreProcessingService
            get() = this@DecibelCoreProcessingService
    }

    /**
     * Reads the settings again on every bind. Enum settings are stored as ordinals, so reordering
     * an enum changes what saved preferences mean.
     */
    override fun onBind(intent: Intent): IBinder? {
        // The DAO is fetched from the database provider on each bind.
        recordingDao = RecordingDatabase.provider.getDatabase(application).recordingDao
        val recordingRepository = RecordingRepository(recordingDao!!)
        repository = recordingRepository
        // Kept observed, so the count that names and limits new records is always at hand.
        recordingsLiveData = recordingRepository.getAllRecordings().asLiveData().also { it.observeForever { } }

        spectrumAnalyzer.setWeightingType(WeightingCurve.values()[Prefs.getInt(
            resources.getString(R.string.settingKeyFrequencyWeighting), WeightingCurve.TypeA.ordinal)])
        spectrumAnalyzer.setFftSize(FftSize.values()[Prefs.getInt(
            resources.getString(R.string.settingKeyFFTSizeType), FftSize.S2048.ordinal)])
        spectrumAnalyzer.setWindowType(WindowFunction.values()[Prefs.getInt(
            resources.getString(R.string.settingKeyWindowType), WindowFunction.Hanning.ordinal)])
        spectrumAnalyzer.setResponseSpeed(TimeWeighting.values()[Prefs.getInt(
            resources.getString(R.string.settingKeyResponseTime), TimeWeighting.Fast.ordinal)])
        spectrumAnalyzer.setReferenceDb(Prefs.getFloat(
            resources.getString(R.string.settingKeyMicGainOfDeviceValue), 82f))
        spectrumAnalyzer.setGainOffset(Prefs.getFloat(
            resources.getString(R.string.settingKeyMicGainOffsetByUserValue), 0f))
        spectrumAnalyzer.setExtraGain(Prefs.getFloat(
            resources.getString(R.string.settingKeyMicGainOffsetByCodeValue), 0f))

        val freqBandsGson = Prefs.getString(resources.getString(R.string.settingKeyFrequencyResponseInGson), "")
        // A blank JSON string keeps the analyzer's current bands.
        val bands = if (!freqBandsGson.isNullOrBlank()) parseFrequencyBands(this, freqBandsGson) else null
        if (bands != null) {
            spectrumAnalyzer.setFrequencyBands(bands)
        }

        dosimeterState.standard = ExposureStandard.values()[Prefs.getInt(resources.getString(
                                                                R.string.settingKeyDosimeterStandard), ExposureStandard.NIOSH.ordinal)]
        dosimeterState.exchangeRate = ExchangeRate.values()[Prefs.getInt(resources.getString(
                                                                R.string.settingKeyDosimeterExchangeRate), ExchangeRate.dB3.ordinal)]
        dosimeterState.threshold = ExposureCriterion.values()[Prefs.getInt(resources.getString(
                                                                R.string.settingKeyDosimeterThreshold), ExposureCriterion.dB85.ordinal)]

        loudSoundAlertEnabled = Prefs.getBoolean(resources.getString(R.string.settingKeyLoudNoiseDetectionEnable), false)
        alertThreshold = Prefs.getFloat(resources.getString(R.string.settingKeyLoudNoiseDetectionThreshold), 60f)
        // The default here is Instantaneous, while the field starts as PEAK.
        peakMode = PeakMode.values()[Prefs.getInt(resources.getString(R.string.settingKeyLoudNoiseDetectionAlertValueType),
                                                           PeakMode.Instantaneous.ordinal)]
        alertDuration = Prefs.getFloat(resources.getString(R.string.settingKeyLoudNoiseDetectionReTriggerTime), 5f)
        loudSoundToastEnabled = Prefs.getBoolean(resources.getString(R.string.settingKeyLoudNoiseDetectionSaveRecordingEnable), false)
        saveSeconds = Prefs.getFloat(resources.getString(R.string.settingKeyLoudNoiseDetectionSaveRecordingDuration), 2f)
        autoSaveEnabled = Prefs.getBoolean(resources.getString(R.string.settingKeyDataAutoSaveEnable), false)

        reportInterval = ReportInterval.values()[Prefs.getInt(resources.getString(
                                                                    R.string.settingKeyDataAutoSaveDuration), ReportInterval.Minute3.ordinal)]
        // Every bind gets the same lazily created binder.
        return localBinder
    }

    /**
     * Releases the recorder, ends the polling loop, leaves the foreground and closes the result
     * channels. Nothing in this class reopens them.
     */
    override fun onUnbind(intent: Intent): Boolean {
        audioRecorder.stop()
        stopObserving()
        fftFrameChannel.close()
        responseTimeChannel.close()
        dosimeterResultsChannel.close()
        return super.onUnbind(intent)
    }

    /**
     * Runs on Dispatchers.Default, then shows the toast on Main.
     */
    fun updateRecording(recording: Recording) {
        launch {
            repository?.updateRecording(recording)
            withContext(Dispatchers.Main) {
                Toast.makeText(baseContext,
                               String.format("%s!", getString(R.string.content_saved)),
                               Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun deleteRecording(recording: Recording) {
        // Both files are removed on the calling thread before the row delete; the results of
        // File.delete are ignored.
        recording.histogramFilePath?.let { File(it).delete() }
        recording.waveFilePath?.let { File(it).delete() }
        launch {
            repository?.deleteRecording(recording)

            withContext(Dispatchers.Main) {
                Toast.makeText(
                    baseContext,
                    String.format("%s!", getString(R.string.content_deleted)),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
