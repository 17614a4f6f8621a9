/*
 * Robolectric tests for RuStoreGodotPay against a seeded RuStorePayClient. Every plugin call emits
 * Godot signals whose JSON string arguments are parsed with Gson and walked by path. call() clears
 * the recorded signals, runs the plugin, then drains the main looper, so it returns signals
 * emitted either at once or later by the SDK. The fixture holds products, promotions, coupon
 * generators and user coupons with differing statuses, scopes and date ranges, and each filter
 * test picks them apart on those values.
 */
package ru.rustore.godot.pay

import android.app.Activity
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import org.godotengine.godot.Dictionary
import org.godotengine.godot.Godot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.rustore.godot.pay.internal.DateParser
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.*
import ru.rustore.sdk.pay.model.CouponProductScope.*

@RunWith(RobolectricTestRunner::class)
class RuStoreGodotPayTest {
    // Holds a signal name with its "rustore_" prefix removed, plus its arguments; json() parses
    // argument i as a JSON string.
    data class Sig(val name: String, val args: List<Any?>) {
        fun json(i: Int = 0): JsonElement = JsonParser.parseString(args[i] as String)
    }

    private val signals = mutableListOf<Sig>()
    private lateinit var activity: Activity
    private lateinit var plugin: RuStoreGodotPay
    private lateinit var client: RuStorePayClient

