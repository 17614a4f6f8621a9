// Stand-in for the pay SDK's interactors (ru.rustore.sdk.pay): the pay SDK is not served by any
// registry. Each call works on the client's in-memory state later on the main looper (see Task).
package ru.rustore.sdk.pay

import android.content.Intent
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.core.util.RuStoreUtils
import ru.rustore.sdk.pay.callback.PurchaseEventListener
import ru.rustore.sdk.pay.model.AcknowledgementState
import ru.rustore.sdk.pay.model.CouponGenerator
import ru.rustore.sdk.pay.model.CouponProductScope
import ru.rustore.sdk.pay.model.CouponUserStatus
import ru.rustore.sdk.pay.model.DeveloperPayload
import ru.rustore.sdk.pay.model.DiscountValue
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PreferredPurchaseType
import ru.rustore.sdk.pay.model.Product
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.ProductPurchaseStatus
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.Promotion
import ru.rustore.sdk.pay.model.PromotionCode
import ru.rustore.sdk.pay.model.PromotionDiscount
import ru.rustore.sdk.pay.model.PromotionDiscountType
import ru.rustore.sdk.pay.model.PromotionStatus
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseStatus
import ru.rustore.sdk.pay.model.Quantity
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.SdkTheme
import ru.rustore.sdk.pay.model.SubscriptionPurchaseStatus
import ru.rustore.sdk.pay.model.UserAuthorizationStatus
import ru.rustore.sdk.pay.model.UserCoupon
import java.util.Date
import java.util.UUID

class UserInteractor internal constructor(private val client: RuStorePayClient) {
    fun getUserAuthorizationStatus(): Task<UserAuthorizationStatus> = Task.later {
        // In this stub the answer comes only from the flag the host sets with signInUser(),
        // whereas the RuStore SDK reports whether a user is signed in to the RuStore app.
        if (client.userSignedIn) UserAuthorizationStatus.AUTHORIZED else UserAuthorizationStatus.UNAUTHORIZED
    }
}

class ProductInteractor internal constructor(private val client: RuStorePayClient) {
    /** The catalogue's products among the ids, in the ids' order; unknown ids are left out. */
    fun getProducts(productIds: List<ProductId>): Task<List<Product>> = Task.later {
        productIds.mapNotNull { client.products[it] }
    }
}

class PurchaseInteractor internal constructor(private val client: RuStorePayClient) {
    fun getPurchaseAvailability(): Task<PurchaseAvailabilityResult> = Task.later {
        if (RuStoreUtils.isRuStoreInstalled(client.context)) {
            PurchaseAvailabilityResult.Available
        } else {
            PurchaseAvailabilityResult.Unavailable(RuStorePaymentException.RuStoreNotInstalled())
        }
    }

    /** sdkTheme styles the payment screens, which the stand-in does not show. */
    fun purchase(
        productPurchaseParams: ProductPurchaseParams,
        preferredPurchaseType: PreferredPurchaseType,
        sdkTheme: SdkTheme,
        purchaseEventListener: PurchaseEventListener?,
    ): Task<ProductPurchaseResult> = Task.later {
        pay(productPurchaseParams, preferredPurchaseType, purchaseEventListener)
    }

    /** A paid two-step purchase waits for confirmTwoStepPurchase or cancelTwoStepPurchase. */
    fun purchaseTwoStep(
        productPurchaseParams: ProductPurchaseParams,
        sdkTheme: SdkTheme,
        purchaseEventListener: PurchaseEventListener?,
    ): Task<ProductPurchaseResult> =
        purchase(productPurchaseParams, PreferredPurchaseType.TWO_STEP, sdkTheme, purchaseEventListener)

    fun confirmTwoStepPurchase(purchaseId: PurchaseId, developerPayload: DeveloperPayload?): Task<Unit> =
        Task.later { settleTwoStep(purchaseId, ProductPurchaseStatus.CONFIRMED, developerPayload) }

    fun cancelTwoStepPurchase(purchaseId: PurchaseId): Task<Unit> =
        Task.later { settleTwoStep(purchaseId, ProductPurchaseStatus.CANCELLED, null) }

    fun updateAcknowledgementState(
        purchaseId: PurchaseId,
        state: AcknowledgementState,
        developerPayload: DeveloperPayload?,
    ): Task<Unit> = Task.later {
        update(purchaseId) { it.copy(acknowledgementState = state, developerPayload = developerPayload ?: it.developerPayload) }
    }

