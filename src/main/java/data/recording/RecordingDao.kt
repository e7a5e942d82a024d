/*
 * Declares the recordings table's operations: suspend writes that Room runs off the caller's
 * thread, and reads as Flows that query again whenever the table changes.
 */
package data.recording

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Access to the `recordings` table; RecordingDao_Impl is its implementation.
 */
@Dao
interface RecordingDao {
  @Insert
  suspend fun insert(recording: Recording)

  @Update
  suspend fun update(recording: Recording)

  @Delete
  suspend fun delete(recording: Recording)

  @Query("SELECT * FROM recordings WHERE recordingId = :id")
  fun getById(id: Long): Flow<Recording>

  @Query("SELECT * FROM recordings")
  fun getAll(): Flow<List<Recording>>
}
