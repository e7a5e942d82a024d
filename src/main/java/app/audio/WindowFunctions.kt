/*
 * Scales a copy of an audio frame by one of three cosine-sum tapers, leaving the input untouched;
 * each loop walks i from -m to m-1 and weights element m+i, largest at the centre where i is 0.
 */
package app.audio

import kotlin.math.cos

object WindowFunctions {

  fun hann(frame: FloatArray): FloatArray =
    frame.copyOf().apply {
      val m = size / 2
      // For size 8, m is 4 and a is pi/5, so the first sample gets 0.5 + 0.5cos(-4pi/5), about
      // 0.095 rather than zero.
      val a = Math.PI / (m + 1).toDouble()
      for (i in -m until m) {
        this[m + i] *= (0.5 + 0.5 * cos(a * i)).toFloat()
      }
    }

  fun hamming(frame: FloatArray): FloatArray =
    frame.copyOf().apply {
      val m = size / 2
      val a = Math.PI / m.toDouble()
      for (i in -m until m) {
        this[m + i] *= (0.54 + 0.46 * cos(a * i)).toFloat()
      }
    }

  fun blackman(frame: FloatArray): FloatArray =
    frame.copyOf().apply {
      val m = size / 2
      val a = Math.PI / m.toDouble()
      for (i in -m until m) {
        this[m + i] *= (0.42 + 0.5 * cos(a * i) + 0.08 * cos(2 * a * i)).toFloat()
      }
    }
}
