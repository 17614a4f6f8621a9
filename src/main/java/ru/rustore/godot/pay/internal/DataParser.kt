/*
 * Turns the string and Godot Dictionary values received from the engine side into RuStore pay SDK
 * model types. Each parser is stateless and independent. Enum names go through valueOf. Unknown
 * names become null for purchase and acknowledgement states, or a fixed default for purchase type
 * and theme. Purchase parameters are built field by field from dictionary entries.
 */
package ru.rustore.godot.pay.internal

import org.godotengine.godot.Dictionary
import ru.rustore.sdk.pay.model.AcknowledgementState
import ru.rustore.sdk.pay.model.AppUserEmail
import ru.rustore.sdk.pay.model.AppUserId
import ru.rustore.sdk.pay.model.ApplicationPurchaseStatus
import ru.rustore.sdk.pay.model.DeveloperPayload
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.PreferredPurchaseType
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseStatus
import ru.rustore.sdk.pay.model.PurchaseStatus
import ru.rustore.sdk.pay.model.Quantity
import ru.rustore.sdk.pay.model.SdkTheme
import ru.rustore.sdk.pay.model.SubscriptionPurchaseStatus

internal object DataParser {
    /**
     * Returned by parsePurchaseType when the name matches no PreferredPurchaseType constant;
     * SdkThemeDefault plays the same role for parseSdkTheme.
     */
    private val PreferredPurchaseTypeDefault = PreferredPurchaseType.ONE_STEP
    private val SdkThemeDefault = SdkTheme.LIGHT

    /**
     * Expects exactly one dot, as in "ProductPurchaseStatus.X". The part before the dot picks the
     * enum class, and the part after goes to that class's case-sensitive valueOf. An empty string,
     * a string with no dot or with two dots, an unknown class or an unknown constant all give
     * null.
     */
    fun parsePurchaseStatus(statusString: String): PurchaseStatus? {
        val statusStringParts = statusString.split(".")
        if (statusStringParts.size != 2) return null

        val enumType = statusStringParts[0]
        val value = statusStringParts[1]

        return when (enumType) {
            "ApplicationPurchaseStatus" -> runCatching { ApplicationPurchaseStatus.valueOf(value) }.getOrNull()
            "ProductPurchaseStatus" -> runCatching { ProductPurchaseStatus.valueOf(value) }.getOrNull()
            "SubscriptionPurchaseStatus" -> runCatching { SubscriptionPurchaseStatus.valueOf(value) }.getOrNull()
            else -> null
        }
    }

    /**
     * Absent optional entries stay null and are left out of the result, while present ones are
     * turned into strings with toString before wrapping.
     */
    fun parseProductPurchaseParams(params: Dictionary): ProductPurchaseParams {
        val appUserEmail = params.get("appUserEmail")?.toString()
        val appUserId = params.get("appUserId")?.toString()
        val developerPayload: String? = params.get("developerPayload")?.toString()
        val orderId = params.get("orderId")?.toString()
        val productId = params.get("productId").toString()
        // Only a value stored as an Int becomes a Quantity; a value of any other type, or no
        // entry, leaves quantity null.
        val quantity = params.get("quantity") as? Int

        return ProductPurchaseParams(
            productId = ProductId(productId),
            quantity = quantity?.let { Quantity(it) },
            orderId = orderId?.let { OrderId(it) },
            developerPayload = developerPayload?.let { DeveloperPayload(it) },
            appUserId = appUserId?.let { AppUserId(it) },
            appUserEmail = appUserEmail?.let { AppUserEmail(it) }
        )
    }

    /**
     * valueOf is case-sensitive, so any name that differs in case from a constant falls back to
     * ONE_STEP.
     */
    fun parsePurchaseType(value: String): PreferredPurchaseType {
        return try { PreferredPurchaseType.valueOf(value) } catch (e: IllegalArgumentException) { PreferredPurchaseTypeDefault }
    }

    fun parseSdkTheme(value: String): SdkTheme {
        return try { SdkTheme.valueOf(value) } catch (e: IllegalArgumentException) { SdkThemeDefault }
    }

    fun parseAcknowledgementState(value: String): AcknowledgementState? {
        return runCatching { AcknowledgementState.valueOf(value) }.getOrNull()
    }
}
