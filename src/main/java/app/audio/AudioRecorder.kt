/*
 * Captures mono 16-bit microphone audio at 44100 Hz on a background thread. Each 1024-sample read
 * is sent as floats to the constructor's channel, and a doubled copy is appended to the inherited,
 * growing sample buffer. start() launches RecordThread, and stop() clears the recording flag and
 * joins that thread; only after the join are recordedLength, blockCount and the amplitudes array
 * filled from the stored samples. saveRecording() then writes that buffer as M4A, or as WAV if the
 * M4A attempt throws. The volatile flags recording, paused and saving are how the caller's thread
 * steers the record loop.
 */
package app.audio

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.MicrophoneInfo
import android.media.audiofx.AutomaticGainControl
import android.os.Build
import android.os.Process
import kotlinx.coroutines.channels.Channel
import com.pixplicity.easyprefs.library.Prefs
import recording.RecorderBase
import settings.pcm16ToFloats
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sqrt

class AudioRecorder(private val mAudioDataChannel: Channel<FloatArray>) : RecorderBase() {

    @Volatile
    private var recording: Boolean = false

    @Volatile
    private var paused: Boolean = false

    private var recordThread: RecordThread? = null

    internal val isPaused: Boolean
        get() = this.paused

    /**
     * Needs both a thread reference and the flag; stop() clears both, and an allocation failure in
     * the loop clears the flag.
     */
    internal val isRecording: Boolean
        get() = this.thread != null && this.recording

    internal val isSaving: Boolean
        get() = this.saving

    private var thread: Thread? = null

    @Volatile
    private var saving: Boolean = false


    internal fun pause() {
        this.paused = true
    }

    internal fun resume() {
        this.paused = false
    }

    /**
     * Returns true if either format was written. A failed attempt deletes any partial file before
     * the next try, so false means neither writer finished.
     */
    internal fun saveRecording(fileToSave: File, percentDuration: Float, callback: RecorderBase.SaveCallback?): Boolean {
        // While saving is true, the record loop stops appending samples and start() does nothing,
        // so the buffer being written cannot change underneath.
        this.saving = true
        var saved = false
        try {
            this.writeM4a(fileToSave, percentDuration, callback)
            saved = true
            Timber.i("Saved M4A file: " + fileToSave.getName() + ", percent duration: " + percentDuration + ", with bytes: " + fileToSave.length())
        } catch (e: IOException) {
            Timber.e(e)
            if (fileToSave.exists()) {
                fileToSave.delete()
            }
        }

        // fall back to WAV when the M4A file could not be written
        if (!saved) {
            try {
                this.writeWav(fileToSave, percentDuration, callback)
                saved = true
                Timber.i("Saved WAV file: " + fileToSave.getName() + ", with bytes: " + fileToSave.length())
            } catch (e: Exception) {
                Timber.e(e)
                if (fileToSave.exists()) {
                    fileToSave.delete()
                }
            }

        }
        this.saving = false
        return saved
    }

    /**
     * Does nothing while a save runs. A recording in progress is stopped and joined first, so two
     * record threads never fill the buffer at once; clearing paused makes the new run capture
     * immediately.
     */
    fun start() {
        if (!this.saving) {
            if (this.recording) {
                stop()
            }
            this.recording = true
            this.paused = false
            val runnable = RecordThread()
            this.recordThread = runnable
            val newThread = Thread(runnable)
            this.thread = newThread
            newThread.start()
        }
    }

    /**
     * Blocks the caller until the record thread has finished reading and computing the amplitudes.
     */
    internal fun stop() {
        this.recording = false
        this.paused = true
        joinThread(this.thread)
        this.thread = null
    }

    /**
     * An interrupt during join is swallowed, and stop() can then return before the amplitudes are
     * computed.
     */
    private fun joinThread(thread: Thread?) {
        if (thread != null && thread.isAlive) {
            try {
                thread.join()
            } catch (e: InterruptedException) {
            }

        }
    }


