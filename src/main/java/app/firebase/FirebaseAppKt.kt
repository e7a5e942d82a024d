package app.firebase

import app.firebase.FirebaseApp

/**
 * The receiver is ignored, so this always returns the default FirebaseApp instance.
 */
val AppContext.app: FirebaseApp
    get() {
        return FirebaseApp.getInstance()
    }
