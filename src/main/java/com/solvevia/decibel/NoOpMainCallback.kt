package com.solvevia.decibel

import com.google.android.gms.ads.AdListener

/**
 * Ad event callback that ignores the event.
 */
class NoOpMainCallback : AdListener() {
    /**
     * The body is empty, so receiving the event changes no state.
     */
    fun onAdEvent() {

    }
}
