/*
 * Wraps each SharedPreferences getter in a SharedPreferenceLiveData for a single key. The default
 * is captured in the getter lambda, so it is returned whenever the key is absent, both when the
 * LiveData is created and on every refresh.
 */
package com.solvevia.base.utilities

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData

/**
 * Setting the value of the returned LiveData doesn't write to the preferences, and the next
 * refresh after a change to the key replaces it.
 */
fun SharedPreferences.floatLiveData(key: String, default: Float): MutableLiveData<Float> {
    return SharedPreferenceLiveData(this, key) { getFloat(key, default) }
}

fun SharedPreferences.intLiveData(key: String, default: Int): MutableLiveData<Int> {
    return SharedPreferenceLiveData(this, key) { getInt(key, default) }
}

/**
 * With a null default, the value is null while the key is missing.
 */
fun SharedPreferences.stringLiveData(key: String, default: String?): MutableLiveData<String?> {
    return SharedPreferenceLiveData(this, key) { getString(key, default) }
}

fun SharedPreferences.booleanLiveData(key: String, default: Boolean): MutableLiveData<Boolean> {
    return SharedPreferenceLiveData(this, key) { getBoolean(key, default) }
}

@Suppress("unused")
fun SharedPreferences.stringSetLiveData(key: String, default: Set<String>?): MutableLiveData<Set<String>?> {
    return SharedPreferenceLiveData(this, key) { getStringSet(key, default) }
}

@Suppress("unused")
fun SharedPreferences.longLiveData(key: String, default: Long): MutableLiveData<Long> {
    return SharedPreferenceLiveData(this, key) { getLong(key, default) }
}
