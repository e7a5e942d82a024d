/*
 * Lets a Kotlin lambda serve as a billing ConsumeResponseListener by forwarding each consume
 * callback to it.
 */
package com.revenuecat.purchases.google

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener

/**
 * Adapts a Kotlin function to [ConsumeResponseListener].
 */
internal class ConsumeResponseListenerSam(
    private val function: (BillingResult, String) -> Unit
) : ConsumeResponseListener {
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        // Passes the billing result and purchase token through unchanged, in the listener's
        // argument order.
        function(billingResult, purchaseToken)
    }
}
