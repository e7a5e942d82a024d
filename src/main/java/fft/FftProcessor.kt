package fft

import org.jtransforms.fft.FloatFFT_1D

/**
 * Forward FFT of n real samples: transform reads them from the first n slots of an array of 2n
 * and leaves n complex values there, real and imaginary parts interleaved.
 */
class FftProcessor(n: Int) {
    private val fft = FloatFFT_1D(n.toLong())

    fun transform(data: FloatArray) = fft.realForwardFull(data)
}
