package ui.cards

import android.view.View

import androidx.viewpager2.widget.ViewPager2

import com.solvevia.decibel.R

import kotlin.math.abs
import kotlin.math.max

class CardPageTransformer : ViewPager2.PageTransformer {
  override fun transformPage(page: View, position: Float) {
    val offsetPx = page.resources.getDimensionPixelOffset(R.dimen.card_offset)
    val cardOffset = offsetPx * 2 + 0
    // Neighbours move toward the centre by twice card_offset per page, so side cards show at the
    // edges.
    page.translationX = -cardOffset * position

    // For shrinking the pages that are off-screen.
    page.scaleX = 1f
    page.scaleY = 1f
    if (position < -1f || position > 1f) {
      // Off screen to the left or right
      page.scaleX = 0.8f
      page.scaleY = 0.8f
    } else {
      // Make the side pages shrink (position between -1 and 1)
      page.scaleX = max(0.8f, 1f - abs(position))
      page.scaleY = max(0.8f, 1f - abs(position))
    }
  }
}
