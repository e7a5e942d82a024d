package com.solvevia.base.utilities

import android.content.SharedPreferences
import androidx.lifecycle.g0_2
import logging.Logger

private typealias GetPreferenceValue<T> = () -> T

internal class SharedPreferenceLiveData<T>(
    private val sharedPrefs: SharedPreferences,
    private val key: String,
    private val getPreferenceValue: GetPreferenceValue<T>
) : g0_2<T>(getPreferenceValue()), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Publishes only when the value differs by equals, so repeat writes of an equal value stay
     * silent.
     */
    private fun refreshValue() {
        val newValue = getPreferenceValue()
        if (e() != newValue) m(newValue)
    }

    override fun i() {
        sharedPrefs.registerOnSharedPreferenceChangeListener(this)
        // Re-reads after registering to pick up changes made while unregistered.
        refreshValue()
    }

    override fun j() {
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {

        // A null key is treated as a possible change to this key, since clearing the preferences
        // can report null.
        if (key == this.key || key == null) {
            Logger.log("key: $key")
            refreshValue()
        }
    }

}
