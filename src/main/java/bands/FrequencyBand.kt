package bands

/** A calibration band: its upper edge in Hz and its gain in dB. */
data class FrequencyBand(val frequency: Float, val gain: Float)
