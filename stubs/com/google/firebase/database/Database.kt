// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no registry
// here serves and whose server can't be had: a tree kept in this process. What is written is kept,
// and reads and listeners answer from it; nothing is sent anywhere.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseError(val message: String)

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

/** Names the type that getValue returns. */
abstract class GenericTypeIndicator<T>

class DataSnapshot internal constructor(val key: String?, private val value: Any?) {
    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { (k, v) -> DataSnapshot(k as String, v) } ?: emptyList()

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(type: GenericTypeIndicator<T>): T? = value as T?
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {
    fun child(path: String) = DatabaseReference(database, this.path + path.split('/').filter { it.isNotEmpty() })

    fun setValue(value: Any?): Task<Void?> {
        database.write(path, value)
        return Tasks.forResult(null)
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) =
        listener.onDataChange(DataSnapshot(path.lastOrNull(), database.read(path)))

    fun removeEventListener(listener: ValueEventListener) {}
}

class FirebaseDatabase private constructor() {
    private val root = LinkedHashMap<String, Any?>()

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    @Synchronized
    internal fun read(path: List<String>): Any? =
        path.fold(root as Any?) { node, key -> (node as? Map<*, *>)?.get(key) }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    internal fun write(path: List<String>, value: Any?) {
        var node = root
        for (key in path.dropLast(1)) node = node.getOrPut(key) { LinkedHashMap<String, Any?>() } as LinkedHashMap<String, Any?>
        // At the root, any value only clears the tree.
        if (path.isEmpty()) root.clear() else if (value == null) node.remove(path.last()) else node[path.last()] = value
    }

    companion object {
        internal val instance = FirebaseDatabase()

        fun getInstance() = instance
    }
}
