/*
 * Renders a spectrum with OpenGL ES 2.0 on its own GL thread. updateData hands three parallel
 * arrays to the renderer and requests a frame. Frames are drawn only on request. onSurfaceCreated
 * compiles and links the shader program and caches its attribute and uniform handles. onDrawFrame
 * then draws the filled area, the level line and optionally the peak line, each with one colour
 * uniform.
 */
package app.spectrum

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import com.solvevia.base.utilities.RawResourceReader
import com.solvevia.decibel.R
import settings.ShaderCompiler
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * The spectrum in OpenGL ES 2: the area under the levels, their line and the held peaks, from x and
 * y given from -1 to 1.
 */
class FftSurfaceView(context: Context) : GLSurfaceView(context) {

    /** Draws the latest data; colours and peaks apply from the next frame. */
    inner class FftRenderer : Renderer {
        /**
         * Colours and flags are volatile because they are set from the UI thread but read on the
         * GL thread.
         */
        @Volatile var barColor = 0
        @Volatile var lineColor = 0
        @Volatile var peakColor = 0
        @Volatile var showPeaks = true
        /**
         * The three arrays are kept by reference in one Triple, so a single volatile write swaps
         * all three together for the next frame.
         */
        @Volatile private var data: Triple<FloatArray, FloatArray, FloatArray>? = null
        private var program = 0
        private var positionHandle = 0
        private var colorHandle = 0

        fun setData(positions: FloatArray, values: FloatArray, peaks: FloatArray) {
            data = Triple(positions, values, peaks)
        }

        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
            val shaders = ShaderCompiler.instance
            program = shaders.linkProgram(
                shaders.compileShader(GLES20.GL_VERTEX_SHADER, RawResourceReader.readRawResource(context, R.raw.spectrum_vertex)),
                shaders.compileShader(GLES20.GL_FRAGMENT_SHADER, RawResourceReader.readRawResource(context, R.raw.spectrum_fragment)),
                arrayOf("a_Position"))
            positionHandle = GLES20.glGetAttribLocation(program, "a_Position")
            colorHandle = GLES20.glGetUniformLocation(program, "u_Color")
        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) = GLES20.glViewport(0, 0, width, height)

        private fun draw(mode: Int, vertices: FloatArray, color: Int) {
            // glVertexAttribPointer needs a direct buffer in native byte order, with 4 bytes per
            // float. position(0) rewinds it after the put.
            val buffer: FloatBuffer = ByteBuffer.allocateDirect(vertices.size * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(vertices).apply { position(0) }
            // Splits the packed ARGB int into 0 to 1 channels, so the colour's alpha controls the
            // blending set up in onDrawFrame.
            GLES20.glUniform4f(colorHandle, Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f)
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, buffer)
            // Each vertex is two floats, x and y, so the vertex count is half the array length.
            GLES20.glDrawArrays(mode, 0, vertices.size / 2)
        }

        override fun onDrawFrame(gl: GL10?) {
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            // Until setData has run, each frame is just a transparent clear.
            val (positions, values, peaks) = data ?: return
            GLES20.glUseProgram(program)
            GLES20.glEnableVertexAttribArray(positionHandle)
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            // Uses the shortest array, so arrays of different lengths never index past the end of
            // one.
            val n = minOf(positions.size, values.size, peaks.size)
            // Each point yields two vertices, (x, -1) and (x, value), so the strip zigzags between
            // the bottom edge and the curve and fills the area beneath it. Example: n = 3 gives 12
            // floats, 6 vertices and 4 triangles.
            draw(GLES20.GL_TRIANGLE_STRIP, FloatArray(n * 4) { i ->
                val k = i / 4
                when (i % 4) { 0, 2 -> positions[k]; 1 -> -1f; else -> values[k] }
            }, barColor)
            // Interleaves x and the level to form one vertex per point.
            draw(GLES20.GL_LINE_STRIP, FloatArray(n * 2) { if (it % 2 == 0) positions[it / 2] else values[it / 2] }, lineColor)
            if (showPeaks) {
                // Same layout as the level line, but the y values come from the peaks array.
                draw(GLES20.GL_LINE_STRIP, FloatArray(n * 2) { if (it % 2 == 0) positions[it / 2] else peaks[it / 2] }, peakColor)
            }
        }
    }

    val fftRenderer = FftRenderer()

    init {
        // The context version and config chooser must be set before setRenderer, or GLSurfaceView
        // rejects them.
        setEGLContextClientVersion(2)
        setEGLConfigChooser(8, 8, 8, 8, 0, 0)
        // A translucent surface, combined with the transparent clear colour, lets the views
        // beneath show through where nothing is drawn.
        holder.setFormat(PixelFormat.TRANSLUCENT)
        setZOrderOnTop(false)
        setRenderer(fftRenderer)
        // Set after setRenderer, as GLSurfaceView requires. From here on, a frame is drawn only
        // when requestRender is called, as updateData does.
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    fun updateData(positions: FloatArray, values: FloatArray, peaks: FloatArray) {
        fftRenderer.setData(positions, values, peaks)
        requestRender()
    }
}
