package app.audio

import bands.FrequencyBand
import kotlinx.coroutines.channels.Channel
import org.jtransforms.fft.FloatFFT_1D
import settings.FftSize
import settings.TimeWeighting
import settings.WeightingCurve
import settings.WindowFunction
import weighting.WeightingTableA
import weighting.WeightingTableB
import weighting.WeightingTableC
import weighting.WeightingTableD
import kotlin.math.log10
import kotlin.math.min
import kotlin.math.pow

/**
 * Turns pushed float samples into FFT frames. Each frame is sent to fftFrameChannel, and once per
 * response period a level summary is sent to responseTimeChannel.
 */
class SpectrumAnalyzer(private val fftFrameChannel: Channel<FFTFrameResults>,
                       private val responseTimeChannel: Channel<ResponseTimeResults>) {
    // decay of the held maximum in dB per second
    private val maxHoldDecayPerSecond = 1.0f

    // the size of the FFT
    private val fftSize = FftSize.S8192.size

    // number of bins to display in the frequency chart
    private val usableBins = (fftSize / 2) - 1

    private val historySize = 256

    // array of floats holding sound card sample data
    private var sampleBuffer = FloatArray(fftSize)

    // helper object to perform the 'heavy math'
    private var fftProcessor = FloatFFT_1D(fftSize.toLong())

    // number of frequency bins in use
    private var binCount = (FftSize.S1024.size / 2) - 1

    // frequency of each fft bin
    private var binFrequencies = FloatArray(usableBins)

    // level in dB of each fft bin
    private var binLevels = FloatArray(usableBins)

    // decaying maximum level of each bin
    private var maxHold = FloatArray(usableBins) { -100.0f }

    // total level in dB of each frame in the current response period
    private var levelHistory = FloatArray(historySize)
    private var startTime = 0L
    private var peakDb = 0f // peak value in dB
    private var minDb = 1000f // min value in dB
    private var averageDb = 0f // average of the samples taken during the last response period
    private var powerSum = 0f
    private var averageCount = 0 // used to track the number of samples taken into account for the running average
    private var smoothedDb = 0f // running average in dB since the last reset
    private var maxSpectrum = 0f // highest frame level in dB
    private var elapsedSeconds = 0f // amount of time that has passed since the last reset
    private var lastFrameTime = 0L
    private var lastResponseTime = 0L
    private var periodSeconds = 0f // audio processed in the current response period
    private val responseHistory: ArrayList<ResponseTimeReading> = ArrayList(0)
    private var frameCount = 0 // number of frames that have been programmed into the currently constructing averageDb
    private var weightingType = WeightingCurve.TypeA // the kind of frequency correction we're using
    private var bufferIndex = 0 // index to the next free position in sampleBuffer
    private var gainOffset = 0f // value in dB to adjust the display
    private var extraGain = 0f // additional user-input value in dB to adjust the display
    private var responseSpeed = TimeWeighting.Fast // time weighting of a reading
    private var decayDisabled = false

    // number of incoming sample blocks still to be skipped
    private var skipCountdown = 0
    private val initialSkipFrames: Int = 0

    private var fftSizeOption = FftSize.S2048
    private var sampleRate = 44100
    private var windowType = WindowFunction.Hanning
    private var referenceDb = 82f
    private var frequencyBands: List<FrequencyBand> = emptyList()
    private val bandGainCache: HashMap<Float, Float> = HashMap()

    init {
        // Replaces the S8192-sized arrays and FFT set up above with S2048 ones.
        setFftSize(FftSize.S2048)
        reset()
    }

    private fun findPeak(
        frequencies: FloatArray,
        levels: FloatArray,
        sampleRateHz: Int,
        fftLength: Int
    ): Pair<Float, Float> {
        // simple peak-finding algorithm
        var peakBin = 1
        // Starts from index 1, so index 0 wins only if it is strictly larger.
        for (i in frequencies.indices) {
            if (levels[peakBin] < levels[i]) {
                peakBin = i
            }
        }

        var peakOffset = 0.0f
        // Interpolation needs both neighbours, so a peak at either end keeps offset 0.
        if (peakBin > 0 && peakBin < frequencies.size - 1) {
            // do quadratic interpolation to estimate the fractional peak position
            peakOffset =
                (levels[peakBin + 1] - levels[peakBin - 1]) / (4 * levels[peakBin] - 2 * levels[peakBin - 1] - 2 * levels[peakBin + 1])
        }

        val floatBinNumber = peakBin + peakOffset

        // calculate the frequency, fixing up the known factor of one bin
        val frequencyEstimate = (1 + floatBinNumber) * sampleRateHz / fftLength

        return Pair(floatBinNumber, frequencyEstimate)
    }

    private fun applyWindow(samples: FloatArray): FloatArray {
        return when (this.windowType) {
            WindowFunction.Hanning -> WindowFunctions.hann(samples)
            WindowFunction.Hamming -> WindowFunctions.hamming(samples)
            WindowFunction.Blackman -> WindowFunctions.blackman(samples)
        }
    }

    private fun processFrame() {
        // apply the window function
        sampleBuffer = applyWindow(sampleBuffer)

        // remove DC
        val mean = sampleBuffer.average().toFloat()
        for (i in sampleBuffer.indices) {
            sampleBuffer[i] = sampleBuffer[i] - mean
        }

        // fill the full-size fft buffer with the data we have received
        val complexData = FloatArray(fftSizeOption.size * 2)
        System.arraycopy(sampleBuffer, 0, complexData, 0, fftSizeOption.size)

        // perform the actual fft on the contents of complexData
        fftProcessor.realForwardFull(complexData)

        // perform the conversion from complex numbers to real number log magnitudes
        var totalPower = 0.0
        val timeDeltaSeconds =
            min((System.currentTimeMillis() - lastFrameTime).toFloat() / 1000, responseSpeed.timeConstant)
        for (n in 1 until binCount) {
            val i = n * 2
            val re = complexData[i]
            val im = complexData[i + 1]
            val magnitude = re * re + im * im
            // For example, bin 1 at 44,100 Hz and size 2048 is about 21.5 Hz.
            val frequency = n * 1f * sampleRate / fftSizeOption.size

            // Power relative to full scale (4 * |X|² / N²), then reference level, offsets, user
            // gain and the weighting for bin n are added in dB.
            var magDb = 10 * log10(4 * magnitude / (fftSizeOption.size * fftSizeOption.size)) + referenceDb + gainOffset + extraGain + weightingAt(n)

            // apply the gain of the band this frequency falls in
            val bandGain = bandGainCache[frequency]
            if (bandGain != null) {
                magDb += bandGain
            } else if (!frequencyBands.isEmpty()) {
                // first time initialization of a particular freq's associated band
                for (band in frequencyBands.indices) {
                    // Bands are read as ascending upper edges: band i covers [previous frequency,
                    // its own frequency), and the first band starts at 0 Hz. A frequency at or
                    // above the last edge gets no cache entry and is scanned again every frame.
                    val prevBand: FrequencyBand =
                        if (band == 0) FrequencyBand(0f, frequencyBands[band].gain) else frequencyBands[band - 1]
                    val currBand = frequencyBands[band]
                    if (frequency >= prevBand.frequency && frequency < currBand.frequency) {
                        bandGainCache[frequency] = currBand.gain
                        magDb += currBand.gain
                    }
                }
            }

            binLevels[n - 1] = magDb
            binFrequencies[n - 1] = frequency

            totalPower += 10f.pow(magDb / 10)

            // decay the held maximum and raise it to the current level
            if (!decayDisabled) {
                maxHold[n - 1] = maxHold[n - 1] - (maxHoldDecayPerSecond * timeDeltaSeconds)
            }
            if (maxHold[n - 1] < magDb) {
                maxHold[n - 1] = magDb
            }
        }

        // store the logarithmic magnitude of our frame in the history array
        levelHistory[frameCount] = 10 * log10(totalPower).toFloat()

        // we have succeeded in processing a frame worth of data
        emitFrame()

        // A response period ends with the first whole frame that completes its time constant,
        // and counts the audio it processed, so a pause adds no time.
        periodSeconds += fftSizeOption.size.toFloat() / sampleRate
        if (periodSeconds >= responseSpeed.timeConstant) {
            // we have a response time to process
            emitResponse()
            elapsedSeconds += periodSeconds
            periodSeconds = 0f
        }
    }

    private fun weightingAt(i: Int): Float {
        // i is an FFT bin number. Each size option has its own table, and every size not listed
        // uses sizeDefault.
        if (i < 0 || i >= fftSizeOption.size) {
            return 0f
        }

        return when (this.weightingType) {
            WeightingCurve.TypeA -> {
                when (this.fftSizeOption) {
                    FftSize.S1024 -> WeightingTableA.size1024()[i]
                    FftSize.S2048 -> WeightingTableA.size2048()[i]
                    FftSize.S4096 -> WeightingTableA.size4096()[i]
                    else -> WeightingTableA.sizeDefault()[i]
                }
            }
            WeightingCurve.TypeB -> {
                when (this.fftSizeOption) {
                    FftSize.S1024 -> WeightingTableB.size1024()[i]
                    FftSize.S2048 -> WeightingTableB.size2048()[i]
                    FftSize.S4096 -> WeightingTableB.size4096()[i]
                    else -> WeightingTableB.sizeDefault()[i]
                }
            }
            WeightingCurve.TypeC -> {
                when (this.fftSizeOption) {
                    FftSize.S1024 -> WeightingTableC.size1024()[i]
                    FftSize.S2048 -> WeightingTableC.size2048()[i]
                    FftSize.S4096 -> WeightingTableC.size4096()[i]
                    else -> WeightingTableC.sizeDefault()[i]
                }
            }
            WeightingCurve.Type468 -> {
                when (this.fftSizeOption) {
                    FftSize.S1024 -> WeightingTableD.size1024()[i]
                    FftSize.S2048 -> WeightingTableD.size2048()[i]
                    FftSize.S4096 -> WeightingTableD.size4096()[i]
                    else -> WeightingTableD.sizeDefault()[i]
                }
            }
            else -> 0.0f
        }
    }

    private fun emitFrame() {
        if (levelHistory[this.frameCount] > maxSpectrum) {
            maxSpectrum = levelHistory[this.frameCount]
        }

        val (peakBin, peakHz) = findPeak(
            binFrequencies,
            binLevels,
            sampleRate,
            fftSizeOption.size
        )

        val fftData = FFTFrameResults(binFrequencies, binLevels, maxHold, peakBin, peakHz)

        fftFrameChannel.trySend(fftData)

        frameCount++

        lastFrameTime = System.currentTimeMillis()
    }

    private fun emitResponse() {
        // compute the running summary
        var total = 0.0f
        for (i in 0 until this.frameCount) {
            // Averages in power, not dB. For example, frames at 60 and 70 dB average to 10 *
            // log10((10^6 + 10^7) / 2) ≈ 67.4 dB.
            total += 10f.pow(levelHistory[i] / 10)
        }
        // frameCount is at least 1 here, because emitFrame ran just before.
        averageDb = 10 * log10(total / this.frameCount)
        powerSum += 10f.pow(averageDb / 10)
        averageCount++
        smoothedDb = 10 * log10(powerSum / averageCount)
        // Only positive averages update the minimum and the peak.
        if (averageDb > 0 && averageDb < minDb) {
            minDb = averageDb
        }
        if (averageDb > 0 && averageDb > peakDb) {
            peakDb = averageDb
        }

        frameCount = 0

        lastResponseTime = System.currentTimeMillis()

        val responseData = ResponseTimeResults(periodSeconds, averageDb, minDb, peakDb, smoothedDb, maxSpectrum)

        responseTimeChannel.trySend(responseData)

        // save our averages in history
        responseHistory.add(ResponseTimeReading(periodSeconds, averageDb))
    }

    /**
     * resets the frequency and integration summary histories
     */
    @Synchronized
    fun reset() {
        bufferIndex = 0
        frameCount = 0
        peakDb = -1.0f
        minDb = 1000.0f
        averageDb = 0.0f
        smoothedDb = 0.0f
        powerSum = 0.0f
        averageCount = 0
        maxSpectrum = 0f
        lastFrameTime = System.currentTimeMillis()
        lastResponseTime = 0
        skipCountdown = initialSkipFrames
        responseHistory.clear()
        startTime = (System.currentTimeMillis())
        elapsedSeconds = 0.0f
        periodSeconds = 0f
        lastResponseTime = System.currentTimeMillis()
    }

    fun resetPeaks() {
        peakDb = -1.0f
        minDb = 1000.0f
        maxSpectrum = -1f
        maxHold = FloatArray(binCount) { 0.0f }
    }

    private fun appendSamples(samples: FloatArray) {
        // skip blocks while the countdown runs
        if (skipCountdown > 0) {
            skipCountdown--
            return
        }
        var amountToCopy: Int
        var positionToCopyTo = 0
        var amountLeft = samples.size
        while (amountLeft > 0) {
            // Frames do not overlap: with 1024-sample blocks and size 2048, every second block
            // completes a frame.
            amountToCopy = fftSizeOption.size - bufferIndex
            if (amountLeft <= amountToCopy) {
                amountToCopy = amountLeft
            }
            amountLeft -= amountToCopy
            for (x in 0 until amountToCopy) {
                sampleBuffer[bufferIndex + x] = samples[positionToCopyTo + x]
            }
            positionToCopyTo += amountToCopy
            bufferIndex += amountToCopy
            if (bufferIndex >= fftSizeOption.size) {
                processFrame()
                bufferIndex = 0
            }
        }
    }

    /**
     * Shares the lock with setFftSize, so the buffers cannot be swapped while a frame is being
     * filled or processed.
     */
    @Synchronized
    fun pushSamples(samples: FloatArray) {
        appendSamples(samples)
    }

    @Synchronized
    fun setFrequencyBands(frequencyBands: List<FrequencyBand>) {
        this.frequencyBands = frequencyBands
        // Cached gains belong to the old bands, so they are dropped.
        bandGainCache.clear()
    }

    /**
     * Sets the fft size and reallocates the buffers that depend on it.
     *
     * @param fftSize
     */
    @Synchronized
    fun setFftSize(fftSize: FftSize) {
        fftSizeOption = fftSize
        binCount = (fftSizeOption.size / 2) - 1
        binFrequencies = FloatArray(binCount) { 0.0f }
        binLevels = FloatArray(binCount) { 0.0f }
        maxHold = FloatArray(binCount) { -100.0f }

        // Every buffer is reallocated at the new size and any partly filled frame is discarded.
        levelHistory = FloatArray(historySize) { 0.0f }
        sampleBuffer = FloatArray(fftSizeOption.size) { 0.0f }
        bufferIndex = 0
        fftProcessor = FloatFFT_1D(fftSizeOption.size.toLong())
    }

    fun setWindowType(value: WindowFunction) {
        this.windowType = value
    }

    fun setWeightingType(value: WeightingCurve) {
        this.weightingType = value
    }

    fun setDecayDisabled(value: Boolean) {
        this.decayDisabled = value
    }

    fun setResponseSpeed(value: TimeWeighting) {
        this.responseSpeed = value
    }

    fun setReferenceDb(value: Float) {
        this.referenceDb = value
    }

    fun setExtraGain(value: Float) {
        this.extraGain = value
    }

    fun setGainOffset(value: Float) {
        this.gainOffset = value
    }

    fun hasEnoughElapsed(): Boolean {
        return elapsedSeconds >= 0.1f
    }

    fun getElapsedSeconds(): Float {
        return elapsedSeconds
    }

    fun getSmoothedDb(): Float {
        return smoothedDb
    }

    fun getPeakDb(): Float {
        return peakDb
    }

    fun getMinDb(): Float {
        return minDb
    }

    fun getMaxSpectrum(): Float {
        return maxSpectrum
    }

    fun getWeightingType(): WeightingCurve {
        return weightingType
    }

    fun getResponseHistory(): ArrayList<ResponseTimeReading>{
        return responseHistory
    }

    fun getResponseSpeed(): TimeWeighting {
        return responseSpeed
    }

    fun getGainOffset(): Float {
        return gainOffset
    }
}
