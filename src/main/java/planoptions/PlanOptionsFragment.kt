/*
 * Lists the purchasable premium plans in a bottom sheet, one row per package published by the
 * activity-scoped view model. Each row's buy button passes its package to the hosting
 * MainActivity's requestPurchase. The sheet dismisses itself once the view model reports premium.
 * Meanwhile, a wave graph draws each amplitude buffer the activity's service publishes.
 */
package planoptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.calibration.ActivityViewModel
import app.databinding.ListItemPlanOptionBinding
import app.databinding.SubscriptionPlanOptionsBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.revenuecat.purchases.Package
import com.solvevia.decibel.MainActivity

/** The premium plans on offer, each bought with its own button. */
class PlanOptionsFragment : BottomSheetDialogFragment() {
    private lateinit var binding: SubscriptionPlanOptionsBinding
    private val activityViewModel by activityViewModels<ActivityViewModel>()

    private inner class PlanAdapter(private val packages: List<Package>) : RecyclerView.Adapter<PlanAdapter.Holder>() {
        inner class Holder(val item: ListItemPlanOptionBinding) : RecyclerView.ViewHolder(item.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ListItemPlanOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = packages.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val plan = packages[position]
            // Turns the package type's enum name into the duration label, so a type named MONTHLY
            // shows as "Monthly".
            holder.item.planDurationLabel.text = plan.packageType.name.lowercase().replaceFirstChar { it.uppercase() }
            holder.item.planPriceLabel.text = plan.product.price
            // The safe cast makes the button do nothing when the fragment is not hosted by a
            // MainActivity.
            holder.item.buyButton.setOnClickListener { (activity as? MainActivity)?.requestPurchase(plan) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SubscriptionPlanOptionsBinding.inflate(inflater, container, false)
        binding.backButton.setOnClickListener { dismiss() }
        // Every new package list installs a fresh adapter, so the rows are rebuilt rather than
        // updated in place.
        activityViewModel.allPackages.observe(viewLifecycleOwner) { binding.planOptionsListView.adapter = PlanAdapter(it) }
        // LiveData delivers its current value on observe, so a user who is already premium sees
        // the sheet close as soon as its view is created.
        activityViewModel.premium.observe(viewLifecycleOwner) { if (it) dismiss() }
        (activity as? MainActivity)?.getService()?.amplitudeLiveData?.observe(viewLifecycleOwner) {
            binding.waveGraphView.pushBuffer(it)
        }
        return binding.root
    }
}
