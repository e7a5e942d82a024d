// Stand-in for androidx.recyclerview:recyclerview-selection, which no registry here serves: the
// selection of RecyclerView items by key, with only the members the app calls.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

/** Finds the item under a touch. */
public abstract class ItemDetailsLookup<K> {
    public abstract ItemDetails<K> getItemDetails(MotionEvent e);

    /**
     * This stub has no inSelectionHotspot or inDragRegion, which the library's ItemDetails offers
     * with false as the default.
     */
    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        public abstract K getSelectionKey();
    }
}
