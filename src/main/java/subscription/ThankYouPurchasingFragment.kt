/*
 * Shows a thank-you dialog whose only control, the close button, dismisses it. The binding is
 * inflated anew each time the view is created.
 */
package subscription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.databinding.SubscriptionThankYouBinding

/** Thanks the user once premium is bought; Close dismisses it. */
class ThankYouPurchasingFragment : DialogFragment() {
    private lateinit var binding: SubscriptionThankYouBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SubscriptionThankYouBinding.inflate(inflater, container, false)
        binding.closeButton.setOnClickListener { dismiss() }
        return binding.root
    }
}
