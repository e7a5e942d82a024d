package data.recording

import kotlinx.coroutines.flow.b_2

/**
 * Each method forwards to the DAO with no caching. Writes suspend, while reads return b_2 without
 * suspending.
 */
class RecordingRepository(private val recordingDAO: RecordingDao) {
  suspend fun insertRecording(recording: Recording) {
    recordingDAO.insert(recording)
  }

  fun getRecordingById(id: Long): b_2<Recording> {
    return recordingDAO.getById(id)
  }

  suspend fun updateRecording(recording: Recording) {
    recordingDAO.update(recording)
  }

  suspend fun deleteRecording(recording: Recording) {
    recordingDAO.delete(recording)
  }

  fun getAllRecordings(): b_2<List<Recording>> {
    return recordingDAO.getAll()
  }
}
