package com.solvevia.base.utilities

import android.content.SharedPreferences
import androidx.lifecycle.g0_2

/**
 * Each call makes a new instance with its own listener. The default is returned whenever the key
 * is missing, and getFloat throws ClassCastException if the key holds another type.
 */
fun SharedPreferences.floatLiveData(key: String, default: Float): g0_2<Float> {
    return SharedPreferenceLiveData(this, key) { getFloat(key, default) }
}

fun SharedPreferences.intLiveData(key: String, default: Int): g0_2<Int> {
    return SharedPreferenceLiveData(this, key) { getInt(key, default) }
}

fun SharedPreferences.stringLiveData(key: String, default: String?): g0_2<String?> {
    return SharedPreferenceLiveData(this, key) { getString(key, default) }
}

fun SharedPreferences.booleanLiveData(key: String, default: Boolean): g0_2<Boolean> {
    return SharedPreferenceLiveData(this, key) { getBoolean(key, default) }
}

@Suppress("unused")
fun SharedPreferences.stringSetLiveData(key: String, default: Set<String>?): g0_2<Set<String>?> {
    return SharedPreferenceLiveData(this, key) { getStringSet(key, default) }
}

@Suppress("unused")
fun SharedPreferences.longLiveData(key: String, default: Long): g0_2<Long> {
    return SharedPreferenceLiveData(this, key) { getLong(key, default) }
}