    inner class RecordThread : Runnable {

        @SuppressLint("MissingPermission")
        override fun run() {

            // Urgent-audio priority helps the reads keep pace with the microphone.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
            // Format metadata inherited from RecorderBase is reset on every run: raw data, mono,
            // 44100 Hz.
            this@AudioRecorder.outputFile = null
            this@AudioRecorder.dataType = "raw"
            this@AudioRecorder.fileFormat = 0
            this@AudioRecorder.sampleRate = 44100
            this@AudioRecorder.channelCount = 1
            val buffer = ShortArray(1024)

            // 1024 shorts need 2048 bytes, and the same direct buffer is reused for every read.
            val bufferBytes = buffer.size * 2
            val readBuffer = ByteBuffer.allocateDirect(bufferBytes)


            // The buffer passed below is at least sampleRate * 2 = 88200 bytes, one second of mono
            // 16-bit audio, even when the device minimum is smaller. API 24 and above use the
            // unprocessed source; older levels use voice recognition.
            val bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)

            val audioRecord = when {
                Build.VERSION.SDK_INT >= 24 -> AudioRecord(MediaRecorder.AudioSource.UNPROCESSED, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, if (bufferSize < sampleRate * 2) sampleRate * 2 else bufferSize)
                else -> AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, if (bufferSize < sampleRate * 2) sampleRate * 2 else bufferSize)
            }

            // Gain control is switched off where the device offers it, so levels are not rescaled.
            // The effect is released after recording.
            var automaticGainControl: AutomaticGainControl? = null
            if (AutomaticGainControl.isAvailable()) {
                automaticGainControl = AutomaticGainControl.create(audioRecord.audioSessionId)
                automaticGainControl?.setEnabled(false)
                Timber.i("AGC disabled")
            }

            // Stores the negated sensitivity of each active microphone as the gain-offset
            // preference, so with several microphones the last one listed wins. Values outside
            // -100..100, and API levels below 28, store 36 instead; with no active microphone on
            // API 28+, nothing is written.
            if (Build.VERSION.SDK_INT >= 28) {
                for (activeMicrophone: MicrophoneInfo in audioRecord.activeMicrophones) {
                    if (activeMicrophone.sensitivity > -100.0f && activeMicrophone.sensitivity < 100.0f) {
                        Prefs.putFloat("settingKeyMicGainOffsetByCodeValue", -activeMicrophone.sensitivity)
                        Timber.i("activeMicrophone.sensitivity: " + -activeMicrophone.sensitivity)
                    } else {
                        Prefs.putFloat("settingKeyMicGainOffsetByCodeValue", 36.0f)
                    }
                }
            } else {
                Prefs.putFloat("settingKeyMicGainOffsetByCodeValue", 36.0f)
            }

            // The initial store is 44100 * 20 * 2 = 1,764,000 bytes, twenty seconds of samples.
            // Little-endian order must be set before asShortBuffer(), because the view takes the
            // byte order in force when it is created.
            this@AudioRecorder.byteBuffer = ByteBuffer.allocate(this@AudioRecorder.sampleRate * 20 * 2)
            this@AudioRecorder.byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
            this@AudioRecorder.shortBuffer = this@AudioRecorder.byteBuffer.asShortBuffer()

