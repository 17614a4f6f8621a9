// Stand-in for the pay SDK's RuStorePayClient (ru.rustore.sdk.pay): the pay SDK is not served by any
// registry. A plain in-memory billing that answers unpaid: it holds the catalogue the host fills, makes
// its own purchases, and completes a payment only after a test's own payNextPayment() call.
package ru.rustore.sdk.pay

import android.content.Context
import ru.rustore.sdk.pay.model.CouponGenerator
import ru.rustore.sdk.pay.model.Product
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.Promotion
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.UserCoupon

class RuStorePayClient private constructor(internal val context: Context) {
    internal val products = LinkedHashMap<ProductId, Product>()
    internal val promotions = mutableListOf<Promotion>()
    internal val couponGenerators = mutableListOf<CouponGenerator>()
    internal val userCoupons = mutableListOf<UserCoupon>()
    internal val purchases = LinkedHashMap<PurchaseId, Purchase>()
    internal val consents = HashMap<PurchaseId, Boolean>()
    internal var payNext = false
    internal var userSignedIn = false

    val userInteractor = UserInteractor(this)
    val purchaseInteractor = PurchaseInteractor(this)
    val productInteractor = ProductInteractor(this)
    val promotionInteractor = PromotionInteractor(this)
    val couponInteractor = CouponInteractor(this)
    val intentInteractor = IntentInteractor()

    /** Stand-in-only: puts a product (a subscription too) into the catalogue. */
    fun addProduct(product: Product) {
        products[product.productId] = product
    }

    /** Stand-in-only: adds a promotion; while ACTIVE it discounts purchases of its products. */
    fun addPromotion(promotion: Promotion) {
        promotions += promotion
    }

    /** Stand-in-only: adds a coupon generator. */
    fun addCouponGenerator(generator: CouponGenerator) {
        couponGenerators += generator
    }

    /** Stand-in-only: gives the user a coupon. */
    fun addUserCoupon(coupon: UserCoupon) {
        userCoupons += coupon
    }

    /** Stand-in-only, for a test's own call: the next payment succeeds instead of being left unpaid. */
    fun payNextPayment() {
        payNext = true
    }

    /** Stand-in-only: a user is signed in to the store from now on. */
    fun signInUser() {
        userSignedIn = true
    }

    companion object {
        @Volatile
        private var instance: RuStorePayClient? = null

        /**
         * Stand-in-only: the real SDK creates its client at app start; here the host does. Each call
         * makes a client with an empty state that replaces any earlier one.
         */
        @JvmStatic
        fun create(context: Context): RuStorePayClient =
            RuStorePayClient(context.applicationContext ?: context).also { instance = it }

        /** Stand-in-only: drops the client, so getInstance() throws until create() is called. */
        @JvmStatic
        fun clear() {
            instance = null
        }

        @JvmStatic
        fun getInstance(): RuStorePayClient =
            instance ?: throw RuStorePaymentException.RuStorePayClientNotCreated()
    }
}
