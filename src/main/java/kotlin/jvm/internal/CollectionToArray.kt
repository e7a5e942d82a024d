/*
 * Copies a collection into an Object array as Collection.toArray does, but lets the iterator
 * decide the length rather than trusting size. A collection that gains or loses elements during
 * the copy still yields exactly the elements seen. The one-argument form always allocates. The
 * two-argument form fills the caller's array when it is large enough, and otherwise creates one of
 * the same component type. Both grow a full array by about half and trim a partly filled one.
 */
package kotlin.jvm.internal

import java.util.Arrays

object CollectionToArray {
    /**
     * A single zero-length array is shared by every empty result, so empty input allocates
     * nothing.
     */
    private val EMPTY = arrayOf<Any?>()

    /**
     * Copies into a new array. The iterator, not size, sets the final length: extra elements grow
     * it, fewer trim it. Empty input returns the shared empty array.
     */
    @JvmStatic
    fun toArray(collection: Collection<*>): Array<Any?> {
        var result: Array<Any?>
        val size = collection.size
        if (size == 0) {
            return EMPTY
        }
        val iterator = collection.iterator()
        // If size is non-zero but the iterator is already empty, as when the collection shrank
        // after size was read, the shared empty array is returned too.
        if (!iterator.hasNext()) {
            return EMPTY
        }
        result = arrayOfNulls(size)
        var i = 0
        while (true) {
            val count = i + 1
            result[i] = iterator.next()
            // When full, return if the iterator is done, else grow; for count 10 the new size is
            // 31 ushr 1 = 15.
            if (count >= result.size) {
                if (!iterator.hasNext()) {
                    return result
                }
                // grow by about half, capped just below Int.MAX_VALUE
                var newSize = ((count * 3) + 1) ushr 1
                // Near Int.MAX_VALUE, count*3 wraps and the result drops to count or below, so the
                // cap applies.
                if (newSize <= count) {
                    if (count >= 2147483645) {
                        throw OutOfMemoryError()
                    }
                    newSize = 2147483645
                }
                result = Arrays.copyOf(result, newSize)
                i = count
            } else if (!iterator.hasNext()) {
                // When the iterator runs out before the array is full, the copy is trimmed: a size
                // of 5 with only 3 elements gives length 3.
                result = Arrays.copyOf(result, count)
                return result
            } else {
                i = count
            }
        }
    }

    @JvmStatic
    fun toArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        var result: Array<Any?> = array
        var size = collection.size
        if (size == 0) {
            if (array.size <= 0) {
                return result
            }
            // For an empty collection, the first slot of a non-empty caller array is set to null
            // to mark that no elements follow, as Collection.toArray(T[]) specifies.
            array[0] = null
            return result
        }
        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            if (array.size <= 0) {
                return result
            }
            array[0] = null
            return result
        }
        // The caller's array is used when it can hold size elements. Otherwise, reflection makes a
        // new array of exactly size elements with the same component type, so the result's runtime
        // type matches what the caller passed.
        var target = if (size <= array.size) result else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
        result = target
        var i = 0
        while (true) {
            val count = i + 1
            result[i] = iterator.next()
            if (count >= result.size) {
                if (!iterator.hasNext()) {
                    return result
                }
                // grow by about half, capped just below Int.MAX_VALUE
                var newSize = ((count * 3) + 1) ushr 1
                if (newSize <= count) {
                    if (count >= 2147483645) {
                        throw OutOfMemoryError()
                    }
                    newSize = 2147483645
                }
                result = Arrays.copyOf(result, newSize)
                size = count
            } else if (!iterator.hasNext()) {
                // Only the caller's own array gets the null marker; a grown copy is trimmed
                // instead.
                if (result === array) {
                    target = array
                    // With an 8-slot array and 3 elements, slot 3 becomes null and slots 4 to 7
                    // keep whatever they held.
                    target[count] = null
                    result = target
                    return result
                }
                // This also covers the array made by reflection when fewer elements arrived than
                // size promised.
                return Arrays.copyOf(result, count)
            } else {
                size = count
            }
            // size holds count here, so the next element goes into the slot after the last one
            // written.
            i = size
        }
    }
}