    fun getPurchase(purchaseId: PurchaseId): Task<Purchase> = Task.later { find(purchaseId) }

    /** A null filter matches any purchase. */
    fun getPurchases(
        productType: ProductType?,
        purchaseStatus: PurchaseStatus?,
        acknowledgementState: AcknowledgementState?,
    ): Task<List<Purchase>> = Task.later {
        client.purchases.values.filter {
            it.productType.matches(productType) && it.status.matches(purchaseStatus) &&
                it.acknowledgementState.matches(acknowledgementState)
        }
    }

    fun getBillingSubscriptions(): Task<List<Purchase>> = Task.later {
        client.purchases.values.filter { it.productType == ProductType.SUBSCRIPTION }
    }

    /** Records the user's consent choice for a purchase the client made. */
    fun updateConsent(purchaseId: PurchaseId, granted: Boolean): Task<Unit> = Task.later {
        find(purchaseId)
        client.consents[purchaseId] = granted
    }

    /** Stand-in-only: the consent choice recorded for a purchase, or null if none. */
    fun consentOf(purchaseId: PurchaseId): Boolean? = client.consents[purchaseId]

    private fun find(purchaseId: PurchaseId): Purchase =
        client.purchases[purchaseId] ?: throw RuStorePaymentException.PurchaseNotFound(purchaseId)

    private fun update(purchaseId: PurchaseId, change: (Purchase) -> Purchase) {
        client.purchases[purchaseId] = change(find(purchaseId))
    }

    private fun settleTwoStep(purchaseId: PurchaseId, status: ProductPurchaseStatus, developerPayload: DeveloperPayload?) {
        val purchase = find(purchaseId)
        if (purchase.status != statusOf(purchase.productType, ProductPurchaseStatus.PAID)) {
            throw RuStorePaymentException.InvalidPurchaseState(purchaseId, purchase.status)
        }
        update(purchaseId) {
            it.copy(status = statusOf(it.productType, status), developerPayload = developerPayload ?: it.developerPayload)
        }
    }

    /**
     * Creates the purchase and takes it through the payment, telling the listener each step. Unless
     * payNextPayment() was called the payment is left unpaid and the purchase is cancelled.
     */
    private fun pay(
        params: ProductPurchaseParams,
        purchaseType: PreferredPurchaseType,
        listener: PurchaseEventListener?,
    ): ProductPurchaseResult {
        val product = client.products[params.productId] ?: run {
            listener?.onPaymentFailed(null, null)
            throw RuStorePaymentException.ProductNotFound(params.productId)
        }
        val quantity = params.quantity ?: Quantity(1)
        val discounts = client.promotions
            .filter { it.status == PromotionStatus.ACTIVE && product.productId in it.productIds }
            .map { PromotionDiscount(DiscountValue(discountOf(it, product.price) * quantity.value), it.code) }
        // In this stub both ids are random UUIDs made on the device, whereas the RuStore SDK gets
        // its purchase and invoice ids from the store's payment service.
        val purchaseId = PurchaseId(UUID.randomUUID().toString())
        val invoiceId = InvoiceId(UUID.randomUUID().toString())
        client.purchases[purchaseId] = Purchase(
            purchaseId = purchaseId,
            invoiceId = invoiceId,
            productId = product.productId,
            productType = product.type,
            status = statusOf(product.type, ProductPurchaseStatus.INVOICE_CREATED),
            acknowledgementState = AcknowledgementState.UNACKNOWLEDGED,
            purchaseType = purchaseType,
            quantity = quantity,
            amount = product.price * quantity.value - discounts.sumOf { it.discountValue.value },
            currency = product.currency,
            purchaseTime = Date(),
            discounts = discounts,
            orderId = params.orderId,
            developerPayload = params.developerPayload,
        )
        listener?.onPurchaseCreated(purchaseId, invoiceId)
        listener?.onPaymentStarted(purchaseId, invoiceId)
        if (!client.payNext) {
            update(purchaseId) { it.copy(status = statusOf(it.productType, ProductPurchaseStatus.CANCELLED)) }
            listener?.onPurchaseCancelled(purchaseId, invoiceId)
            throw RuStorePaymentException.PaymentCancelled(purchaseId)
        }
        client.payNext = false
        val paid = if (purchaseType == PreferredPurchaseType.TWO_STEP) ProductPurchaseStatus.PAID else ProductPurchaseStatus.CONFIRMED
        update(purchaseId) { it.copy(status = statusOf(it.productType, paid)) }
        listener?.onPaymentCompleted(purchaseId, invoiceId)
        return ProductPurchaseResult(purchaseId, invoiceId, product.productId, params.orderId, purchaseType, quantity)
    }

