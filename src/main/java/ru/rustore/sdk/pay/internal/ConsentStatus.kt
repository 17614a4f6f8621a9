package ru.rustore.sdk.pay.internal

/** The user's consent for a purchase. Serializable as an enum, so it travels in a Bundle. */
enum class ConsentStatus {
    GRANTED,
    DENIED,
}
