/*
 * Runs the app under Robolectric as a standalone program. main passes a WAV path through a system
 * property to a JUnit run of this class. The test installs WavSource as the microphone, launches
 * through Host, grants permission requests for eight seconds, then prints the visible texts and
 * saves a native-graphics rendering of the screen. WavSource parses the RIFF chunks itself and
 * keeps the file's pace by sleeping in each read. The exit code is 0 only when the run succeeded.
 */
package com.solvevia.decibel

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The start command's host: runs the app as a phone would for some seconds, the microphone
 * hearing a 16-bit PCM WAV file (or silence), allows every permission the app asks for, then
 * prints the texts on screen and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launcher {

    /** Plays the file's first channel in a loop at its own pace; silence without a file. */
    class WavSource(path: String?) : ShadowAudioRecord.AudioRecordSource {
        /**
         * Only the first channel's samples are kept. Without a file or a data chunk they are 1024
         * zeros.
         */
        private val samples: ShortArray
        private val rate: Int
        private var next = 0

        init {
            if (path.isNullOrEmpty()) {
                samples = ShortArray(1024)
                rate = 44100
            } else {
                val data = ByteBuffer.wrap(File(path).readBytes()).order(ByteOrder.LITTLE_ENDIAN)
                var channels = 1
                var sampleRate = 44100
                var pcm = ShortArray(0)
                // Chunks start after the 12-byte RIFF header. Each has a 4-byte id and a 4-byte
                // little-endian size.
                data.position(12)
                while (data.remaining() >= 8) {
                    val id = String(ByteArray(4).also { data.get(it) })
                    val size = data.int
                    val start = data.position()
                    if (id == "fmt ") {
                        // The first fmt field is skipped, and channels and sample rate follow it.
                        // Bits per sample is never read: every sample is taken as 16 bits.
                        data.short
                        channels = data.short.toInt()
                        sampleRate = data.int
                    } else if (id == "data") {
                        // Frames are counted from the bytes actually present. For a stereo chunk
                        // of 4000 bytes that is 4000 / 2 / 2 = 1000 frames, and frame i's
                        // first-channel sample sits at start + i * 4.
                        val frames = minOf(size, data.remaining()) / 2 / channels
                        pcm = ShortArray(frames) { data.getShort(start + it * 2 * channels) }
                    }
                    // Chunks are padded to an even length, so an odd size skips one byte more. The
                    // position is capped at the limit, so a truncated file ends the loop.
                    data.position(minOf(data.limit(), start + size + size % 2))
                }
                samples = if (pcm.isEmpty()) ShortArray(1024) else pcm
                rate = sampleRate
            }
        }

        /**
         * Writes sizeInBytes / 2 samples at absolute positions, so the buffer's position is left
         * unchanged. It wraps around the samples to loop.
         */
        override fun readInDirectBuffer(buffer: ByteBuffer, sizeInBytes: Int, isBlocking: Boolean): Int {
            for (i in 0 until sizeInBytes / 2) {
                buffer.putShort(i * 2, samples[next])
                next = (next + 1) % samples.size
            }
            // Sleeping for the length of the samples written keeps the real-time pace: 4096 bytes
            // at 44100 Hz is 2048 samples, or 46 ms in integer arithmetic.
            Thread.sleep(sizeInBytes / 2 * 1000L / rate)
            return sizeInBytes
        }
    }

    /**
     * Collects texts depth first. A view that is not VISIBLE drops its whole subtree.
     */
    private fun texts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    @Test
    fun run() {
        ShadowAudioRecord.setSource(WavSource(System.getProperty("launcher.wav")))
        val activity = Host.launch()
        val end = System.currentTimeMillis() + 8000
        // Holds the last request already answered, compared by identity, so each request is
        // granted once.
        var answered: Any? = null
        while (System.currentTimeMillis() < end) {
            // A user tapping Allow on each permission dialog.
            shadowOf(activity).lastRequestedPermission?.takeIf { it !== answered }?.let { request ->
                answered = request
                // The permissions are granted on the application before the result is delivered,
                // so any check the activity makes in the callback sees them granted.
                shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            }
            Host.idle()
            Thread.sleep(50)
        }
        val root = activity.window.decorView
        val lines = mutableListOf<String>()
        texts(root, lines)
        println("Texts on screen:")
        lines.forEach { println("  $it") }
        // The bitmap takes the decor view's laid-out size. Under NATIVE graphics mode the draw
        // yields real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to target/screen.png")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // With no argument the property is empty, and WavSource then plays silence.
            System.setProperty("launcher.wav", args.firstOrNull() ?: "")
            val result = JUnitCore.runClasses(Launcher::class.java)
            result.failures.forEach { println(it.trace) }
            // Any failure's trace is printed above, and the exit code is 0 on success, 1
            // otherwise.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
