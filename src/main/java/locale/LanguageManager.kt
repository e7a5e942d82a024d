/*
 * Switches the app language at run time through one shared instance. setLocale builds the locale
 * from a language and an optional country, makes it the process default, and then writes it into
 * the resource configuration of both the given context and the application.
 */
package locale

import android.content.Context
import java.util.Locale

/** Applies the app's chosen language (and country) to the process and the given context. */
class LanguageManager private constructor() {

    fun setLocale(context: Context, language: String, country: String = "") {
        val locale = Locale(language, country)
        Locale.setDefault(locale)
        // A set, so when both calls return the same Resources object its configuration is written
        // only once.
        for (resources in setOf(context.resources, context.applicationContext.resources)) {
            val configuration = resources.configuration
            configuration.setLocale(locale)
            @Suppress("DEPRECATION")
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
    }

    companion object {
        private val instance = LanguageManager()

        fun getInstance() = instance
    }
}