    /** A promotion's discount on one unit of a product's price. */
    private fun discountOf(promotion: Promotion, price: Int): Int = when (val type = promotion.discountType) {
        is PromotionDiscountType.PercentDiscount -> price * type.percents / 100
        is PromotionDiscountType.PromoCost -> price - type.value
    }

    /** A subscription's statuses mirror a product's, with ACTIVE in place of CONFIRMED. */
    private fun statusOf(type: ProductType, status: ProductPurchaseStatus): PurchaseStatus = when {
        type != ProductType.SUBSCRIPTION -> status
        status == ProductPurchaseStatus.CONFIRMED -> SubscriptionPurchaseStatus.ACTIVE
        else -> SubscriptionPurchaseStatus.valueOf(status.name)
    }
}

class PromotionInteractor internal constructor(private val client: RuStorePayClient) {
    /** A null filter matches any promotion; dates bound the promotion's start and end. */
    fun getPromotions(statuses: List<PromotionStatus>?, startDateFrom: Date?, endDateTo: Date?): Task<List<Promotion>> =
        Task.later {
            client.promotions.filter {
                it.status.isIn(statuses) && within(it.startDate, it.endDate, startDateFrom, endDateTo)
            }
        }

    fun getPromotion(code: PromotionCode): Task<Promotion> = Task.later {
        client.promotions.firstOrNull { it.code == code } ?: throw RuStorePaymentException.PromotionNotFound(code)
    }
}

class CouponInteractor internal constructor(private val client: RuStorePayClient) {
    /** A null filter matches any generator; dates bound its deep link's validity. */
    fun getCouponGenerators(
        couponProductScopes: List<CouponProductScope>?,
        firstPurchaseOnly: Boolean?,
        deepLinkDateIntervalStart: Date?,
        deepLinkDateIntervalEnd: Date?,
    ): Task<List<CouponGenerator>> = Task.later {
        client.couponGenerators.filter {
            it.productScope.isIn(couponProductScopes) && it.firstPurchaseOnly.matches(firstPurchaseOnly) &&
                within(it.deepLinkDateStart, it.deepLinkDateEnd, deepLinkDateIntervalStart, deepLinkDateIntervalEnd)
        }
    }

    /** A null filter matches any coupon; dates bound the coupon's validity. */
    fun getUserCouponsInfo(
        couponProductScopes: List<CouponProductScope>?,
        firstPurchaseOnly: Boolean?,
        couponUserStatuses: List<CouponUserStatus>?,
        couponDateIntervalStart: Date?,
        couponDateIntervalEnd: Date?,
    ): Task<List<UserCoupon>> = Task.later {
        client.userCoupons.filter {
            it.productScope.isIn(couponProductScopes) && it.firstPurchaseOnly.matches(firstPurchaseOnly) &&
                it.status.isIn(couponUserStatuses) &&
                within(it.dateStart, it.dateEnd, couponDateIntervalStart, couponDateIntervalEnd)
        }
    }
}

/** Keeps the last intent (and theme) handed over, as the payment screens would resume from it. */
class IntentInteractor internal constructor() {
    @Volatile
    var intent: Intent? = null
        private set

    @Volatile
    var sdkTheme: SdkTheme? = null
        private set

    fun proceedIntent(intent: Intent, sdkTheme: SdkTheme) {
        this.intent = intent
        this.sdkTheme = sdkTheme
    }
}

private fun <T> T.matches(filter: T?): Boolean = filter == null || filter == this

private fun <T> T.isIn(filter: List<T>?): Boolean = filter == null || this in filter

/** True when start..end lies within from..to; a null bound is open. */
private fun within(start: Date, end: Date, from: Date?, to: Date?): Boolean =
    (from == null || !start.before(from)) && (to == null || !end.after(to))
