// Stand-in for the pay SDK's RuStorePaymentException (ru.rustore.sdk.pay.model): the pay SDK is not
// served by any registry. The errors the stand-in's billing reports.
package ru.rustore.sdk.pay.model

sealed class RuStorePaymentException(message: String) : RuntimeException(message) {
    class RuStorePayClientNotCreated : RuStorePaymentException("RuStorePayClient is not created")

    class RuStoreNotInstalled : RuStorePaymentException("RuStore is not installed")

    class ProductNotFound(productId: ProductId) : RuStorePaymentException("Product not found: ${productId.value}")

    class PurchaseNotFound(purchaseId: PurchaseId) : RuStorePaymentException("Purchase not found: ${purchaseId.value}")

    class PromotionNotFound(code: PromotionCode) : RuStorePaymentException("Promotion not found: ${code.value}")

    class InvalidPurchaseState(purchaseId: PurchaseId, status: PurchaseStatus) :
        RuStorePaymentException("Purchase ${purchaseId.value} is $status")

    class PaymentCancelled(purchaseId: PurchaseId) : RuStorePaymentException("Payment not completed: ${purchaseId.value}")
}
