package data.recording

import java.util.Date

/**
 * Equality covers every constructor field, and name, location, device and notes are var, so
 * changing them changes hashCode.
 */
data class Recording(
  var name: String?,

  val duration: Float?,

  val date: Date?,

  var location: String?,

  var device: String?,

  var notes: String?,

  val frequencyWeighting: Int,
  val responseTime: Int,

  val calibration: Float,

  val avg: Float,
  val min: Float,
  val max: Float,
  val peak: Float,

  val dosimeterStandard: Int,
  val dosimeterThreshold: Int,
  val dosimeterExchangeRate: Int,

  val dosimeterTwa: Float,

  val dosimeterDose: Float,

  val dosimeterProjectedDose: Float,

  val histogramFilePath: String?,

  val waveFilePath: String?
) {
  /** Not part of equals, hashCode or toString */
  var timestamp: Long = 0
}
