package ru.rustore.sdk.pay.internal

import android.util.Log
import ru.rustore.sdk.pay.model.PurchaseId

/** Records the user's consent choices. Analytics is not rebuilt here: the event goes to the log. */
class ConsentReporter {
    fun report(
        status: ConsentStatus,
        source: String,
        paymentDetailsId: String?,
        purchaseId: PurchaseId,
    ) {
        Log.i(
            TAG,
            "Consent choice: status=$status, source=$source, " +
                "paymentDetailsId=$paymentDetailsId, purchaseId=${purchaseId.value}",
        )
    }

    private companion object {
        const val TAG = "ConsentReporter"
    }
}
