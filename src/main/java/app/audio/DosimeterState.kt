/*
 * Acts as a noise dosimeter for every pairing of exposure criterion and exchange rate at once. The
 * constructor precomputes nine level bands per pairing. Each recordSample call adds time to a
 * band, accumulates dose, derives projected dose and TWA, and pushes a snapshot into the channel.
 * The public properties read only the pairing named by the current threshold and exchangeRate, so
 * changing the standard switches the reported results without replaying history.
 */
package app.audio

import kotlinx.coroutines.channels.Channel
import kotlin.math.log10
import kotlin.math.pow
import settings.ExchangeRate
import settings.ExposureCriterion
import settings.ExposureStandard

class DosimeterState(private val dosimeterResultsChannel: Channel<DosimeterResults>) {

    var standard: ExposureStandard = ExposureStandard.NIOSH
        @Synchronized set(value) {
            field = value
            // NIOSH and OSHA also set their matching criterion and exchange rate; any other
            // standard leaves both unchanged.
            when (value) {
                ExposureStandard.NIOSH -> {
                    threshold = ExposureCriterion.dB85
                    exchangeRate = ExchangeRate.dB3
                }
                ExposureStandard.OSHA -> {
                    threshold = ExposureCriterion.dB90
                    exchangeRate = ExchangeRate.dB5
                }
                else -> {
                }
            }
        }
    var exchangeRate: ExchangeRate = ExchangeRate.dB3
    /**
     * The setter call in init runs after these initializers, so the starting threshold becomes
     * dB85.
     */
    var threshold: ExposureCriterion = ExposureCriterion.dB80

    /**
     * Holds each rate divided by log10(2), about 9.97 for 3 dB, which turns a dose ratio into
     * decibels for TWA.
     */
    private val exchangeRateFactors: HashMap<ExchangeRate, Float> = HashMap()
    /**
     * These maps are keyed by (criterion, rate); the array maps hold numLevels entries, with index
     * 0 the loudest band.
     */
    private val levelThresholdsByKey: HashMap<Pair<ExposureCriterion, ExchangeRate>, FloatArray> = HashMap()
    private val allowedDurationsByKey: HashMap<Pair<ExposureCriterion, ExchangeRate>, FloatArray> = HashMap()
    private val accumulatedTimes: HashMap<Pair<ExposureCriterion, ExchangeRate>, FloatArray> = HashMap()
    private val exposedRangeIndexes: HashMap<Pair<ExposureCriterion, ExchangeRate>, Int> = HashMap()
    private val doseByKey: HashMap<Pair<ExposureCriterion, ExchangeRate>, Float> = HashMap()
    private val projectedDoses: HashMap<Pair<ExposureCriterion, ExchangeRate>, Float> = HashMap()
    private val twaValues: HashMap<Pair<ExposureCriterion, ExchangeRate>, Float> = HashMap()

    private var elapsedSeconds: Float = 0f

    init {
        standard = ExposureStandard.NIOSH
        for (rate in ExchangeRate.values()) {
            exchangeRateFactors[rate] = rate.decibels / log10(2.0).toFloat()
        }
        for (criterion in ExposureCriterion.values()) {
            for (rate in ExchangeRate.values()) {
                val key = Pair(criterion, rate)
                levelThresholdsByKey[key] = FloatArray(numLevels)
                allowedDurationsByKey[key] = FloatArray(numLevels)
                accumulatedTimes[key] = FloatArray(numLevels)
                exposedRangeIndexes[key] = -1
                for (i in 0 until numLevels) {
                    // Index 0 is eight exchange-rate steps above the criterion and index 8 is the
                    // criterion itself; 85 dB at 3 dB gives 109 down to 85.
                    levelThresholdsByKey[key]!![i] = criterion.decibels + (numLevels - 1 - i) * rate.decibels
                    // Allowed time halves per step up: index 8 gets 28800 s and index 0 gets
                    // 28800/256 = 112.5 s.
                    allowedDurationsByKey[key]!![i] = (2.0.pow((i - numLevels + 1).toDouble()) * allowedDurationSec).toFloat()
                }
            }
        }
    }

