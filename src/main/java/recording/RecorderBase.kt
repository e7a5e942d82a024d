/*
 * Holds a mono or multi-channel 16-bit recording in byteBuffer, counted by recordedLength.
 * lastSamples copies out the trailing share of it. writeWav prefixes that copy with a 44-byte PCM
 * header. writeM4a pushes the copy through a MediaCodec AAC encoder into a MediaMuxer MPEG-4 file.
 * Both writers use sampleRate and channelCount as set beforehand, so these and the buffer must be
 * filled before saving.
 */
package recording

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer

/**
 * A take of 16-bit PCM kept in memory: the growing sample buffer, one amplitude per block of
 * samples, and writing the take (or its last part) as M4A (AAC) or WAV.
 */
open class RecorderBase {

    /** Told the share written so far; returning false stops the writing. */
    fun interface SaveCallback {
        fun reportProgress(fraction: Double): Boolean
    }

    var outputFile: File? = null
    var dataType: String = ""
    var fileFormat: Int = 0
    /**
     * Written into the WAV header and the encoder format; it also converts sample counts to
     * presentation times.
     */
    var sampleRate: Int = 44100
    var channelCount: Int = 1
    var byteBuffer: ByteBuffer = ByteBuffer.allocate(0)
    var shortBuffer: ShortBuffer = byteBuffer.asShortBuffer()

    /** Samples recorded. */
    var recordedLength: Int = 0
    var chunkDurationMs: Int = 0
    var blockCount: Int = 0
    var amplitudes: IntArray = IntArray(0)
    var levelBuffer: IntArray? = null
    var levelScratch: IntArray? = null

    fun samplesPerBlock(): Int = 1024

    fun amplitudeCount(): Int = blockCount

    /** The last share (0..1) of the recorded samples. */
    private fun lastSamples(percent: Float): ShortArray {
        // The share is clamped to 0..1, and the samples are read from the end backwards. For
        // example, with 44100 samples and percent 0.5, count is 22050 and the copy starts at
        // sample 22050. byteBuffer must hold at least recordedLength samples, or get throws. The
        // duplicate has its own position, so the shared buffer is left untouched.
        val count = (recordedLength * percent.coerceIn(0f, 1f)).toInt()
        val samples = ShortArray(count)
        val view = byteBuffer.duplicate().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        view.position(recordedLength - count)
        view.get(samples)
        return samples
    }

    fun writeWav(file: File, percent: Float, callback: SaveCallback?) {
        val samples = lastSamples(percent)
        // Builds the canonical 44-byte header. For one second of mono at 44100 Hz, the data is
        // 88200 bytes, the RIFF size is 88236, the byte rate is 88200 and the block align is 2.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(36 + samples.size * 2).put("WAVE".toByteArray())
        header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(channelCount.toShort())
        header.putInt(sampleRate).putInt(sampleRate * channelCount * 2).putShort((channelCount * 2).toShort())
        header.putShort(16).put("data".toByteArray()).putInt(samples.size * 2)
        val data = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        data.asShortBuffer().put(samples)
        // use closes the stream even when a write throws.
        FileOutputStream(file).use {
            it.write(header.array())
            it.write(data.array())
        }
        // Progress is reported only once, after everything is written, and its return value is
        // ignored, so a WAV save cannot be stopped part way.
        callback?.reportProgress(1.0)
    }

    fun writeM4a(file: File, percent: Float, callback: SaveCallback?) {
        val samples = lastSamples(percent)
        var codec: MediaCodec? = null
        var muxer: MediaMuxer? = null
        try {
            // This is an AAC-LC encoder at 64 kbit/s per channel, so stereo gets 128 kbit/s.
            val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount)
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000 * channelCount)
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            muxer = MediaMuxer(file.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            val info = MediaCodec.BufferInfo()
            var track = -1
            var fed = 0
            var inputDone = false
            while (true) {
                if (!inputDone) {
                    // Input and output are polled alternately with 10 ms timeouts, so the encoder
                    // is never left waiting on a full output side.
                    val index = codec.dequeueInputBuffer(10000)
                    if (index >= 0) {
                        val input = codec.getInputBuffer(index)!!
                        input.clear()
                        val count = minOf(input.remaining() / 2, samples.size - fed)
                        input.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples, fed, count)
                        // The presentation time comes from the samples fed so far. For example,
                        // 22050 samples at 44100 Hz give 500000 µs. An empty selection queues a
                        // zero-length end-of-stream buffer on the first pass.
                        val timeUs = fed * 1000000L / sampleRate
                        fed += count
                        inputDone = fed >= samples.size
                        codec.queueInputBuffer(index, 0, count * 2, timeUs,
                            if (inputDone) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
                        // coerceAtLeast(1) avoids dividing by zero for an empty selection. A false
                        // return leaves the loop at once: what was muxed so far is then finalized
                        // by stop, or the IOException below is thrown if no track was added yet.
                        if (callback != null && !callback.reportProgress(fed.toDouble() / samples.size.coerceAtLeast(1))) {
                            break
                        }
                    }
                }
                val out = codec.dequeueOutputBuffer(info, 10000)
                // The muxer can only start once the encoder has announced its output format, which
                // becomes the track. Samples are written only after this point.
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.outputFormat)
                    muxer.start()
                } else if (out >= 0) {
                    // Codec-config buffers are skipped because that data already travels in the
                    // format given to addTrack.
                    if (track >= 0 && info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                        muxer.writeSampleData(track, codec.getOutputBuffer(out)!!, info)
                    }
                    codec.releaseOutputBuffer(out, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            }
            if (track < 0) throw IOException("the encoder gave no audio")
            muxer.stop()
        } catch (e: IOException) {
            throw e
        } catch (e: Exception) {
            throw IOException(e)
        } finally {
            codec?.release()
            // runCatching keeps a failing muxer release from replacing the exception already in
            // flight.
            runCatching { muxer?.release() }
        }
    }
}
