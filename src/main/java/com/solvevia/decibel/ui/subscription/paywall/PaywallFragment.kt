/*
 * Shows a premium subscription offer as a full-height bottom sheet, with live audio previews, a
 * weekly price line, legal links and a list of user reviews. onCreateView inflates the binding,
 * wires the buttons in initUI, then registers observers on the shared ActivityViewModel and the
 * MainActivity service, all tied to the view lifecycle. The first package of a non-empty
 * paywallPackages list becomes offeringPackage, which the purchase button hands to MainActivity.
 * Reviews start from UserReviewsRepository and grow by up to five per "load more" press, fetched
 * once from Firebase and cached in the view model. onResume and onPause start, resume or stop the
 * service's audio processing around the sheet.
 */
package com.solvevia.decibel.ui.subscription.paywall

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import app.calibration.ActivityViewModel
import app.databinding.PaywallFragmentBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.revenuecat.purchases.PackageType
import com.solvevia.decibel.MainActivity
import com.solvevia.decibel.R
import planoptions.PlanOptionsFragment
import settings.DetailLevel
import settings.showMessageDialog
import androidx.core.app.ActivityCompat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import java.util.regex.Pattern

class PaywallFragment : BottomSheetDialogFragment() {
    //Views
    private lateinit var binding: PaywallFragmentBinding
    /**
     * Backs the review RecyclerView; each page is added by submitting a new list that begins with
     * the adapter's currentList.
     */
    private val userReviewsAdapter = UserReviewAdapter()

    //Models
    private val activityViewModel by activityViewModels<ActivityViewModel>()

    //Variables
        //Audio sampling
            private var isRecording = false
            /**
             * Snapshots of the recorder state taken in onResume and read back in onPause to choose
             * between resuming and stopping processing.
             */
            private var isPaused = false
        //Purchase packages
            private var offeringPackage: com.revenuecat.purchases.Package? = null
        //View more reviews
            var userReviewShowingIndex: Int = 0
            /**
             * Kept so onDestroy can detach the single-value listener from the reviews node.
             */
            private var userReviewsDatabaseListener: ValueEventListener? = null

    /**
     * Must run after binding is inflated; it wires click handlers and fills texts that do not
     * depend on observed data.
     */
    private fun initUI() {
        //Close
        binding.imageButton.setOnClickListener { onButtonClose() }

        //Premium plan options
        binding.button3.setOnClickListener { onButtonPlanOptions() }

        //Restore purchases
        binding.button4.setOnClickListener { onButtonRestorePurchases() }

        //Purchase premium
        binding.button.setOnClickListener { onButtonPurchase() }

        binding.waveformView.bkgColor = ContextCompat.getColor(
            requireContext(),
            R.color.color_surface_dark
        )
        binding.barGraphView.setDisplayMode(DetailLevel.Preview)
        binding.textView5.text = getString(R.string.ids_premium_membership)
        // Joins two resource strings around a fixed middle, lowercasing the second, so "A" and
        // "Load X" give "A: Octave 1/3, load x".
        binding.titleText.text = String.format(
            "%s: Octave 1/3, %s",
            getString(R.string.ids_calibration),
            getString(R.string.ids_load_profile).lowercase(Locale.ROOT)
        )

        // Lowercases the whole string, then uppercases only its first character, so "LOUD Noise"
        // becomes "Loud noise"; the empty check avoids indexing an empty string.
        var loudNoiseDetection = getString(R.string.ids_loud_noise_detection).lowercase(Locale.ROOT)
        if (loudNoiseDetection.isNotEmpty()) {
            loudNoiseDetection = loudNoiseDetection[0].toString().uppercase(Locale.ROOT) +
                                 loudNoiseDetection.substring(1)
        }
        binding.textView2.text = String.format(
            "%s: %s",
            loudNoiseDetection,
            getString(R.string.ids_save_recording).lowercase(Locale.ROOT)
        )

        // Initial price line; once paywallPackages delivers a non-empty list, the observer
        // overwrites this text with the store price.
        binding.textView3.text = String.format(
            "(%s, %s. %s %s)",
            getString(R.string.ids_try_for_free),
            getString(R.string.ids_then_x_monthly, "$2.99").lowercase(Locale.ROOT),
            getString(R.string.ids_no_commitment),
            getString(R.string.ids_cancel_anytime)
        )

        // Read once here and not observed: the elvis turns a null size into 0 before the
        // comparison, so the plan options button is hidden when allPackages is null or empty.
        binding.button3.visibility =
            if (activityViewModel.allPackages.value?.size ?: 0 == 0) View.GONE else View.VISIBLE

        //Legal terms
        val terms = Linkify.TransformFilter { _, _ -> "" }
        // The transform filter returns an empty string, so each matched phrase links to exactly
        // the given URL with nothing appended; each localized phrase is compiled into a regular
        // expression as is, between word boundaries.
        val termsFormat = getString(R.string.ids_subscription_tos_short)
        val privacyPolicy = getString(R.string.ids_privacy_policy)
        val termsOfUse = getString(R.string.ids_terms_of_uses)
        binding.textView6.text = String.format(termsFormat, privacyPolicy, termsOfUse)
        var pattern = Pattern.compile("\\b$privacyPolicy\\b")
        Linkify.addLinks(
            binding.textView6,
            pattern,
            "https://www.app-vendor.example/legal/privacy_policy.html",
            null,
            terms
        )
        pattern = Pattern.compile("\\b$termsOfUse\\b")
        Linkify.addLinks(
            binding.textView6,
            pattern,
            "https://www.app-vendor.example/legal/terms.html",
            null,
            terms
        )

        //Visit scientific paper
        binding.button5.setOnClickListener { onButtonVisitScientificPaper() }

        //User reviews
        binding.recyclerView.adapter = userReviewsAdapter
        // Starts the list with the built-in reviews; onButtonLoadMore appends to whatever the
        // adapter currently shows.
        userReviewsAdapter.submitList(UserReviewsRepository.userReviews)
        binding.button2.setOnClickListener { onButtonLoadMore() }
    }

