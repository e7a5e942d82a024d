/*
 * Adds an app property to Firebase that returns FirebaseApp.getInstance().
 */
package app.firebase

import com.google.firebase.FirebaseApp
import com.google.firebase.ktx.Firebase

val Firebase.app: FirebaseApp
    get() {
        return FirebaseApp.getInstance()
    }
