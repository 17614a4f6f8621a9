// Stand-in for the pay SDK's purchase models (ru.rustore.sdk.pay.model): the pay SDK is not served by
// any registry. Purchase is what getPurchase(s) return; ProductPurchaseResult is what a completed
// payment returns; ProductPurchaseParams is what the game asks to buy.
package ru.rustore.sdk.pay.model

import java.util.Date

data class Purchase(
    val purchaseId: PurchaseId,
    val invoiceId: InvoiceId,
    val productId: ProductId,
    val productType: ProductType,
    val status: PurchaseStatus,
    val acknowledgementState: AcknowledgementState,
    val purchaseType: PreferredPurchaseType,
    val quantity: Quantity,
    /** Price times quantity less the discounts, in minor currency units. */
    val amount: Int,
    val currency: String,
    val purchaseTime: Date,
    val discounts: List<PurchaseDiscountItem>,
    val orderId: OrderId?,
    val developerPayload: DeveloperPayload?,
)

data class ProductPurchaseResult(
    val purchaseId: PurchaseId,
    val invoiceId: InvoiceId,
    val productId: ProductId,
    val orderId: OrderId?,
    val purchaseType: PreferredPurchaseType,
    val quantity: Quantity,
)

data class ProductPurchaseParams(
    val productId: ProductId,
    val quantity: Quantity?,
    val orderId: OrderId?,
    val developerPayload: DeveloperPayload?,
    val appUserId: AppUserId?,
    val appUserEmail: AppUserEmail?,
)

sealed interface PurchaseAvailabilityResult {
    data object Available : PurchaseAvailabilityResult

    data class Unavailable(val cause: Throwable) : PurchaseAvailabilityResult
}
