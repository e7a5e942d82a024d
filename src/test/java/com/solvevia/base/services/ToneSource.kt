/*
 * Fills each AudioRecord read with 16-bit little-endian PCM of a sine at 44.1 kHz, then sleeps for
 * as long as that audio lasts. The sample count n is kept across reads so the phase runs on.
 */
package com.solvevia.base.services

import org.robolectric.shadows.ShadowAudioRecord
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

/** A microphone that hears a sine tone (amplitude 0..1 of full scale), paced like a real one. */
class ToneSource(private val hz: Double, private val amplitude: Double) : ShadowAudioRecord.AudioRecordSource {
    private var n = 0L

    override fun readInDirectBuffer(buffer: ByteBuffer, sizeInBytes: Int, isBlocking: Boolean): Int {
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until sizeInBytes / 2) {
            buffer.putShort(i * 2, (amplitude * 32767 * sin(2 * PI * hz * n++ / 44100)).toInt().toShort())
        }
        // For example, 4096 bytes are 2048 samples, giving a 46 ms sleep.
        Thread.sleep(sizeInBytes / 2 * 1000L / 44100)
        return sizeInBytes
    }
}
