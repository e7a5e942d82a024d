// Stand-in for firebase-common-ktx's entry point (see ../analytics/FirebaseAnalytics.kt).
package com.google.firebase.ktx

object Firebase
