// Stand-in for the pay SDK's id and value wrappers (ru.rustore.sdk.pay.model): the pay SDK is not
// served by any registry. Each holds one value; Gson writes each as {"value": ...}.
package ru.rustore.sdk.pay.model

import java.io.Serializable

data class ProductId(val value: String) : Serializable

/** Serializable: the consent screen reads it from a Bundle. */
data class PurchaseId(val value: String) : Serializable

data class InvoiceId(val value: String) : Serializable

data class OrderId(val value: String) : Serializable

data class DeveloperPayload(val value: String) : Serializable

data class AppUserId(val value: String) : Serializable

data class AppUserEmail(val value: String) : Serializable

data class Quantity(val value: Int) : Serializable

data class PromotionCode(val value: String) : Serializable

data class Currency(val value: String) : Serializable

/** A discount's amount in minor currency units. */
data class DiscountValue(val value: Int) : Serializable
