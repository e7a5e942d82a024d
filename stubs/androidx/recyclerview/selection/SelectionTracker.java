// Stand-in for recyclerview-selection (see ItemDetailsLookup.java).
package androidx.recyclerview.selection;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the selected keys of a RecyclerView. While anything is selected, a tap on an item
 * toggles it; each change rebinds the item and tells the observers.
 */
public class SelectionTracker<K> {
    private final Selection<K> selection = new Selection<>();
    private final List<SelectionObserver<K>> observers = new ArrayList<>();
    private final RecyclerView recyclerView;
    private final ItemKeyProvider<K> keyProvider;
    private final SelectionPredicates.Predicate<K> predicate;

    public abstract static class SelectionObserver<K> {
        public void onSelectionChanged() {
        }
    }

    SelectionTracker(RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
            final ItemDetailsLookup<K> detailsLookup, SelectionPredicates.Predicate<K> predicate) {
        this.recyclerView = recyclerView;
        this.keyProvider = keyProvider;
        this.predicate = predicate;
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
                // In this stub, only a short tap while something is already selected toggles an
                // item. The library also starts a selection on a long press on an item, which this
                // stub ignores, so a selection here can only begin from a select call in code.
                if (!hasSelection() || e.getActionMasked() != MotionEvent.ACTION_UP
                        || e.getEventTime() - e.getDownTime() > ViewConfiguration.getLongPressTimeout()) {
                    return false;
                }
                ItemDetailsLookup.ItemDetails<K> item = detailsLookup.getItemDetails(e);
                if (item == null) {
                    return false;
                }
                K key = item.getSelectionKey();
                if (isSelected(key)) {
                    deselect(key);
                } else {
                    select(key);
                }
                return true;
            }
        });
    }

    public Selection<K> getSelection() {
        return selection;
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    public boolean isSelected(K key) {
        return selection.contains(key);
    }

    public boolean select(K key) {
        if (isSelected(key) || !predicate.canSetStateForKey(key, true)) {
            return false;
        }
        selection.keys.add(key);
        changed(key);
        return true;
    }

    public boolean deselect(K key) {
        if (!selection.keys.remove(key)) {
            return false;
        }
        changed(key);
        return true;
    }

    public boolean clearSelection() {
        if (!hasSelection()) {
            return false;
        }
        List<K> keys = new ArrayList<>(selection.keys);
        selection.keys.clear();
        for (K key : keys) {
            changed(key);
        }
        return true;
    }

    public void addObserver(SelectionObserver<K> observer) {
        observers.add(observer);
    }

    private void changed(K key) {
        int position = keyProvider.getPosition(key);
        if (position >= 0 && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemChanged(position);
        }
        for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
            observer.onSelectionChanged();
        }
    }

    public static final class Builder<K> {
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private SelectionPredicates.Predicate<K> predicate = SelectionPredicates.createSelectAnything();

        /**
         * The id and storage arguments are ignored, so the selection lives only in this tracker's
         * memory. The library uses them to save and restore the selection through its
         * onSaveInstanceState and onRestoreInstanceState.
         */
        public Builder(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                ItemDetailsLookup<K> detailsLookup, StorageStrategy<K> storage) {
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
        }

        public Builder<K> withSelectionPredicate(SelectionPredicates.Predicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        public SelectionTracker<K> build() {
            return new SelectionTracker<>(recyclerView, keyProvider, detailsLookup, predicate);
        }
    }
}
