// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry here
// serves: the events the app logs are kept in this process only and sent nowhere.
package com.google.firebase.analytics

import android.os.Bundle

class FirebaseAnalytics private constructor() {
    object Event {
        const val SELECT_CONTENT = "select_content"
        const val SELECT_ITEM = "select_item"
        const val VIEW_ITEM = "view_item"
    }

    object Param {
        const val ITEM_NAME = "item_name"
        const val SOURCE = "source"
        const val VALUE = "value"
    }

    /**
     * Starts off, so logEvent drops events until enabled; real Analytics collects by default.
     */
    var collectionEnabled = false
        private set
    val events = mutableListOf<Pair<String, Bundle>>()

    fun logEvent(name: String, params: Bundle?) {
        if (collectionEnabled) events.add(name to (params ?: Bundle()))
    }

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    companion object {
        internal val instance = FirebaseAnalytics()
    }
}
