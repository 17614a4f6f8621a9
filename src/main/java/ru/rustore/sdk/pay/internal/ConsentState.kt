package ru.rustore.sdk.pay.internal

/** What the consent screen shows. */
sealed interface ConsentState {
    data object Content : ConsentState

    data object Loading : ConsentState

    /** Sending [status] failed; retry sends it again. */
    data class Error(val status: ConsentStatus) : ConsentState
}
