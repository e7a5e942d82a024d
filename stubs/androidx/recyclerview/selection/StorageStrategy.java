// Stand-in for recyclerview-selection (see ItemDetailsLookup.java).
package androidx.recyclerview.selection;

/** How the selection's keys would be saved; keys here are kept in memory only. */
public final class StorageStrategy<K> {
    private StorageStrategy() {
    }

    /**
     * Saves nothing; the library's long storage writes the selected keys to a Bundle and reads
     * them back.
     */
    public static StorageStrategy<Long> createLongStorage() {
        return new StorageStrategy<>();
    }
}
