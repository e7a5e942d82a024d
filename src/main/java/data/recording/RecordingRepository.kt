package data.recording

import kotlinx.coroutines.flow.Flow

/**
 * Each method forwards to the DAO with no caching. Writes suspend, while reads return a Flow without
 * suspending.
 */
class RecordingRepository(private val recordingDAO: RecordingDao) {
  suspend fun insertRecording(recording: Recording) {
    recordingDAO.insert(recording)
  }

  fun getRecordingById(id: Long): Flow<Recording> {
    return recordingDAO.getById(id)
  }

  suspend fun updateRecording(recording: Recording) {
    recordingDAO.update(recording)
  }

  suspend fun deleteRecording(recording: Recording) {
    recordingDAO.delete(recording)
  }

  fun getAllRecordings(): Flow<List<Recording>> {
    return recordingDAO.getAll()
  }
}
