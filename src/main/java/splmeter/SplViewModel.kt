/*
 * Keeps the loud-noise threshold in a ViewModel so it outlives configuration changes; it starts at
 * 60 until setThreshold replaces it.
 */
package splmeter

import androidx.lifecycle.ViewModel

/** The SPL screen's own state: the loud-noise threshold its alarm marker stands at. */
class SplViewModel : ViewModel() {
    private var threshold = 60f

    fun setThreshold(threshold: Float) {
        this.threshold = threshold
    }
}
