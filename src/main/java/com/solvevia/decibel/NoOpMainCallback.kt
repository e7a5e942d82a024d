package com.solvevia.decibel

import t2.AdEventCallback

/**
 * Ad event callback that ignores the event.
 */
class NoOpMainCallback : AdEventCallback() {
    /**
     * The body is empty, so receiving the event changes no state.
     */
    override fun onAdEvent() {

    }
}
