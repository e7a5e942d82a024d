/*
 * Shows AppCard items in a RecyclerView through a ListAdapter, which diffs each new list with
 * CardDiffCallback. Each row inflates a PromoCardBinding, and bind fills or hides the name,
 * description and icon, picks a background, sets the button text and drawables, and sends clicks
 * on the whole card and on its button to one shared listener. Because the listener is read only
 * when a click happens, setting it after rows are bound still takes effect.
 */
package ui.cards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.databinding.PromoCardBinding

import com.solvevia.decibel.R

class CardAdapter(): ListAdapter<AppCard, RecyclerView.ViewHolder>(CardDiffCallback()) {
  /**
   * Stays null until setOnCardClickListener runs, and clicks before then do nothing.
   */
  var listener: OnCardClickListener? = null
    private set

  fun setOnCardClickListener(listener: OnCardClickListener) {
    this.listener = listener
  }

  interface OnCardClickListener {
    fun onCardClick(card: AppCard)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val binding = PromoCardBinding.inflate(inflater, parent, false)
    return CardViewHolder(binding)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // The cast holds because onCreateViewHolder only ever returns CardViewHolder.
    val card = getItem(position)
    (holder as CardViewHolder).bind(card)
  }

  /**
   * Inner so the click lambdas can read the adapter's current listener.
   */
  inner class CardViewHolder(private val binding: PromoCardBinding) :
    RecyclerView.ViewHolder(binding.root) {

    // The button's drawables as the layout gives them, put back for each "get" card.
    private val ctaDrawables = binding.ctaButton.compoundDrawables

    fun bind(card: AppCard) {
      // Each bind replaces the handler, so a recycled holder reports the card it now shows.
      binding.setClickListener(View.OnClickListener {
        listener?.onCardClick(card)
      })

      if (card.appNameResId != null) {
        binding.appNameLabel.text = binding.root.context.getString(card.appNameResId)
        binding.appNameLabel.visibility = View.VISIBLE
      } else {
        binding.appNameLabel.visibility = View.GONE
      }

      if (card.appDescResId != null) {
        binding.appDescLabel.text = binding.root.context.getString(card.appDescResId)
        binding.appDescLabel.visibility = View.VISIBLE
      } else {
        binding.appDescLabel.visibility = View.GONE
      }

      if (card.iconResId != null) {
        binding.appIcon.setImageResource(card.iconResId)
        binding.appIcon.visibility = View.VISIBLE
      } else {
        binding.appIcon.visibility = View.GONE
      }

      binding.cardBkgImage.setImageResource(card.bkgImageResId ?: R.drawable.banner_bkg_2)

      // Without a ctaResId the button keeps its old text, from the layout or from the card this
      // recycled holder last showed.
      if (card.ctaResId != null) {
        binding.ctaButton.text = binding.root.context.getString(card.ctaResId)
      }

      // Only the "get" button keeps its compound drawables.
      if (binding.ctaButton.text != binding.root.context.getString(R.string.ids_get)) {
        binding.ctaButton.setCompoundDrawables(
          null,
          null,
          null,
          null
        )
      } else {
        // Puts back the four drawables taken when the holder was built, undoing a clear left by an
        // earlier card.
        binding.ctaButton.setCompoundDrawables(ctaDrawables[0], ctaDrawables[1], ctaDrawables[2], ctaDrawables[3])
      }

      // The listener is looked up when the button is clicked.
      binding.ctaButton.setOnClickListener(View.OnClickListener {
        listener?.onCardClick(card)
      })

      // Runs the binding's pending updates now rather than on the next frame, so the new click
      // listener is set before the row is drawn.
      binding.executePendingBindings()
    }
  }
}