    /**
     * Pushes each amplitude buffer from the service to the waveform; if the service is not yet
     * available nothing is observed, and the cast requires the host to be MainActivity.
     */
    private fun observeAudioSamples() {
        val mainActivity = activity as MainActivity
        mainActivity.getService()?.amplitudeLiveData?.
            observe(viewLifecycleOwner) {
                binding.waveformView.pushBuffer(it)
            }
    }

    private fun observePurchasePremiumChanged() {
        // Closes once premium is held, including when it is already held as observing starts.
        activityViewModel.premium.observe(viewLifecycleOwner) {
            if (it == true) dismiss()
        }
    }

    /**
     * Feeds FFT frames to the bar graph while the view exists; a missing host or service skips
     * registration.
     */
    private fun observeSplMeter() {
        (activity as? MainActivity)
            ?.getService()
            ?.fftFrameLiveData
            ?.observe(viewLifecycleOwner) { value ->
                val paused = (activity as MainActivity)
                        .getService()?.audioRecorder?.isPaused
                // A null paused value, as when the service or recorder is missing, is not false,
                // so the frame is dropped.
                if (activity != null && paused == false) {
                    binding.barGraphView.updateBands(
                        value.freqBins,
                        value.freqDBs,
                        value.freqPeaks,
                        value.peakBin,
                        value.peakHz
                    )
                }
            }
    }

    /**
     * Takes the first package of each non-empty list as the offer and rewrites the price line; an
     * empty list leaves the previous text and package untouched.
     */
    private fun observeSubscriptionCurrentOfferingPackages() {
        activityViewModel.paywallPackages.observe(viewLifecycleOwner) { packages ->
            if (packages.isEmpty()) {
                return@observe
            }
            offeringPackage = packages[0]
            var priceAsFloat = 0F
            // Annual and monthly amounts are divided down before display: priceAmountMicros
            // 39,990,000 gives 39.99, divided by 52 is about 0.77; a monthly 9,990,000 gives 9.99,
            // divided by 4 is 2.4975.
            when (offeringPackage!!.packageType) {
                PackageType.ANNUAL -> {
                    priceAsFloat = offeringPackage!!.product.priceAmountMicros / 1000000F
                    priceAsFloat /= 52F
                }
                PackageType.MONTHLY -> {
                    priceAsFloat = offeringPackage!!.product.priceAmountMicros / 1000000F
                    priceAsFloat /= 4F
                }
                // Weekly packages show the store's own formatted price string and return early,
                // skipping the currency formatting below.
                PackageType.WEEKLY -> {
                    priceAsFloat = offeringPackage!!.product.priceAmountMicros / 1000000F
                    binding.textView3.text = String.format(
                        "(%s, %s. %s %s)",
                        getString(R.string.ids_try_for_free),
                        getString(R.string.ids_then_x_weekly,
                            offeringPackage!!.product.price).lowercase(Locale.ROOT),
                        getString(R.string.ids_no_commitment),
                        getString(R.string.ids_cancel_anytime),
                    )
                    return@observe
                }
                else -> { }
            }
            // Fraction digits shrink as the amount grows: 0.77 keeps two digits, 2.4975 shows one
            // (2.5), and 12.3 shows none; any other package type leaves priceAsFloat at 0 and
            // takes the two-digit branch.
            val format = NumberFormat.getCurrencyInstance()
            if (priceAsFloat < 1F) {
                format.maximumFractionDigits = 2
            } else if (priceAsFloat < 10F) {
                format.maximumFractionDigits = 1
            } else {
                format.maximumFractionDigits = 0
            }
            // The currency comes from the product's currency code, while grouping and decimal
            // marks follow the device's default locale.
            format.currency = Currency.getInstance(offeringPackage!!.product.priceCurrencyCode)
            binding.textView3.text = String.format(
                "%s %s",
                getString(R.string.ids_then_x_weekly, format.format(priceAsFloat)).lowercase(Locale.ROOT),
                getString(R.string.ids_billed_monthly).lowercase(Locale.ROOT)
            )
        }
    }

