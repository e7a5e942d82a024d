/*
 * Converts between list positions and selection keys, using each recording's timestamp as its key;
 * getPosition returns -1 for an unknown key.
 */
package app.recordings

import androidx.recyclerview.selection.ItemKeyProvider

class RecordingKeyProvider(private val adapter: RecordingsAdapter) :
        ItemKeyProvider<Long>(ItemKeyProvider.SCOPE_CACHED) {

    override fun getKey(position: Int): Long = adapter.currentList[position].timestamp

    override fun getPosition(key: Long): Int = adapter.currentList.indexOfFirst {
        it.timestamp == key
    }

}
