package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.PurchaseId

/** Holds the payment state of the purchase shown on the pay SDK's screens. */
class PaymentStateHolder(val repository: PaymentRepository)

/** Loads the payment details of one purchase from the pay service; until then they are null. */
class PaymentRepository(purchaseId: PurchaseId) {
    var state = PaymentState(paymentDetails = null)
        private set

    init {
        RuStorePayClient.getInstance().purchaseInteractor.getPurchase(purchaseId = purchaseId)
            .addOnSuccessListener { purchase ->
                state = PaymentState(PaymentDetails(id = purchase.invoiceId.value))
            }
    }
}

data class PaymentState(val paymentDetails: PaymentDetails?)

/** The payment details of a purchase; [id] is its invoice id. */
data class PaymentDetails(val id: String)
