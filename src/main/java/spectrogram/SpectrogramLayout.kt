/*
 * Turns each FFT frame into one 256-byte column and hands it from the caller's thread to the GL
 * thread through a concurrent queue. The renderer writes the queued columns into a 256×256
 * luminance texture used as a ring, then draws a full-screen quad. The quad is shifted by the
 * ring's write position, so the newest column ends at the right. clear and a recreated surface
 * both raise a flag that makes the next frame reallocate the texture empty.
 */
package spectrogram

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.widget.FrameLayout
import com.solvevia.base.utilities.RawResourceReader
import com.solvevia.decibel.R
import settings.ScaleType
import settings.ShaderCompiler
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentLinkedQueue
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.log10
import kotlin.math.pow

/**
 * The spectrogram: time runs left to right over the last [COLUMNS] FFT frames, frequency bottom to
 * top on a logarithmic or linear axis, and the level (-30 to 130 dB) in colour. Drawn in OpenGL ES 2
 * from a texture that takes one column per frame.
 */
class SpectrogramLayout(context: Context) : FrameLayout(context) {
    private var scaleType = ScaleType.Logarithm
    /**
     * This queue is the only data passed between threads: updateSpectrogram adds to it and
     * onDrawFrame drains it.
     */
    private val columns = ConcurrentLinkedQueue<ByteArray>()
    /**
     * Volatile because clear sets the flag on the caller's thread while onDrawFrame reads and
     * resets it on the GL thread.
     */
    @Volatile private var cleared = true
    /**
     * This is the ring slot the next column overwrites; it is touched only on the GL thread.
     */
    private var nextColumn = 0

    private val renderer = object : GLSurfaceView.Renderer {
        private var program = 0
        private var texture = 0

        // This runs again whenever the EGL context is recreated, so the program and texture are
        // rebuilt and the texture refilled from scratch.
        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
            val shaders = ShaderCompiler.instance
            program = shaders.linkProgram(
                shaders.compileShader(GLES20.GL_VERTEX_SHADER, RawResourceReader.readRawResource(context, R.raw.spectrogram_vertex)),
                shaders.compileShader(GLES20.GL_FRAGMENT_SHADER, RawResourceReader.readRawResource(context, R.raw.spectrogram_fragment)),
                arrayOf("a_Position", "a_TexCoord"))
            val ids = IntArray(1)
            GLES20.glGenTextures(1, ids, 0)
            texture = ids[0]
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            // REPEAT across columns lets the shifted texture coordinates wrap around the ring;
            // rows are clamped instead.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
            // Each uploaded column is one byte wide, and the default 4-byte row alignment would
            // misread it.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
            cleared = true
        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) = GLES20.glViewport(0, 0, width, height)

        override fun onDrawFrame(gl: GL10?) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
            if (cleared) {
                cleared = false
                nextColumn = 0
                // allocateDirect gives a zero-filled buffer, so every cell starts at the lowest
                // level.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, COLUMNS, ROWS, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.allocateDirect(COLUMNS * ROWS))
            }
            // All pending columns are uploaded in one frame. After 300 columns, for example,
            // nextColumn is 44 and slots 0..43 hold the newest columns.
            while (true) {
                val column = columns.poll() ?: break
                GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, nextColumn, 0, 1, ROWS,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(column))
                nextColumn = (nextColumn + 1) % COLUMNS
            }
            GLES20.glUseProgram(program)
            // Each vertex holds x, y, u, v, hence the 16-byte stride, with positions at float 0
            // and texture coordinates at float 2.
            val quad = floatArrayOf(-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f)
            val buffer = ByteBuffer.allocateDirect(quad.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(quad)
            buffer.position(0)
            GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 16, buffer)
            buffer.position(2)
            GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 16, buffer)
            GLES20.glEnableVertexAttribArray(0)
            GLES20.glEnableVertexAttribArray(1)
            // The oldest column is drawn at the left edge.
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_Offset"), nextColumn.toFloat() / COLUMNS)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        }
    }

    val spectrogramGLView = GLSurfaceView(context).apply {
        setEGLContextClientVersion(2)
        setRenderer(renderer)
        // Frames are drawn only when updateSpectrogram or clear calls requestRender.
        renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
    }

    init {
        addView(spectrogramGLView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * The new scale applies only to columns built afterwards; columns already drawn keep the old
     * frequency mapping.
     */
    fun setScaleType(scaleType: ScaleType) {
        this.scaleType = scaleType
    }

    /** Adds one frame: levels in dB at the given bin frequencies (ascending). */
    fun updateSpectrogram(freqBins: FloatArray, freqDBs: FloatArray) {
        if (freqBins.isEmpty()) return
        val column = ByteArray(ROWS)
        var bin = 0
        for (row in 0 until ROWS) {
            // On the logarithmic scale, row 0 is 20 Hz, row 255 is 22050 Hz and the midpoint is
            // about 664 Hz; the linear midpoint is 11025 Hz.
            val fraction = row / (ROWS - 1f)
            val hz = if (scaleType == ScaleType.Logarithm) 20f * 10f.pow(fraction * log10(22050f / 20f))
            else fraction * 22050f
            // Because hz rises with the row, the bin index only moves forward. This picks the
            // first bin at or above hz, or the last bin. freqDBs must be at least as long as
            // freqBins. Levels are scaled so -30 dB maps to 0 and 130 dB to 1, so 50 dB gives 0.5
            // and the byte 127.
            while (bin < freqBins.size - 1 && freqBins[bin] < hz) bin++
            val level = ((freqDBs[bin] + 30f) / 160f).coerceIn(0f, 1f)
            // Values above 127 wrap to negative bytes, but GL reads them as unsigned, so 255 stays
            // the brightest.
            column[row] = (level * 255).toInt().toByte()
        }
        columns.add(column)
        // Keeps at most a screen's worth of columns waiting while nothing is drawn.
        while (columns.size > COLUMNS) columns.poll()
        spectrogramGLView.requestRender()
    }

    /**
     * The texture itself is reset on the GL thread at the next frame, because GL calls must run
     * there.
     */
    fun clear() {
        columns.clear()
        cleared = true
        spectrogramGLView.requestRender()
    }

    companion object {
        const val COLUMNS = 256
        const val ROWS = 256
    }
}
