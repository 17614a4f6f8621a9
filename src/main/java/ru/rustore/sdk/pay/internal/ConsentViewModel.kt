package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.reactive.subject.BehaviorSubject

/** State and actions of the consent screen for one purchase. */
class ConsentViewModel(
    consentStatus: ConsentStatus,
    val purchaseId: PurchaseId,
) : ViewModel() {
    /** The consent held for the purchase; it changes once the pay service records a new choice. */
    var consentStatus: ConsentStatus = consentStatus
        private set

    /** The screen's state, held once: observed through stateSubject, read through stateFlow. */
    val stateSubject = BehaviorSubject<ConsentState>(ConsentState.Content)
    val stateFlow: BehaviorSubject<ConsentState> get() = stateSubject

    val consentReporter = ConsentReporter()
    val paymentStateHolder = PaymentStateHolder(PaymentRepository(purchaseId))
    val router = Router

    /** Where a choice is made from: the screen changing the consent held so far. */
    fun reportSource(): String = "consent_screen_" + consentStatus.name.lowercase()

    /**
     * Sends [status] to the pay service for this purchase. On success the screen is left; on
     * failure it shows the error, from which retry sends the same status.
     */
    fun updateStatus(status: ConsentStatus) {
        stateSubject.onNext(ConsentState.Loading)
        RuStorePayClient.getInstance().purchaseInteractor
            .updateConsent(purchaseId = purchaseId, granted = status == ConsentStatus.GRANTED)
            .addOnSuccessListener {
                consentStatus = status
                stateSubject.onNext(ConsentState.Content)
                router.navigator.fragmentManager()?.popBackStack()
            }
            .addOnFailureListener { stateSubject.onNext(ConsentState.Error(status)) }
    }
}

class ConsentViewModelFactory(
    private val consentStatus: ConsentStatus,
    private val purchaseId: PurchaseId,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ConsentViewModel(consentStatus, purchaseId) as T
}
