/*
 * Exposes one SharedPreferences value as LiveData that follows changes to it. The value is read
 * from the getter at construction; while it has active observers it listens for preference changes
 * and reads the getter again, and it stops listening once it is inactive.
 */
package com.solvevia.base.utilities

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import timber.log.Timber

private typealias GetPreferenceValue<T> = () -> T

internal class SharedPreferenceLiveData<T>(
    private val sharedPrefs: SharedPreferences,
    private val key: String,
    private val getPreferenceValue: GetPreferenceValue<T>
) : MutableLiveData<T>(getPreferenceValue()), SharedPreferences.OnSharedPreferenceChangeListener {

    private fun refreshValue() {
        val newValue = getPreferenceValue()
        // The value is compared with equals, so rewriting an unchanged value notifies no
        // observers.
        if (value != newValue) value = newValue
    }

    override fun onActive() {
        sharedPrefs.registerOnSharedPreferenceChangeListener(this)
        // The value is read again here because changes made while the listener was unregistered
        // were missed.
        refreshValue()
    }

    override fun onInactive() {
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {

        // Android passes a null key when the preferences are cleared, so every instance refreshes
        // then.
        if (key == this.key || key == null) {
            Timber.d("key: $key")
            refreshValue()
        }
    }

}