    /**
     * When the view model's recording flag is set, it is cleared and the activity is recreated
     * before the sheet closes.
     */
    private fun onButtonClose() {
        if (activityViewModel.isRecording) {
            activityViewModel.isRecording = false
            ActivityCompat.recreate(requireActivity())
        }
        dismiss()
    }

    /**
     * The first press fetches all reviews once from Firebase into activityViewModel.reviews; later
     * presses page through that cached list without another fetch. Either way up to five more
     * entries are appended and a select_item event is logged.
     */
    private fun onButtonLoadMore() {
        if (activityViewModel.reviews.isEmpty()) {
            binding.button2.isEnabled = false
            // The button stays disabled until this listener reports data or cancellation, so
            // repeated taps cannot start overlapping fetches.
            val userReviewsDatabaseListener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    binding.button2.isEnabled = true
                    for (data in snapshot.children) {
                        // Children that do not map to UserReview come back null and are skipped.
                        val review = data.getValue(object : GenericTypeIndicator<UserReview>() {})
                        if (review != null) {
                            activityViewModel.reviews.add(review)
                        }
                    }

                    val reviewsList = mutableListOf<UserReview>()
                    reviewsList.addAll(userReviewsAdapter.currentList)

                    // Walks five indexes from the current position: with 7 cached reviews and
                    // userReviewShowingIndex at 5, indexes 5 and 6 are handled and the index
                    // becomes 7, then indexes 7 to 9 hide the button.
                    for (i in userReviewShowingIndex until (userReviewShowingIndex + 5)) {
                        // Reviews already in the built-in list are not added twice
                        var rowExists = false
                        UserReviewsRepository.userReviews.forEach { row ->
                            if (i < activityViewModel.reviews.size &&
                                row.reviewDateMillis == activityViewModel.reviews[i].reviewDateMillis) {
                                rowExists = true
                            }
                        }
                        if (i < activityViewModel.reviews.size) {
                            if (!rowExists) {
                                reviewsList.add(activityViewModel.reviews[i])
                            }
                            // The index advances even when a review was skipped as a duplicate, so
                            // each cached entry is considered once.
                            userReviewShowingIndex += 1
                        } else {
                            binding.button2.visibility = View.GONE
                        }
                    }
                    if (reviewsList.size > 0) {
                        userReviewsAdapter.submitList(reviewsList)
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    showMessageDialog(requireActivity(), getString(R.string.ids_something_went_wrong))
                    binding.button2.isEnabled = true
                }
            }
            // The local of the same name shadows the field, hence the explicit this when storing
            // it for onDestroy.
            this.userReviewsDatabaseListener = userReviewsDatabaseListener
            Firebase.database
                .reference
                .child("decibel_five_star_reviews")
                .addListenerForSingleValueEvent(userReviewsDatabaseListener)
        } else {
            // Cached path: appends the next entries by the same five-index walk, hiding the button
            // once the cached list runs out.
            val reviewsList = mutableListOf<UserReview>()
            reviewsList.addAll(userReviewsAdapter.currentList)
            for (i in userReviewShowingIndex until (userReviewShowingIndex + 5)) {
                if (i < activityViewModel.reviews.size) {
                    reviewsList.add(activityViewModel.reviews[i])
                    userReviewShowingIndex += 1
                } else {
                    binding.button2.visibility = View.GONE
                }
            }
            if (reviewsList.size > 0) {
                userReviewsAdapter.submitList(reviewsList)
            }
        }

