// Stand-in for the pay SDK's purchase discounts (ru.rustore.sdk.pay.model): the pay SDK is not served
// by any registry. A purchase lists the discounts applied to its amount.
package ru.rustore.sdk.pay.model

sealed interface PurchaseDiscountItem {
    val discountValue: DiscountValue
}

data class PromotionDiscount(override val discountValue: DiscountValue, val code: PromotionCode) : PurchaseDiscountItem

data class CouponDiscount(override val discountValue: DiscountValue) : PurchaseDiscountItem

data class UnknownDiscount(override val discountValue: DiscountValue) : PurchaseDiscountItem
