// Stand-in for the pay SDK's PurchaseEventListener (ru.rustore.sdk.pay.callback): the pay SDK is not
// served by any registry. Hears a purchase's steps; ids are null when no purchase was created.
package ru.rustore.sdk.pay.callback

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId

interface PurchaseEventListener {
    fun onPurchaseCreated(purchaseId: PurchaseId, invoiceId: InvoiceId)

    fun onPaymentStarted(purchaseId: PurchaseId, invoiceId: InvoiceId)

    fun onPaymentCompleted(purchaseId: PurchaseId, invoiceId: InvoiceId)

    fun onPaymentFailed(purchaseId: PurchaseId?, invoiceId: InvoiceId?)

    fun onPurchaseCancelled(purchaseId: PurchaseId?, invoiceId: InvoiceId?)
}
