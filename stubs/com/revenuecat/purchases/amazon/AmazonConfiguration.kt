// Stand-in for RevenueCat's Amazon store configuration (see ../Purchases.kt).
package com.revenuecat.purchases.amazon

import android.content.Context
import com.revenuecat.purchases.PurchasesConfiguration

class AmazonConfiguration {
    /**
     * Unlike the real builder, sets no Amazon store.
     */
    class Builder(context: Context, apiKey: String) : PurchasesConfiguration.Builder(context, apiKey)
}
