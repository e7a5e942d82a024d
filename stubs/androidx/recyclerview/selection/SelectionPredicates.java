// Stand-in for recyclerview-selection (see ItemDetailsLookup.java).
package androidx.recyclerview.selection;

/** Which keys may be selected. */
public final class SelectionPredicates {
    private SelectionPredicates() {
    }

    /**
     * Unlike the library's Predicate, this one has no position check and no single-or-multiple
     * check.
     */
    public interface Predicate<K> {
        boolean canSetStateForKey(K key, boolean nextState);
    }

    public static <K> Predicate<K> createSelectAnything() {
        return (key, nextState) -> true;
    }
}
