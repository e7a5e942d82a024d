// Stand-in for Pixplicity EasyPrefs (com.pixplicity.easyprefs), which no registry here serves: a
// static facade over one SharedPreferences, set up once by Prefs.Builder; only the members the app calls.
package com.pixplicity.easyprefs.library

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.preference.PreferenceManager

object Prefs {
    private var preferences: SharedPreferences? = null

    fun getPreferences(): SharedPreferences =
        preferences ?: throw RuntimeException("Prefs class not correctly instantiated: call Builder.build()")

    fun getInt(k: String, dv: Int = 0): Int = getPreferences().getInt(k, dv)

    fun getFloat(k: String, dv: Float): Float = getPreferences().getFloat(k, dv)

    fun getBoolean(k: String, dv: Boolean = false): Boolean = getPreferences().getBoolean(k, dv)

    fun getString(k: String, dv: String): String = getPreferences().getString(k, dv) ?: dv

    fun putInt(key: String, value: Int) = getPreferences().edit().putInt(key, value).apply()

    fun putFloat(key: String, value: Float) = getPreferences().edit().putFloat(key, value).apply()

    fun putBoolean(key: String, value: Boolean) = getPreferences().edit().putBoolean(key, value).apply()

    fun putString(key: String, value: String?) = getPreferences().edit().putString(key, value).apply()

    class Builder {
        private var context: Context? = null
        private var mode = ContextWrapper.MODE_PRIVATE
        private var name: String? = null
        private var useDefault = false

        fun setContext(context: Context) = apply { this.context = context }

        // This stub stores any mode unchecked, unlike EasyPrefs, whose setMode throws a
        // RuntimeException for anything other than the standard ContextWrapper modes.
        fun setMode(mode: Int) = apply { this.mode = mode }

        fun setPrefsName(name: String) = apply { this.name = name }

        fun setUseDefaultSharedPreference(useDefault: Boolean) = apply { this.useDefault = useDefault }

        fun build() {
            val context = this.context ?: throw RuntimeException("Context not set, call Builder.setContext()")
            preferences = if (useDefault) PreferenceManager.getDefaultSharedPreferences(context)
            else context.getSharedPreferences(name ?: context.packageName, mode)
        }
    }
}