        val analytics = Firebase.analytics
        val bundle = ParametersBuilder()
        bundle.param("item_name", "paywall_btn_load_more")
        analytics.logEvent("select_item", bundle.bundle)
    }

    private fun onButtonPlanOptions() {
        PlanOptionsFragment().
        show(requireActivity().supportFragmentManager, "PlanOptionsFragment")

        val analytics = Firebase.analytics
        val bundle = ParametersBuilder()
        bundle.param("item_name", "PlanOptionsFragment")
        bundle.param("source", "PaywallFragment")
        analytics.logEvent("select_content", bundle.bundle)
    }

    private fun onButtonPurchase() {
        // Does nothing until the observer has set offeringPackage; the analytics event is logged
        // either way.
        offeringPackage?.let {
            (activity as MainActivity).
                requestPurchase(offeringPackage!!)
        }

        val analytics = Firebase.analytics
        val bundle = ParametersBuilder()
        bundle.param("item_name", "paywall_btn_purchase")
        // With no package, toString on the null type yields the text "null".
        bundle.param("value", offeringPackage?.packageType.toString())
        analytics.logEvent("select_item", bundle.bundle)
    }

    private fun onButtonRestorePurchases() {
        (activity as MainActivity).
            restorePurchases()

        val analytics = Firebase.analytics
        val bundle = ParametersBuilder()
        bundle.param("item_name", "paywall_btn_restore_purchases")
        analytics.logEvent("select_item", bundle.bundle)
    }

    private fun onButtonVisitScientificPaper() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sciencedirect.com/science/article/pii/S0964339721001567")))
    }

    /**
     * binding must be assigned first because initUI and every observer write to it; observers use
     * viewLifecycleOwner so they stop with the view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PaywallFragmentBinding.inflate(inflater, container, false)

        initUI()
        observeSubscriptionCurrentOfferingPackages()
        observePurchasePremiumChanged()
        observeAudioSamples()
        observeSplMeter()

        return binding.root
    }

    /**
     * Removes the stored reviews listener from the same database path, if a fetch was ever
     * started.
     */
    override fun onDestroy() {
        super.onDestroy()
        userReviewsDatabaseListener?.let {
            Firebase.database
                .reference
                .child("decibel_five_star_reviews")
                .removeEventListener(it)
        }
    }

    /**
     * Uses the state captured in onResume: an active, unpaused recording gets resumeRecording,
     * otherwise processing is stopped.
     */
    override fun onPause() {
        super.onPause()
        if (activity == null) {
            return
        }
        val mainActivity = activity as MainActivity
        if (isRecording && !isPaused) {
            mainActivity.getService()?.resumeRecording()
        } else {
            mainActivity.getService()?.stopProcessing()
        }
    }

    /**
     * Captures the recorder's recording and paused state for onPause, then, with record audio
     * permission, stops processing while saving, resumes a paused recording, or starts recording
     * when none is active; without permission nothing is started.
     */
    override fun onResume() {
        super.onResume()

        val recording = (activity as MainActivity)
            .getService()?.audioRecorder?.isRecording
        isRecording = recording == true

        val saving = (activity as MainActivity)
            .getService()?.audioRecorder?.isSaving
        if (activity == null) {
            return
        }
        val paused = (activity as MainActivity)
            .getService()?.audioRecorder?.isPaused
        isPaused = paused == true

        val mainActivity = activity as MainActivity
        if (mainActivity.hasRecordAudioPermission()) {
            if (saving == true) {
                mainActivity.getService()?.stopProcessing()
            } else if (isRecording) {
                if (isPaused) {
                    mainActivity.getService()?.resumeRecording()
                }
            } else {
                mainActivity.getService()?.startRecording()
            }
        }
    }

    /**
     * Opens the sheet fully expanded with no peek height and dragging disabled, so it cannot be
     * dragged down; skipped when the dialog is not a BottomSheetDialog.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bottomSheetDialog = dialog as? BottomSheetDialog
        if (bottomSheetDialog == null) {
            return
        }
        bottomSheetDialog.behavior?.let {
                it.isDraggable = false
                it.peekHeight = 0
                it.state = BottomSheetBehavior.STATE_EXPANDED
            }
    }
}
