/*
 * Holds one frame of spectrum results. equals and hashCode are overridden so the three arrays
 * compare by content, because data-class defaults compare them by reference.
 */
package app.audio

data class FFTFrameResults(
        val freqBins: FloatArray,
        val freqDBs: FloatArray,
        val freqPeaks: FloatArray,
        val peakBin: Float,
        val peakHz: Float) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FFTFrameResults
        if (!freqBins.contentEquals(other.freqBins)) return false
        if (!freqDBs.contentEquals(other.freqDBs)) return false
        if (!freqPeaks.contentEquals(other.freqPeaks)) return false
        if (peakBin != other.peakBin) return false
        return peakHz == other.peakHz
    }

    override fun hashCode(): Int {
        // Chains the five hashes with multiplier 31, hashing the floats through their bit
        // patterns.
        return (((freqBins.contentHashCode() * 31 + freqDBs.contentHashCode()) * 31 + freqPeaks.contentHashCode()) * 31 +
                peakBin.toBits()) * 31 + peakHz.toBits()
    }
}
