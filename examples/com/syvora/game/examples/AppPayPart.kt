/*
 * Seeds the pay client with two products and one promotion, then makes five plugin calls in turn.
 * Each call goes through step, which drains the main looper so the call's results, printed by the
 * caller as signals, come out under that call's heading. The catalogue and the promotion are added
 * before any step runs.
 */
package com.syvora.game.examples

import android.net.Uri
import android.os.Looper
import org.godotengine.godot.Dictionary
import org.robolectric.Shadows.shadowOf
import ru.rustore.godot.pay.RuStoreGodotPay
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.MainPeriod
import ru.rustore.sdk.pay.model.Product
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.Promotion
import ru.rustore.sdk.pay.model.PromotionCode
import ru.rustore.sdk.pay.model.PromotionDiscountType
import ru.rustore.sdk.pay.model.PromotionStatus
import ru.rustore.sdk.pay.model.TrialPeriod
import java.util.Date

/**
 * The pay part of the app example: the game's pay plugin against the pay SDK stand-in, which
 * answers unpaid. The caller has created the pay client and prints every signal.
 */
fun runPayPart(pay: RuStoreGodotPay) {
    val client = RuStorePayClient.getInstance()
    val image = Uri.parse("https://example.com/images/gems.png")
    client.addProduct(Product(ProductId("gems_100"), ProductType.CONSUMABLE_PRODUCT, "100 gems", 9900, "RUB", image))
    // The subscription lists a seven-day trial priced 0 and a one-month main period priced 29900,
    // the same as the product's own price.
    client.addProduct(
        Product(ProductId("vip_month"), ProductType.SUBSCRIPTION, "VIP pass", 29900, "RUB", image,
            subscriptionPeriods = listOf(TrialPeriod("P7D", "RUB", 0), MainPeriod("P1M", "RUB", 29900)))
    )
    // Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
    val day = 86_400_000L
    val now = System.currentTimeMillis()
    // The window runs from a day ago to 30 days ahead, so it spans the current time. The 20
    // percent discount applies to gems_100 only.
    client.addPromotion(
        Promotion(PromotionCode("SPRING"), "Spring sale", PromotionStatus.ACTIVE, Date(now - day), Date(now + 30 * day),
            PromotionDiscountType.PercentDiscount(20), listOf(ProductId("gems_100")))
    )

    // Prints the heading, runs the call with pay as its receiver, then idles the main looper.
    fun step(heading: String, call: RuStoreGodotPay.() -> Unit) {
        println("-- pay: $heading")
        pay.call()
        shadowOf(Looper.getMainLooper()).idle()
    }
    step("getPurchaseAvailability") { getPurchaseAvailability() }
    step("getProducts") { getProducts(arrayOf("gems_100", "vip_month")) }
    step("purchase gems_100, left unpaid") {
        purchase(Dictionary().apply { put("productId", "gems_100") }, "ONE_STEP", "LIGHT", true)
    }
    step("getPurchases") { getPurchases("", "", "") }
    step("getPromotions") { getPromotions(arrayOf(), "", "") }
}