            audioRecord.startRecording()
            while (this@AudioRecorder.recording) {
                // While paused or saving, nothing is read, sent or stored, but the loop keeps
                // polling the flags until recording is cleared.
                if (!paused && !saving) {
                    val remaining = this@AudioRecorder.shortBuffer.remaining()
                    if (remaining < buffer.size) {
                        // grow the buffer by ten seconds and copy the recorded data over
                        val grownCapacity = this@AudioRecorder.byteBuffer.capacity() + sampleRate * 10 * 2
                        // Each growth adds 44100 * 10 * 2 = 882,000 bytes. If the allocation
                        // fails, recording ends and the post-processing below still runs on the
                        // samples already stored.
                        val grownBuffer = try {
                            ByteBuffer.allocate(grownCapacity)
                        } catch (e: OutOfMemoryError) {
                            this@AudioRecorder.recording = false
                            break
                        }
                        // The short view's position counts samples, not bytes. It is saved because
                        // the new view starts at zero.
                        val position = this@AudioRecorder.shortBuffer.position()

                        // The old buffer's limit is its capacity, so after rewind, put copies
                        // every stored sample to the same offset in the grown buffer.
                        this@AudioRecorder.byteBuffer.rewind()
                        grownBuffer.put(this@AudioRecorder.byteBuffer)
                        this@AudioRecorder.byteBuffer = grownBuffer
                        this@AudioRecorder.byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                        this@AudioRecorder.byteBuffer.rewind()

                        this@AudioRecorder.shortBuffer = this@AudioRecorder.byteBuffer.asShortBuffer()
                        this@AudioRecorder.shortBuffer.position(position)
                    }

                    // The returned byte count is not checked; all 1024 shorts are decoded either
                    // way.
                    audioRecord.read(readBuffer, bufferBytes)
                    readBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buffer)

                    val pcm16ToFloats: FloatArray = buffer.pcm16ToFloats()
                    // trySend never blocks. A frame the channel cannot take is dropped for
                    // analysis but is still stored. The analyser gets the level before the
                    // doubling below.
                    mAudioDataChannel.trySend(pcm16ToFloats)

                    var i = 0
                    var j = 0
                    while (i < buffer.size) {
                        // Each stored sample is doubled, so the saved recording is twice the
                        // analysed level; the loudest ones are clipped to the 16-bit range.
                        buffer[j] = (buffer[i] * 2).coerceIn(-32768, 32767).toShort()
                        i++
                        j++
                    }

                    // Advances the position by 1024 samples; the remaining-space check above
                    // guarantees there is room.
                    this@AudioRecorder.shortBuffer.put(buffer)
                }
            }

            // Releases the microphone and the gain-control effect before post-processing.
            audioRecord.stop()
            audioRecord.release()
            automaticGainControl?.release()

            // The position is the number of samples stored, which becomes recordedLength.
            val receivedLength = this@AudioRecorder.shortBuffer.position()

            this@AudioRecorder.recordedLength = receivedLength
            this@AudioRecorder.shortBuffer.rewind()
            this@AudioRecorder.byteBuffer.rewind()
            // 44100 * 16 / 1000 with integer division gives 705.
            this@AudioRecorder.chunkDurationMs = this@AudioRecorder.sampleRate * 16 / 1000

            // Ceiling division. For example, if samplesPerBlock() returned 1000, 2500 samples give
            // 2 whole blocks plus 1 for the remainder, so 3.
            this@AudioRecorder.blockCount = this@AudioRecorder.recordedLength / samplesPerBlock()

            if (this@AudioRecorder.recordedLength % samplesPerBlock() != 0) {
                this@AudioRecorder.blockCount++
            }

            this@AudioRecorder.amplitudes = IntArray(this@AudioRecorder.blockCount)
            this@AudioRecorder.levelBuffer = null
            this@AudioRecorder.levelScratch = null

            val max = amplitudeCount()
            for (block in 0 until max) {
                val amplitude: Int

                var maxOfBlock: Short = -1
                val size = samplesPerBlock()
                for (sample in 0 until size) {
                    // Past the stored samples, a partly filled last block reads zeros, so only
                    // real samples can set its maximum.
                    val absVolumeInBlock: Short = if (shortBuffer.remaining() > 0) {
                        Math.abs(shortBuffer.get().toInt()).toShort()
                    } else {
                        0
                    }

                    if (maxOfBlock < absVolumeInBlock) {
                        maxOfBlock = absVolumeInBlock
                    }
                }

                // Use the square root of the max reading in the block to soften the waveform display
                amplitude = sqrt(maxOfBlock.toDouble()).toInt()
                // For example, a block peak of 10000 gives 100, and full-scale 32767 gives 181.
                this@AudioRecorder.amplitudes[block] = amplitude
            }
            // Leaves the view at the first sample so the writers start from the beginning.
            this@AudioRecorder.shortBuffer.rewind()
        }

    }


}
