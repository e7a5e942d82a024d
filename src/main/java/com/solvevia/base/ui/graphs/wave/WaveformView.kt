package com.solvevia.base.ui.graphs.wave

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PixelFormat
import android.os.Build
import android.util.AttributeSet
import android.view.SurfaceView
import androidx.core.content.ContextCompat
import java.util.LinkedList
import com.solvevia.decibel.R
import settings.resolveThemeAttribute

// ----------------------------------------------------------------------------
// WAVEFORM VIEW
// ----------------------------------------------------------------------------
class WaveformView : SurfaceView {

    /// Number of waveforms to keep.
    private val historySize: Int = 2

    /// Scalar used to adjust audio values.
    private val scale: Float = (0.1f)

    /// Array of audio "windows".
    private val audioData = LinkedList<FloatArray>()

    /// Color used to draw the waveform.
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = context.resolveThemeAttribute(R.attr.primaryColor)
        strokeWidth = 3f
    }

    /// Color used to fill the background of the waveform view. Settings this property triggers
    /// an immediate redraw.
    var bkgColor: Int = context.resolveThemeAttribute(R.attr.backgroundColor)
        set(value) {
            field = value
            redraw()
        }

    /**
     * Constructor used by XML layout.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    /**
     * Constructor used by XML layout.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
        attrs,
        defStyleAttr) {
        init()
    }

    /**
     * Adds an array of data to the waveform and triggers a redraw.
     *
     * @param [buffer]: An array of floating point audio samples.
     */
    fun pushBuffer(buffer: FloatArray) {
        // When history is full, the oldest array is dropped, and reused only if it has the buffer's
        // length.
        val output = if (audioData.size == historySize) {
            audioData.removeFirst().takeIf { it.size == buffer.size } ?: FloatArray(buffer.size)
        } else {
            FloatArray(buffer.size)
        }

        System.arraycopy(buffer, 0, output, 0, buffer.size)
        audioData.addLast(output)
        redraw()
    }

    /** Initialize waveform view. */
    private fun init() {
        // Places the surface above the window and makes it translucent so the view's own drawing
        // shows through.
        this.setZOrderOnTop(true)
        this.setZOrderMediaOverlay(true)
        this.holder.setFormat(PixelFormat.TRANSLUCENT)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.clipToOutline = true
            this.background = ContextCompat.getDrawable(this.context, R.drawable.rectangle_rounded)
        }

        // lockCanvas returns null before the surface exists; redraw then draws nothing.
        this.redraw()
    }

    /**
     * Immediately draws the audio waveform.
     */
    private fun redraw() {
        // Lock the canvas drawing buffer.
        holder.lockCanvas()?.also {
            drawWaveforms(it)

            // Unlock the canvas and post for rendering.
            holder.unlockCanvasAndPost(it)
        }
    }

    /**
     * Erases the previous waveform.
     */
    fun clearData() {
        audioData.clear()
        redraw()
    }

    /**
     *  Draws new audio waveform data to canvas buffer
     */
    private fun drawWaveforms(canvas: Canvas) {
        // Clear the drawing buffer.
        canvas.drawColor(bkgColor)

        val viewWidth = width.toFloat()
        val halfHeight = height.toFloat() / 2

        // With historySize 2, the oldest buffer draws at alpha 85 and the newest at 170.
        var alpha = 255 / (historySize + 1)

        // Render each old audio buffer first.
        for (samples in audioData) {
            // Older buffers are drawn fainter than newer ones.
            paint.alpha = alpha

            // Reset the X pixel to zero.
            var xPixel = 0
            // -1 marks that no previous pixel exists yet.
            var lastX = -1.0f
            var lastY = -1.0f

            while (xPixel < viewWidth) {
                // Convert from integer to float.
                val x = xPixel.toFloat()

                // Compute array index (floating point)
                var idx = (x / viewWidth * samples.size.toFloat())

                // Lookup the matching audio value.
                val v = samples[idx.toInt()]

                // Translate to display coordinates.
                var y = halfHeight + (v / scale * halfHeight)

                // The first pixel has no previous location to draw from.
                if (lastX != -1.0f) {
                    canvas.drawLine(lastX, lastY, x, y, paint)
                }

                lastX = x
                lastY = y
                xPixel += 1
            }

            alpha += 255 / (historySize + 1)
        }
    }
}
