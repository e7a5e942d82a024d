/*
 * Holds one saved measurement as a Room row in the recordings table: names and notes, weighting
 * and response settings, calibration, level statistics, dosimeter results and paths to histogram
 * and wave files. The generated key sits in the class body as timestamp, stored under column
 * recordingId, so copy() gives it the default 0 again.
 */
package data.recording

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * Room fills the key in on insert when timestamp is still 0.
 */
@Entity(tableName = "recordings")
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
  /** Not part of equals, hashCode or toString; the row key */
  @PrimaryKey(autoGenerate = true)
  @ColumnInfo(name = "recordingId")
  var timestamp: Long = 0
}
