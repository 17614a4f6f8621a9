/*
 * Holds one coupon generator record as thirteen read-only properties and gives it value semantics
 * by hand. Its equals, hashCode and toString all cover the same properties in the same order, as a
 * data class would, but it has no copy or component functions. Equal instances therefore always
 * hash alike, so the type can serve as a map key or set member.
 */
package ru.rustore.sdk.pay.internal

class CouponGeneratorDto(
    deepLink: String,
    name: String,
    deepLinkCouponType: String,
    isFirstPurchaseOnly: Boolean,
    userShortDescription: String,
    userFullDescription: String,
    publisherDescription: String?,
    deepLinkDateInterval: DateInterval,
    intervalCouponType: String,
    couponDuration: Long?,
    couponNominal: Long,
    couponMaxQuantity: Long,
    minProductPrice: Long?,
) {
    /**
     * Each property is fixed at construction and has no setter.
     */
    val deepLink: String = deepLink
    val name: String = name
    val deepLinkCouponType: String = deepLinkCouponType
    val isFirstPurchaseOnly: Boolean = isFirstPurchaseOnly
    val userShortDescription: String = userShortDescription
    val userFullDescription: String = userFullDescription
    val publisherDescription: String? = publisherDescription
    val deepLinkDateInterval: DateInterval = deepLinkDateInterval
    val intervalCouponType: String = intervalCouponType
    val couponDuration: Long? = couponDuration
    val couponNominal: Long = couponNominal
    val couponMaxQuantity: Long = couponMaxQuantity
    val minProductPrice: Long? = minProductPrice

    /**
     * Properties are compared one by one with ==, so nullable ones match when both are null, and
     * deepLinkDateInterval is compared with its own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CouponGeneratorDto) return false

        if (deepLink != other.deepLink) return false
        if (name != other.name) return false
        if (deepLinkCouponType != other.deepLinkCouponType) return false
        if (isFirstPurchaseOnly != other.isFirstPurchaseOnly) return false
        if (userShortDescription != other.userShortDescription) return false
        if (userFullDescription != other.userFullDescription) return false
        if (publisherDescription != other.publisherDescription) return false
        if (deepLinkDateInterval != other.deepLinkDateInterval) return false
        if (intervalCouponType != other.intervalCouponType) return false
        if (couponDuration != other.couponDuration) return false
        if (couponNominal != other.couponNominal) return false
        if (couponMaxQuantity != other.couponMaxQuantity) return false
        if (minProductPrice != other.minProductPrice) return false

        return true
    }

    /**
     * Folds each property into the running value as 31 * result + hash, with Int overflow wrapping
     * around. A null property adds 0, a Boolean adds 1231 or 1237, and a Long folds its two 32-bit
     * halves together, so a couponNominal of 100 adds 100.
     */
    override fun hashCode(): Int {
        var result = deepLink.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + deepLinkCouponType.hashCode()
        result = 31 * result + isFirstPurchaseOnly.hashCode()
        result = 31 * result + userShortDescription.hashCode()
        result = 31 * result + userFullDescription.hashCode()
        result = 31 * result + publisherDescription.hashCode()
        result = 31 * result + deepLinkDateInterval.hashCode()
        result = 31 * result + intervalCouponType.hashCode()
        result = 31 * result + couponDuration.hashCode()
        result = 31 * result + couponNominal.hashCode()
        result = 31 * result + couponMaxQuantity.hashCode()
        result = 31 * result + minProductPrice.hashCode()
        return result
    }

    /**
     * Lists every property, descriptions included, and prints null for absent optional values.
     */
    override fun toString(): String {
        return "CouponGeneratorDto(deepLink=$deepLink, name=$name, deepLinkCouponType=$deepLinkCouponType, isFirstPurchaseOnly=$isFirstPurchaseOnly, userShortDescription=$userShortDescription, userFullDescription=$userFullDescription, publisherDescription=$publisherDescription, deepLinkDateInterval=$deepLinkDateInterval, intervalCouponType=$intervalCouponType, couponDuration=$couponDuration, couponNominal=$couponNominal, couponMaxQuantity=$couponMaxQuantity, minProductPrice=$minProductPrice)"
    }
}
