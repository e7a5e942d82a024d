/*
 * Removes an image view from its constraint layout once an animation ends, so the animated view
 * leaves the hierarchy after playing; start and repeat do nothing.
 */
package com.solvevia.decibel

import android.view.animation.Animation
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

class RemoveViewAnimationListener(
    private val layout: ConstraintLayout,
    private val view: ImageView)
    : Animation.AnimationListener {
    override fun onAnimationStart(anim: Animation) {

    }

    override fun onAnimationEnd(anim: Animation) {
        layout.removeView(view)
    }

    override fun onAnimationRepeat(anim: Animation) {

    }
}
