// Stand-in for RevenueCat Purchases (com.revenuecat.purchases:purchases), whose served versions need
// AndroidX past this build's. It answers unpaid: no entitlement is active and a purchase or a restore
// ends without one. No package is offered. Only a test may offer a package or grant an entitlement.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context

open class PurchasesConfiguration(val context: Context, val apiKey: String) {
    open class Builder(private val context: Context, private val apiKey: String) {
        open fun build() = PurchasesConfiguration(context, apiKey)
    }
}

enum class PackageType { WEEKLY, MONTHLY, ANNUAL }

class StoreProduct(val price: String, val priceAmountMicros: Long, val priceCurrencyCode: String)

class Package(val identifier: String, val packageType: PackageType, val product: StoreProduct)

class EntitlementInfo(val identifier: String, val isActive: Boolean)

class EntitlementInfos(private val all: Map<String, EntitlementInfo>) {
    operator fun get(identifier: String): EntitlementInfo? = all[identifier]
}

class Offering(val availablePackages: List<Package>)

class Offerings(val current: Offering?)

class CustomerInfo(val entitlements: EntitlementInfos)

class PurchasesError(val message: String)

class StoreTransaction(val productIdentifier: String)

class Purchases private constructor(val configuration: PurchasesConfiguration) {
    private val activeEntitlements = mutableSetOf<String>()
    internal val offeredPackages = mutableListOf<Package>()

    internal val customerInfo
        get() = CustomerInfo(EntitlementInfos(activeEntitlements.associateWith { EntitlementInfo(it, true) }))

    /** For tests only: the store reports this entitlement as bought. */
    fun grantEntitlementForTest(identifier: String) {
        activeEntitlements.add(identifier)
    }

    /** For tests only: the store offers this package. */
    fun offerPackageForTest(pkg: Package) {
        offeredPackages.add(pkg)
    }

    companion object {
        var debugLogsEnabled = false
        private var instance: Purchases? = null

        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException("Purchases is not configured")

        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases(configuration).also { instance = it }
    }
}

fun Purchases.restorePurchasesWith(onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo) -> Unit) =
    onSuccess(customerInfo)

/**
 * Calls onSuccess at once with no store dialog or charge and grants nothing, so the entitlements
 * stay as they were; the real call runs the store's purchase flow asynchronously.
 */
fun Purchases.purchasePackageWith(
    activity: Activity,
    packageToPurchase: Package,
    onError: (PurchasesError, Boolean) -> Unit,
    onSuccess: (StoreTransaction, CustomerInfo) -> Unit
) = onSuccess(StoreTransaction(packageToPurchase.product.price), customerInfo)

/**
 * Current is null unless a test offered packages; the real SDK fetches offerings from RevenueCat's
 * servers.
 */
fun Purchases.getOfferingsWith(onError: (PurchasesError) -> Unit, onSuccess: (Offerings) -> Unit) =
    onSuccess(Offerings(if (offeredPackages.isEmpty()) null else Offering(offeredPackages.toList())))

fun Purchases.getCustomerInfoWith(onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo) -> Unit) =
    onSuccess(customerInfo)
