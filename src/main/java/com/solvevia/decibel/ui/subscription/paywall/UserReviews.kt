/*
 * Supplies the paywall's review cards. UserReviewsRepository holds a fixed starting list.
 * UserReviewAdapter, a ListAdapter, renders whatever list is submitted to it, using the Diff
 * callbacks to decide which rows to keep, move or rebind.
 */
package com.solvevia.decibel.ui.subscription.paywall

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.UserReviewBinding
import java.text.DateFormat
import java.util.Date

/** A store review shown on the paywall. */
data class UserReview(
    val reviewerName: String = "",
    val reviewText: String = "",
    val rating: Int = 5,
    val reviewDateMillis: Long = 0
)

/** The reviews the paywall shows before any are loaded. */
object UserReviewsRepository {
    val userReviews = listOf(
        UserReview("Anna K.", "Accurate readings, matches my calibrated meter within a decibel.", 5, 1622505600000),
        UserReview("Marco P.", "The dosimeter helped me prove the workshop was too loud.", 5, 1625097600000),
        UserReview("Li W.", "Clean graphs and the recordings are easy to export.", 5, 1627776000000)
    )
}

class UserReviewAdapter : ListAdapter<UserReview, UserReviewAdapter.ViewHolder>(Diff) {

    class ViewHolder(val binding: UserReviewBinding) : RecyclerView.ViewHolder(binding.root)

    private object Diff : DiffUtil.ItemCallback<UserReview>() {
        /**
         * Two reviews count as the same item when their timestamps match, so two reviews with the
         * same millisecond are treated as one review that changed.
         */
        override fun areItemsTheSame(oldItem: UserReview, newItem: UserReview) = oldItem.reviewDateMillis == newItem.reviewDateMillis
        /**
         * Data class equality compares all four fields, so a change to the text, rating, name or
         * date rebinds the row.
         */
        override fun areContentsTheSame(oldItem: UserReview, newItem: UserReview) = oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(UserReviewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val review = getItem(position)
        with(holder.binding) {
            reviewerNameText.text = review.reviewerName
            reviewText.text = review.reviewText
            // getDateInstance formats in the default locale's medium style; a review left at the
            // default of 0 shows the epoch's date.
            reviewDateText.text = DateFormat.getDateInstance().format(Date(review.reviewDateMillis))
            // Star i is visible when i is below the rating: a rating of 3 shows stars 1 to 3 and
            // hides 4 and 5. A rating above 5 shows all five, and 0 or less shows none. INVISIBLE
            // rather than GONE keeps each hidden star's space, so the rows stay aligned.
            listOf(rateStar1Image, rateStar2Image, rateStar3Image, rateStar4Image, rateStar5Image)
                .forEachIndexed { i, star -> star.visibility = if (i < review.rating) View.VISIBLE else View.INVISIBLE }
        }
    }
}