    // Builds midnight UTC of the given day; the !! turns DateParser's nullable result into a
    // value.
    private fun d(day: String) = DateParser.parse("${day}T00:00:00Z")!!

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        plugin = RuStoreGodotPay(Godot(activity).apply {
            setSignalListener { _, name, args -> signals += Sig(name.removePrefix("rustore_"), args.toList()) }
        })
        // The client is seeded with two products, one of them a subscription, an active and a
        // finished promotion, two coupon generators and two user coupons, each pair from different
        // dates.
        client = RuStorePayClient.create(activity)
        val img = Uri.parse("https://img.test/gems.png")
        client.addProduct(Product(ProductId("gems"), ProductType.CONSUMABLE_PRODUCT, "Gems", 10000, "RUB", img))
        client.addProduct(Product(ProductId("vip"), ProductType.SUBSCRIPTION, "VIP", 30000, "RUB", img,
            subscriptionPeriods = listOf(TrialPeriod("P7D", "RUB", 0), GracePeriod("P3D"))))
        client.addPromotion(Promotion(PromotionCode("SALE"), "Sale", PromotionStatus.ACTIVE, d("2025-01-01"),
            d("2025-02-01"), PromotionDiscountType.PercentDiscount(10), listOf(ProductId("gems"))))
        client.addPromotion(Promotion(PromotionCode("OLD"), "Old", PromotionStatus.FINISHED, d("2024-01-01"),
            d("2024-02-01"), PromotionDiscountType.PromoCost(5000, Currency("RUB")), listOf(ProductId("vip"))))
        client.addCouponGenerator(CouponGenerator("G1", "https://g1", PRODUCTS, true, d("2025-01-01"),
            d("2025-02-01"), IntervalCouponType.Fixed, 100))
        client.addCouponGenerator(CouponGenerator("G2", "https://g2", SUBSCRIPTIONS, false, d("2024-01-01"),
            d("2024-02-01"), IntervalCouponType.Relative("P30D"), 200))
        client.addUserCoupon(UserCoupon("C1", ALL, false, CouponUserStatus.ACTIVE, d("2025-01-01"), d("2025-02-01"), 100))
        client.addUserCoupon(UserCoupon("C2", PRODUCTS, true, CouponUserStatus.USED, d("2024-01-01"), d("2024-02-01"), 50))
    }

    /** Runs plugin calls, lets the main looper finish the SDK's work, returns the signals emitted. */
    private fun call(f: RuStoreGodotPay.() -> Unit): List<Sig> {
        // Clearing first means the result holds only the signals of this call.
        signals.clear()
        plugin.f()
        shadowOf(Looper.getMainLooper()).idle()
        return signals.toList()
    }

    // single() fails the test when the call emits no signal or more than one.
    private fun one(f: RuStoreGodotPay.() -> Unit) = call(f).single()

    // Int steps index into arrays and String steps look up object keys, so at("purchaseId",
    // "value") reads the nested purchase id.
    private fun JsonElement.at(vararg path: Any): JsonElement =
        path.fold(this) { e, k -> if (k is Int) e.asJsonArray[k] else e.asJsonObject[k as String] }

    // Applies the same path to each element of the top-level array and collects the results.
    private fun Sig.all(vararg path: Any) = JsonArray().apply { json().asJsonArray.forEach { add(it.at(*path)) } }

    private fun Sig.list(vararg path: Any) = all(*path).map { it.asString }

    private fun dict(vararg pairs: Pair<String, Any>) = Dictionary().apply { putAll(pairs) }

    // Unless paid is set, the payment ends cancelled, as the purchase test shows. twoStep switches
    // to purchaseTwoStep with the DARK theme, and events=false leaves only the final result
    // signal.
    private fun buy(product: String, paid: Boolean = false, twoStep: Boolean = false, events: Boolean = true): List<Sig> {
        if (paid) client.payNextPayment()
        return call {
            if (twoStep) purchaseTwoStep(dict("productId" to product), "DARK", events)
            else purchase(dict("productId" to product), "ONE_STEP", "LIGHT", events)
        }
    }

    // Reads the purchase id from the first signal, which is on_purchase_created when events are on
    // and the result signal otherwise.
    private fun List<Sig>.purchaseId() = first().json().at("purchaseId", "value").asString

    private fun List<Sig>.names() = map { it.name }

    // Failure signals carry the id as the first argument and the error JSON, with its simpleName,
    // as the last one.
    private fun assertError(sig: Sig, name: String, id: String?, simpleName: String) {
        assertEquals(name, sig.name)
        if (id != null) assertEquals(id, sig.args[0])
        assertEquals(simpleName, sig.json(sig.args.size - 1).at("simpleName").asString)
    }

    @Test
    fun userAuthorizationStatus() {
        assertEquals(Sig("on_get_user_authorization_status_success", listOf("UNAUTHORIZED")),
            one { getUserAuthorizationStatus() })
        // The status reads UNAUTHORIZED until the fake client signs a user in.
        client.signInUser()
        assertEquals(listOf("AUTHORIZED"), one { getUserAuthorizationStatus() }.args)
    }

    @Test
    fun purchaseAvailability() {
        val unavailable = one { getPurchaseAvailability() }.json()
        assertFalse(unavailable.at("isAvailable").asBoolean)
        // Availability stays false, with a RuStoreNotInstalled cause, until a package named
        // ru.vk.store is installed in the shadow package manager.
        assertEquals("RuStoreNotInstalled", unavailable.at("cause", "simpleName").asString)
        assertEquals("RuStore is not installed", unavailable.at("cause", "detailMessage").asString)
        assertFalse(plugin.isRuStoreInstalled())
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "ru.vk.store" })
        assertTrue(plugin.isRuStoreInstalled())
        // Once RuStore is present, the whole payload is exactly this JSON string.
        assertEquals(Sig("get_purchase_availability_success", listOf("{\"isAvailable\": true}")),
            one { getPurchaseAvailability() })
    }

    @Test
    fun products() {
        // An unknown id is skipped without an error, and the result keeps the requested order.
        val sig = one { getProducts(arrayOf("vip", "nope", "gems")) }
        assertEquals("on_get_products_success", sig.name)
        assertEquals(listOf("vip", "gems"), sig.list("productId", "value"))
        assertEquals(listOf("SUBSCRIPTION", "CONSUMABLE_PRODUCT"), sig.list("type"))
    }

    @Test
    fun purchases() {
        val cancelled = buy("gems").purchaseId()
        val paid = buy("gems", paid = true, events = false).purchaseId()
        // Empty strings apply no filter, so both purchases come back, oldest first.
        assertEquals(listOf(cancelled, paid), one { getPurchases("", "", "") }.list("purchaseId", "value"))
        // The status filter uses the qualified "ProductPurchaseStatus.CONFIRMED" form, and only
        // the paid one-step purchase matches it.
        val confirmed = one { getPurchases("CONSUMABLE_PRODUCT", "ProductPurchaseStatus.CONFIRMED", "UNACKNOWLEDGED") }
        assertEquals(listOf(paid), confirmed.list("purchaseId", "value"))
        val purchase = one { getPurchase(cancelled) }
        assertEquals("on_get_purchase_success", purchase.name)
        assertEquals("CANCELLED", purchase.json().at("status").asString)
        // The invoice id has the 36-character length of a UUID string.
        assertEquals(36, purchase.json().at("invoiceId", "value").asString.length)
    }

    @Test
    fun purchase() {
        val unpaid = buy("gems")
        // With events on, a cancelled payment emits created, started, cancelled and then the
        // failure.
        assertEquals(listOf("on_purchase_created", "on_payment_started", "on_purchase_cancelled", "on_purchase_failure"),
            unpaid.names())
        val created = unpaid[0].json()
        assertEquals("gems", created.at("productId", "value").asString)
        // The cancelled event carries the same purchase JSON as the created event.
        assertEquals(unpaid[2].json(), created)
        assertError(unpaid[3], "on_purchase_failure", "gems", "PaymentCancelled")
        // With events off, a paid purchase emits just its success signal.
        val paid = buy("gems", paid = true, events = false).single()
        assertEquals("on_purchase_success", paid.name)
        assertEquals("gems", paid.json().at("productId", "value").asString)
        assertEquals("ONE_STEP", paid.json().at("purchaseType").asString)
    }

    @Test
    fun twoStep() {
        val first = buy("gems", paid = true, twoStep = true)
        assertEquals(listOf("on_purchase_created", "on_payment_started", "on_payment_completed",
            "on_purchase_two_step_success"), first.names())
        val id = first.purchaseId()
        // A two-step purchase stays PAID until it is confirmed.
        assertEquals("PAID", one { getPurchase(id) }.json().at("status").asString)
        val confirm = dict("purchaseId" to id, "developerPayload" to "dp")
        assertEquals(Sig("on_confirm_two_step_purchase_success", listOf(id)), one { confirmTwoStepPurchase(confirm) })
        val confirmed = one { getPurchase(id) }.json()
        assertEquals("CONFIRMED", confirmed.at("status").asString)
        assertEquals("dp", confirmed.at("developerPayload", "value").asString)
        // A confirmed purchase can no longer be cancelled.
        assertError(one { cancelTwoStepPurchase(id) }, "on_cancel_two_step_purchase_failure", id, "InvalidPurchaseState")
        val second = buy("gems", paid = true, twoStep = true).purchaseId()
        assertEquals(Sig("on_cancel_two_step_purchase_success", listOf(second)), one { cancelTwoStepPurchase(second) })
        // A cancelled two-step purchase can no longer be confirmed.
        assertError(one { confirmTwoStepPurchase(dict("purchaseId" to second)) },
            "on_confirm_two_step_purchase_failure", second, "InvalidPurchaseState")
    }

    @Test
    fun acknowledgement() {
        val id = buy("gems").purchaseId()
        // The Unit result is passed as its string form, "kotlin.Unit", after the purchase id.
        assertEquals(Sig("on_update_acknowledgement_state_success", listOf(id, "kotlin.Unit")),
            one { updateAcknowledgementState(dict("purchaseId" to id, "state" to "ACKNOWLEDGED")) })
        // After the update, the ACKNOWLEDGED filter finds that purchase.
        assertEquals(listOf(id), one { getPurchases("", "", "ACKNOWLEDGED") }.list("purchaseId", "value"))
        assertError(one { updateAcknowledgementState(dict("purchaseId" to "nope", "state" to "ACKNOWLEDGED")) },
            "on_update_acknowledgement_state_failure", "nope", "PurchaseNotFound")
    }

    @Test
    fun billingSubscriptions() {
        buy("gems", paid = true)
        val vip = buy("vip", paid = true).purchaseId()
        val sig = one { getBillingSubscriptions() }
        assertEquals("on_get_billing_subscriptions_success", sig.name)
        // Only the subscription purchase is listed; the consumable is left out.
        assertEquals(listOf(vip), sig.list("purchaseId", "value"))
        assertEquals(listOf("ACTIVE"), sig.list("status"))
    }

    @Test
    fun promotions() {
        // Filtering by status returns only the ACTIVE promotion.
        assertEquals(listOf("SALE"), one { getPromotions(arrayOf("ACTIVE"), "", "") }.list("code", "value"))
        // A date range covering only early 2024 returns only the finished promotion.
        assertEquals(listOf("OLD"), one { getPromotions(arrayOf(), "2024-01-01T00:00:00Z", "2024-06-01T00:00:00Z") }
            .list("code", "value"))
        val sig = one { getPromotion("OLD") }
        assertEquals("on_get_promotion_success", sig.name)
        assertEquals("Old", sig.json().at("name").asString)
        // This failure is checked without an id, so only its name and error type are compared.
        assertError(one { getPromotion("nope") }, "on_get_promotion_failure", null, "PromotionNotFound")
    }

    @Test
    fun coupons() {
        assertEquals(listOf("G1"), one { getCouponGenerators(arrayOf("PRODUCTS"), "", "", "") }.list("name"))
        // The boolean filter is passed as a string, and "false" keeps only G2.
        assertEquals(listOf("G2"), one { getCouponGenerators(arrayOf(), "false", "", "") }.list("name"))
        assertEquals(listOf("G2"), one { getCouponGenerators(arrayOf(), "", "2024-01-01T00:00:00Z", "2024-03-01T00:00:00Z") }
            .list("name"))
        assertEquals(listOf("C2"), one { getUserCouponsInfo(arrayOf(), "", arrayOf("USED"), "", "") }.list("code"))
        // The scope ALL, the boolean "false" and the start date together leave only C1.
        val c1 = one { getUserCouponsInfo(arrayOf("ALL"), "false", arrayOf(), "2025-01-01T00:00:00Z", "") }
        assertEquals("on_get_user_coupons_info_success", c1.name)
        assertEquals(listOf("C1"), c1.list("code"))
    }

    @Test
    fun unknownEnumNamesAreDropped() {
        buy("gems")
        buy("vip")
        // Unknown type, status and acknowledgement names are dropped instead of failing, so no
        // filter applies and both purchases return.
        assertEquals(2, one { getPurchases("Bogus", "Nope.PAID", "maybe") }.json().asJsonArray.size())
        assertEquals(listOf("SALE", "OLD"), one { getPromotions(arrayOf("bogus"), "", "") }.list("code", "value"))
        assertEquals(listOf("G1", "G2"), one { getCouponGenerators(arrayOf("bogus"), "", "", "") }.list("name"))
        assertEquals(listOf("C1", "C2"), one { getUserCouponsInfo(arrayOf("bogus"), "", arrayOf("bogus"), "", "") }
            .list("code"))
    }

    @Test
    fun unknownAcknowledgementStateFailsAtOnce() {
        // An unknown state fails before any SDK call, so its failure signal is already recorded
        // without draining the looper.
        plugin.updateAcknowledgementState(dict("purchaseId" to "p1", "state" to "DONE"))
        val sig = signals.single()
        assertError(sig, "on_update_acknowledgement_state_failure", "p1", "IllegalArgumentException")
        assertEquals("Unknown acknowledgement state: DONE", sig.json(1).at("detailMessage").asString)
        shadowOf(Looper.getMainLooper()).idle()
        // Draining afterwards adds no further signal.
        assertEquals(1, signals.size)
    }

    @Test
    fun failuresCarryTheIdFirstAndEventsLeaveNullIdsOut() {
        val unknown = buy("nope")
        assertEquals(listOf("on_payment_failed", "on_purchase_failure"), unknown.names())
        // When no purchase exists, the payment-failed event keeps only productId, because null ids
        // are left out of the JSON.
        assertEquals(setOf("productId"), unknown[0].json().asJsonObject.keySet())
        assertError(unknown[1], "on_purchase_failure", "nope", "ProductNotFound")
        assertError(buy("gems", twoStep = true, events = false).single(), "on_purchase_two_step_failure", "gems",
            "PaymentCancelled")
        assertError(one { getPurchase("p9") }, "on_get_purchase_failure", "p9", "PurchaseNotFound")
        assertError(one { confirmTwoStepPurchase(dict("purchaseId" to "p9")) },
            "on_confirm_two_step_purchase_failure", "p9", "PurchaseNotFound")
    }

    @Test
    fun adaptersShapeTheResults() {
        fun j(s: String) = JsonParser.parseString(s)
        // Products pass their image Uri as a plain URL string.
        val vip = one { getProducts(arrayOf("vip")) }.json().at(0)
        assertEquals("https://img.test/gems.png", vip.at("imageUrl").asString)
        // Each subscription period becomes an object whose simpleName names its subtype, next to
        // that subtype's own fields.
        assertEquals(j("""[{"simpleName":"TrialPeriod","duration":"P7D","currency":"RUB","price":0},
            {"simpleName":"GracePeriod","duration":"P3D"}]"""), vip.at("subscriptionPeriods"))
        assertEquals(j("""[{"simpleName":"PercentDiscount","percents":10},
            {"simpleName":"PromoCost","value":5000,"currency":{"value":"RUB"}}]"""),
            one { getPromotions(arrayOf(), "", "") }.all("discountType"))
        assertEquals(j("""[{"simpleName":"Fixed"},{"simpleName":"Relative","duration":"P30D"}]"""),
            one { getCouponGenerators(arrayOf(), "", "", "") }.all("intervalCouponType"))
        buy("gems", paid = true)
        // The paid gems purchase carries the SALE discount: 10 percent of a price of 10000 gives a
        // discountValue of 1000.
        assertEquals(j("""[[{"simpleName":"PromotionDiscount","discountValue":{"value":1000},"code":{"value":"SALE"}}]]"""),
            one { getPurchases("", "", "") }.all("discounts"))
    }
}