    /**
     * Zeroes elapsed time, dose, projected dose, TWA and band times for every pairing; exposed
     * range indexes keep their values until the next sample.
     */
    fun reset() {
        elapsedSeconds = 0f
        for (criterion in ExposureCriterion.values()) {
            for (rate in ExchangeRate.values()) {
                val key = Pair(criterion, rate)
                doseByKey[key] = 0f
                projectedDoses[key] = 0f
                twaValues[key] = 0f
                for (i in 0 until numLevels) {
                    accumulatedTimes[key]!![i] = 0f
                }
            }
        }
    }

    fun recordSample(decibels: Float, durationSec: Float) {
        elapsedSeconds += durationSec
        val durationHours = durationSec / 3600
        for (criterion in ExposureCriterion.values()) {
            for (rate in ExchangeRate.values()) {
                val key = Pair(criterion, rate)
                // The scan runs from the loudest band down, and the first threshold met takes the
                // sample's time; a level below the criterion leaves -1.
                exposedRangeIndexes[key] = -1
                var level = 0
                while (level < numLevels) {
                    if (decibels >= levelThresholdsByKey[key]!![level]) {
                        accumulatedTimes[key]!![level] += durationSec
                        exposedRangeIndexes[key] = level
                        break
                    }
                    level++
                }
                // The entry is missing until reset has run, so in that case the dose starts at
                // zero.
                var dose = doseByKey[key] ?: 0f
                // No dose accrues below the criterion. For example, 88 dB against 85 dB at a 3 dB
                // rate allows 4 h, so one hour adds 25%.
                if (decibels >= criterion.decibels) {
                    // permitted hours halve with every exchange-rate step above the criterion
                    dose += (durationHours / (8.0 /
                            2.0.pow((decibels - criterion.decibels).toDouble() / rate.decibels)).toFloat()) * 100
                    doseByKey[key] = dose
                }
                // Scales the dose so far to an 8 h day, so 25% after 1 h projects to 200%.
                projectedDoses[key] = (allowedDurationSec / elapsedSeconds) * dose
                val twaFactor = exchangeRateFactors[rate]!!
                // A dose of 200% at 3 dB and 85 dB gives 9.97 × 0.301 + 85 ≈ 88 dB. A zero dose
                // makes log10 return negative infinity, which the floor turns into 0.
                twaValues[key] = (twaFactor * log10(dose / 100f) + criterion.decibels).coerceAtLeast(0f)
            }
        }
        // The snapshot reads the getters, so it carries only the selected pairing. trySend never
        // suspends, so a snapshot the channel cannot take is dropped.
        dosimeterResultsChannel.trySend(DosimeterResults(exposedRangeIndex, elapsedSeconds, dose, projectedDose, twa))
    }

    val exposedRangeIndex: Int
        get() = exposedRangeIndexes[Pair(threshold, exchangeRate)] ?: -1

    val exposureDurations: FloatArray
        get() = accumulatedTimes[Pair(threshold, exchangeRate)]!!

    val levelThresholds: FloatArray
        get() = levelThresholdsByKey[Pair(threshold, exchangeRate)]!!

    val allowedDurations: FloatArray
        get() = allowedDurationsByKey[Pair(threshold, exchangeRate)]!!

    val dose: Float
        get() = doseByKey[Pair(threshold, exchangeRate)] ?: 0f

    val projectedDose: Float
        get() = projectedDoses[Pair(threshold, exchangeRate)] ?: 0f

    val twa: Float
        get() = twaValues[Pair(threshold, exchangeRate)] ?: 0f

    companion object {
        private const val allowedDurationSec = 8 * 3600f
        private const val numLevels = 9
    }
}
