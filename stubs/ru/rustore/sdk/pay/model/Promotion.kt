// Stand-in for the pay SDK's promotion and coupon models (ru.rustore.sdk.pay.model): the pay SDK is
// not served by any registry. Catalogue entries that the host adds; dates bound their validity.
package ru.rustore.sdk.pay.model

import java.util.Date

sealed interface PromotionDiscountType {
    data class PercentDiscount(val percents: Int) : PromotionDiscountType

    /** The promotional price in minor currency units. */
    data class PromoCost(val value: Int, val currency: Currency) : PromotionDiscountType
}

/** A promotion applies its discount to purchases of its products while it is ACTIVE. */
data class Promotion(
    val code: PromotionCode,
    val name: String,
    val status: PromotionStatus,
    val startDate: Date,
    val endDate: Date,
    val discountType: PromotionDiscountType,
    val productIds: List<ProductId>,
)

sealed interface IntervalCouponType {
    /** The coupon is valid within fixed dates. */
    data object Fixed : IntervalCouponType

    /** The coupon is valid for a duration (ISO 8601) from when it is issued. */
    data class Relative(val duration: String) : IntervalCouponType
}

data class CouponGenerator(
    val name: String,
    val deepLink: String,
    val productScope: CouponProductScope,
    val firstPurchaseOnly: Boolean,
    val deepLinkDateStart: Date,
    val deepLinkDateEnd: Date,
    val intervalCouponType: IntervalCouponType,
    val nominal: Int,
)

data class UserCoupon(
    val code: String,
    val productScope: CouponProductScope,
    val firstPurchaseOnly: Boolean,
    val status: CouponUserStatus,
    val dateStart: Date,
    val dateEnd: Date,
    val nominal: Int,
)
