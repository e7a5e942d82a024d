/*
 * Robolectric tests of premium features: paywall purchases with and without the premium
 * entitlement, a restore with nothing bought, and the paywall's reviews loaded from Firebase.
 * Purchases.sharedInstance exposes test hooks that set what the store offers and grants before the
 * activity acts. Premium status is read from the activity-scoped ActivityViewModel. The locks are
 * checked by choosing the 8192 FFT size on the meter and seeing whether another dialog appears.
 */
package com.solvevia.decibel

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.calibration.ActivityViewModel
import app.databinding.PaywallFragmentBinding
import app.databinding.SplMeterFragmentBinding
import androidx.databinding.DataBindingUtil
import com.google.firebase.database.FirebaseDatabase
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PackageType
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.StoreProduct
import com.solvevia.decibel.ui.subscription.paywall.PaywallFragment
import com.solvevia.decibel.ui.subscription.paywall.UserReview
import com.solvevia.decibel.ui.subscription.paywall.UserReviewAdapter
import com.solvevia.decibel.ui.subscription.paywall.UserReviewsRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import settings.FftSize

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PremiumTest {
    private val weekly = Package("weekly", PackageType.WEEKLY, StoreProduct("$1.99", 1_990_000, "USD"))

    /** The store offers a package; the paywall opens over the meter and its purchase button is pressed. */
    private fun buyFromThePaywall(premiumEntitlement: Boolean): MainActivity {
        // The package is offered before launch, so the paywall finds it when it opens.
        Purchases.sharedInstance.offerPackageForTest(weekly)
        val activity = Host.launchAfterOnboarding()
        activity.presentPaywall()
        Host.idle()
        // The entitlement is set before the purchase button is tapped, so the purchase completes
        // with or without it, as the test asks.
        if (premiumEntitlement) Purchases.sharedInstance.grantEntitlementForTest("premium")
        val binding = paywallBinding(activity)
        // The purchase button is below the fold. The 1000-pixel upward drag scrolls it into view,
        // and Host.tap fails if it is still off screen.
        Host.drag(binding.scrollView, -1000f)
        Host.tap(binding.button)
        return activity
    }

    /**
     * Null until the view model holds a value, which is why the free-user checks compare with true
     * rather than expecting false.
     */
    private fun premium(activity: MainActivity) =
        ViewModelProvider(activity)[ActivityViewModel::class.java].premium.value

    private fun paywall(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentByTag("PaywallFragment") as PaywallFragment?

    private fun paywallBinding(activity: MainActivity) =
        DataBindingUtil.getBinding<PaywallFragmentBinding>(paywall(activity)!!.requireView())!!

    /** True when choosing the 8192 FFT size on the meter meets the upgrade dialog. */
    private fun fftSizeLocked(activity: MainActivity): Boolean {
        val binding = DataBindingUtil.getBinding<SplMeterFragmentBinding>(Host.screen(activity))!!
        binding.fftSizeButton.performClick()
        val sizes = ShadowDialog.getLatestDialog() as AlertDialog
        sizes.listView.performItemClick(null, FftSize.S8192.ordinal, 0)
        Host.idle()
        // Locked means the click brought up a dialog other than the size list.
        return ShadowDialog.getLatestDialog() !== sizes
    }

    @Test
    fun aFreeUsersPurchaseLeavesTheUserFreeWithTheWeeklyPriceTheLocksAndTheBannerTillClosed() {
        val activity = buyFromThePaywall(premiumEntitlement = false)
        // Without the entitlement the purchase leaves premium off. The paywall and the one-child
        // banner stay, and no thank-you screen appears.
        assertFalse(premium(activity) == true)
        assertNotNull(paywall(activity))
        assertNull(activity.supportFragmentManager.findFragmentByTag("ThankYouPurchasingFragment"))
        assertEquals(1, activity.binding.topBannerAdmob.childCount)
        val binding = paywallBinding(activity)
        // The price text is compared with the weekly string in lower case, formatted with the
        // package's price.
        assertTrue(binding.textView3.text.contains(activity.getString(R.string.ids_then_x_weekly, "$1.99").lowercase()))
        // Tapping the close button removes the paywall, which leaves the meter on show for the
        // lock check.
        Host.tap(binding.imageButton)
        assertNull(paywall(activity))
        assertTrue(fftSizeLocked(activity))
    }

    @Test
    fun aPurchaseWithThePremiumEntitlementThanksRemovesTheBannerAndOpensTheLocks() {
        val activity = buyFromThePaywall(premiumEntitlement = true)
        assertEquals(true, premium(activity))
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("ThankYouPurchasingFragment"))
        assertNull(paywall(activity))
        assertEquals(0, activity.binding.topBannerAdmob.childCount)
        assertFalse(fftSizeLocked(activity))
    }

    @Test
    fun aRestoreWithNothingBoughtFindsNothing() {
        val activity = Host.launchAfterOnboarding()
        activity.restorePurchases()
        assertEquals(activity.getString(R.string.ids_there_is_no_purchases_to_be_restored), ShadowToast.getTextOfLatestToast())
        assertFalse(premium(activity) == true)
    }

    @Test
    fun thePaywallDrawsItsReviewsAndLoadsMoreFromTheDatabaseEachOnce() {
        // Eight reviews are stored before launch: r0 is a copy of the first built-in review, and
        // the others carry distinct dates 1 to 7.
        val reviews = FirebaseDatabase.getInstance().reference.child("decibel_five_star_reviews")
        val builtIn = UserReviewsRepository.userReviews[0]
        reviews.child("r0").setValue(builtIn)
        for (i in 1..7) reviews.child("r$i").setValue(UserReview("Reviewer $i", "Accurate.", 5, i.toLong()))
        val activity = Host.launchAfterOnboarding()
        activity.presentPaywall()
        Host.idle()
        val binding = paywallBinding(activity)
        val list = binding.recyclerView
        // Before any loading, only the built-in reviews are drawn as list children.
        assertEquals(UserReviewsRepository.userReviews.size, list.childCount)
        val adapter = list.adapter as UserReviewAdapter
        // Each pass scrolls the load-more button into view, taps it and waits until the list size
        // changes. Two passes bring in all seven new reviews.
        repeat(2) {
            val before = adapter.currentList.size
            Host.drag(binding.scrollView, -1000f)
            Host.tap(binding.button2)
            // The adapter diffs the longer list off the main thread.
            Host.waitFor { adapter.currentList.size != before }
        }
        val shown = adapter.currentList
        // The list ends seven longer than the built-in one, so the r0 copy is not added again.
        // Distinct dates show that no review appears twice.
        assertEquals(UserReviewsRepository.userReviews.size + 7, shown.size)
        assertEquals(shown.size, shown.map { it.reviewDateMillis }.toSet().size)
    }
}
