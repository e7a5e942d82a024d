/*
 * Maps a touch event to the selection details of the recordings row under it; returns null when no
 * row lies under the touch point.
 */
package app.recordings

import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView

class RecordingDetailsLookup(private val recyclerView: RecyclerView) : ItemDetailsLookup<Long>() {

    override fun getItemDetails(event: MotionEvent): ItemDetails<Long>? {
        return recyclerView.findChildViewUnder(event.x, event.y)
            ?.let { recyclerView.getChildViewHolder(it) }
            ?.run { (this as RecordingsAdapter.RecordingViewHolder).getItemDetails() }
    }

}
