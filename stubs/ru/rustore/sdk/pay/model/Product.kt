// Stand-in for the pay SDK's Product (ru.rustore.sdk.pay.model): the pay SDK is not served by any
// registry. A catalogue entry; price in minor currency units.
package ru.rustore.sdk.pay.model

import android.net.Uri

data class Product(
    val productId: ProductId,
    val type: ProductType,
    val title: String,
    val price: Int,
    val currency: String,
    val imageUrl: Uri,
    val description: String? = null,
    /** Set for a subscription only. */
    val subscriptionPeriods: List<SubscriptionPeriod>? = null,
)
