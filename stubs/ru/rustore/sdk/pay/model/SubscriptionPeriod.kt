// Stand-in for the pay SDK's subscription periods (ru.rustore.sdk.pay.model): the pay SDK is not
// served by any registry. Durations are ISO 8601 periods such as "P1M"; prices are in minor units.
package ru.rustore.sdk.pay.model

sealed interface SubscriptionPeriod

data class TrialPeriod(val duration: String, val currency: String, val price: Int) : SubscriptionPeriod

data class PromoPeriod(val duration: String, val currency: String, val price: Int) : SubscriptionPeriod

data class MainPeriod(val duration: String, val currency: String, val price: Int) : SubscriptionPeriod

data class GracePeriod(val duration: String) : SubscriptionPeriod

data class HoldPeriod(val duration: String) : SubscriptionPeriod
