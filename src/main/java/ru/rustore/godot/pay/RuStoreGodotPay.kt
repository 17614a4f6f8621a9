/*
 * Exposes the RuStore payment SDK to Godot scripts as a plugin. Most @UsedByGodot methods turn
 * Godot-friendly arguments (strings, string arrays, a Dictionary) into SDK model types and start
 * an asynchronous SDK task. Instead of returning a value, they report the outcome by emitting a
 * named signal. Success payloads are serialized with the shared gson instance and errors go
 * through JsonBuilder, so Godot receives JSON strings on both paths. Purchase calls can optionally
 * attach a listener that forwards intermediate payment events as signals tagged with the product
 * id, and the static proceedIntent keeps retrying to hand an Intent to the SDK until the client
 * exists or a time limit passes.
 */
package ru.rustore.godot.pay

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.util.ArraySet

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import org.godotengine.godot.Dictionary
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.SignalInfo
import org.godotengine.godot.plugin.UsedByGodot

import ru.rustore.godot.pay.internal.DataParser
import ru.rustore.godot.pay.internal.DateParser
import ru.rustore.godot.pay.internal.IntervalCouponTypeAdapter
import ru.rustore.godot.pay.internal.JsonBuilder
import ru.rustore.godot.pay.internal.PromotionDiscountTypeAdapter
import ru.rustore.godot.pay.internal.PurchaseDiscountItemAdapter
import ru.rustore.godot.pay.internal.SubscriptionPeriodTypeAdapter
import ru.rustore.godot.pay.internal.UriTypeAdapter
import ru.rustore.sdk.core.util.RuStoreUtils
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.callback.PurchaseEventListener
import ru.rustore.sdk.pay.model.CouponProductScope
import ru.rustore.sdk.pay.model.CouponUserStatus
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.IntervalCouponType
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.PromotionCode
import ru.rustore.sdk.pay.model.PromotionDiscountType
import ru.rustore.sdk.pay.model.PromotionStatus
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult
import ru.rustore.sdk.pay.model.PurchaseDiscountItem
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.SdkTheme
import ru.rustore.sdk.pay.model.SubscriptionPeriod
import ru.rustore.sdk.pay.model.DeveloperPayload as DeveloperPayloadModel

/**
 * A Godot Plugin which provides the interface for interacting with the RuStore payment service using  kotlin-sdk.
 */
class RuStoreGodotPay(godot: Godot) : GodotPlugin(godot) {

    /**
     * Shared serializer for every success payload and every purchase-event payload. The registered
     * adapters control how the listed SDK types appear in the JSON sent to Godot, and any other
     * model type falls back to Gson's reflection defaults. Errors never pass through this
     * instance; JsonBuilder serializes them instead.
     */
    internal val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Uri::class.java, UriTypeAdapter())
        .registerTypeAdapter(SubscriptionPeriod::class.java, SubscriptionPeriodTypeAdapter())
        .registerTypeAdapter(PromotionDiscountType::class.java, PromotionDiscountTypeAdapter())
        .registerTypeAdapter(IntervalCouponType::class.java, IntervalCouponTypeAdapter())
        .registerTypeAdapter(
            PurchaseDiscountItem::class.java,
            PurchaseDiscountItemAdapter()
        )
        .create()

    /**
     * Godot identifies the plugin by this name, so it resolves to the class's simple name,
     * "RuStoreGodotPay". Renaming the class changes the name scripts must use to look up the
     * singleton.
     */
    override fun getPluginName(): String {
        return javaClass.simpleName
    }

    /**
     * Declares every signal the plugin may emit, with its argument types. Each emitSignal call
     * below must use a name registered here and pass exactly the listed number of String
     * arguments. Most channels carry one JSON string. The per-purchase failure channels and both
     * acknowledgement channels carry two: an identifier first, then the payload.
     */
    override fun getPluginSignals(): MutableSet<SignalInfo> {
        return ArraySet<SignalInfo>().apply {

            add(SignalInfo(CHANNEL_ON_GET_USER_AUTHORIZATION_STATUS_SUCCESS, String::class.java))
            add(SignalInfo(CHANNEL_ON_GET_USER_AUTHORIZATION_STATUS_FAILURE, String::class.java))

            add(SignalInfo(CHANNEL_GET_PURCHASE_AVAILABILITY_SUCCESS, String::class.java))
            add(SignalInfo(CHANNEL_GET_PURCHASE_AVAILABILITY_FAILURE, String::class.java))

            add(SignalInfo(CHANNEL_ON_GET_PRODUCTS_SUCCESS, String::class.java))
            add(SignalInfo(CHANNEL_ON_GET_PRODUCTS_FAILURE, String::class.java))

            add(SignalInfo(CHANNEL_ON_GET_PURCHASES_SUCCESS, String::class.java))
            add(SignalInfo(CHANNEL_ON_GET_PURCHASES_FAILURE, String::class.java))

            add(SignalInfo(CHANNEL_ON_GET_PURCHASE_SUCCESS, String::class.java))
            // Failure of a single purchase lookup carries the purchase id before the error JSON,
            // so a script can tell which request failed when several are in flight.
            add(
                SignalInfo(
                    CHANNEL_ON_GET_PURCHASE_FAILURE,
                    String::class.java,
                    String::class.java
                )
            )

            add(SignalInfo(CHANNEL_ON_PURCHASE_SUCCESS, String::class.java))
            // The first argument is the product id taken from the parsed purchase parameters; the
            // serialized error follows.
            add(
                SignalInfo(
                    CHANNEL_ON_PURCHASE_FAILURE,
                    String::class.java,
                    String::class.java
                )
            )

            add(SignalInfo(CHANNEL_ON_PURCHASE_TWO_STEP_SUCCESS, String::class.java))
            add(
                SignalInfo(
                    CHANNEL_ON_PURCHASE_TWO_STEP_FAILURE,
                    String::class.java,
                    String::class.java
                )
            )

            add(SignalInfo(CHANNEL_ON_CONFIRM_TWO_STEP_PURCHASE_SUCCESS, String::class.java))
            add(
                SignalInfo(
                    CHANNEL_ON_CONFIRM_TWO_STEP_PURCHASE_FAILURE,
                    String::class.java,
                    String::class.java
                )
            )

            add(SignalInfo(CHANNEL_ON_CANCEL_TWO_STEP_PURCHASE_SUCCESS, String::class.java))
            add(
                SignalInfo(
                    CHANNEL_ON_CANCEL_TWO_STEP_PURCHASE_FAILURE,
                    String::class.java,
                    String::class.java
                )
            )

            // These five event channels are emitted only by the listener built in
            // getPurchaseEventListener, and only for purchase calls made with
            // enablePurchaseEventListener set to true.
            add(SignalInfo(CHANNEL_ON_PAYMENT_COMPLETED, String::class.java))
            add(SignalInfo(CHANNEL_ON_PAYMENT_FAILED, String::class.java))
            add(SignalInfo(CHANNEL_ON_PAYMENT_STARTED, String::class.java))
            add(SignalInfo(CHANNEL_ON_PURCHASE_CANCELLED, String::class.java))
            add(SignalInfo(CHANNEL_ON_PURCHASE_CREATED, String::class.java))

            // Unlike the other success channels, this one has two arguments: the purchase id and
            // the SDK result rendered with toString.
            add(
                SignalInfo(
                    CHANNEL_ON_UPDATE_ACKNOWLEDGEMENT_STATE_SUCCESS,
                    String::class.java,
                    String::class.java
                )
            )
            add(
                SignalInfo(
                    CHANNEL_ON_UPDATE_ACKNOWLEDGEMENT_STATE_FAILURE,
                    String::class.java,
                    String::class.java
                )
            )

            add(SignalInfo(CHANNEL_ON_GET_BILLING_SUBSCRIPTIONS_SUCCESS, String::class.java))
            add(SignalInfo(CHANNEL_ON_GET_BILLING_SUBSCRIPTIONS_FAILURE, String::class.java))

            // Promotion and coupon channels carry a single JSON string, failures included, so
            // their failures do not echo back any request arguments.
            add(
                SignalInfo(
                    CHANNEL_ON_GET_PROMOTIONS_SUCCESS,
                    String::class.java
                )
            )
            add(
                SignalInfo(
                    CHANNEL_ON_GET_PROMOTIONS_FAILURE,
                    String::class.java
                )
            )

            add(
                SignalInfo(
                    CHANNEL_ON_GET_PROMOTION_SUCCESS,
                    String::class.java
                )
            )
            add(
                SignalInfo(
                    CHANNEL_ON_GET_PROMOTION_FAILURE,
                    String::class.java
                )
            )

            add(
                SignalInfo(
                    CHANNEL_ON_GET_COUPON_GENERATORS_SUCCESS,
                    String::class.java
                )
            )
            add(
                SignalInfo(
                    CHANNEL_ON_GET_COUPON_GENERATORS_FAILURE,
                    String::class.java
                )
            )

            add(
                SignalInfo(
                    CHANNEL_ON_GET_USER_COUPONS_INFO_SUCCESS,
                    String::class.java
                )
            )
            add(
                SignalInfo(
                    CHANNEL_ON_GET_USER_COUPONS_INFO_FAILURE,
                    String::class.java
                )
            )
        }
    }

    /**
     * Checks the user authorization status.
     *
     * @signal rustore_on_get_user_authorization_status_success() emitted on success.
     *
     * @signal rustore_on_get_user_authorization_status_failure() emitted when error has occurred.
     */
    @UsedByGodot
    fun getUserAuthorizationStatus() {
        // Reports the status as result.toString() rather than Gson JSON, so the Godot side
        // receives the SDK type's own string form.
        RuStorePayClient.getInstance()
            .userInteractor
            .getUserAuthorizationStatus()
            .addOnSuccessListener { result ->
                emitSignal(
                    CHANNEL_ON_GET_USER_AUTHORIZATION_STATUS_SUCCESS,
                    result.toString()
                )
            }
            .addOnFailureListener { throwable ->
                emitSignal(
                    CHANNEL_ON_GET_USER_AUTHORIZATION_STATUS_FAILURE,
                    JsonBuilder.toJson(throwable)
                )
            }
    }

    /**
     * Verifies whether the user can pay using the RuStore payment service.
     *
     * @signal rustore_get_purchase_availability_success() emitted on success.
     *
     * @signal rustore_get_purchase_availability_failure() emitted when error has occurred.
     */
    @UsedByGodot
    fun getPurchaseAvailability() {
        // Both availability outcomes arrive on the success channel; the failure channel is used
        // only when the task itself fails.
        RuStorePayClient.getInstance()
            .purchaseInteractor
            .getPurchaseAvailability()
            .addOnSuccessListener { result ->
                when (result) {
                    is PurchaseAvailabilityResult.Available -> {
                        // The JSON is assembled by hand here, giving exactly {"isAvailable":
                        // true}.
                        emitSignal(
                            CHANNEL_GET_PURCHASE_AVAILABILITY_SUCCESS,
                            "{\"isAvailable\": true}"
                        )
                    }

                    is PurchaseAvailabilityResult.Unavailable -> {
                        // The cause is serialized by JsonBuilder and spliced in as a nested
                        // object, producing {"isAvailable": false, "cause": {...}}.
                        emitSignal(
                            CHANNEL_GET_PURCHASE_AVAILABILITY_SUCCESS,
                            "{\"isAvailable\": false, \"cause\": ${
                                JsonBuilder.toJson(
                                    result.cause
                                )
                            }}"
                        )
                    }
                }
            }
            .addOnFailureListener { throwable ->
                emitSignal(CHANNEL_GET_PURCHASE_AVAILABILITY_FAILURE, JsonBuilder.toJson(throwable))
            }
    }

    /**
     * @suppress
     */
    @Deprecated(
        "Use the RuStoreUtils.isRuStoreInstalled(context) instead.",
        ReplaceWith("RuStoreUtils.isRuStoreInstalled(context)")
    )
    @UsedByGodot
    fun isRuStoreInstalled(): Boolean {
        // Synchronous, unlike the signal-based methods. Returns false when the Godot activity or
        // its application is unavailable; otherwise it delegates to RuStoreUtils with the
        // application object.
        return godot.activity?.application?.let { RuStoreUtils.isRuStoreInstalled(it) } ?: false
    }

    /**
     * Returns a list of provided products.
     *
     * @param productIds List of identifiers for retrieving products.
     *
     * @signal rustore_on_get_products_success(List<Product>) emitted on getting a successful response from the RuStore service.
     *
     * @signal rustore_on_get_products_failure(throwable) emitted when error has occurred.
     */
    @UsedByGodot
    fun getProducts(productIds: Array<String>) {
        // Wraps each string as a ProductId in input order. An empty array yields an empty list,
        // which is still sent to the SDK.
        val productIdsList = productIds.map { ProductId(it) }
        RuStorePayClient.getInstance()
            .productInteractor
            .getProducts(productIdsList)
            .addOnSuccessListener { result ->
                emitSignal(CHANNEL_ON_GET_PRODUCTS_SUCCESS, gson.toJson(result))
            }
            .addOnFailureListener { throwable ->
                emitSignal(CHANNEL_ON_GET_PRODUCTS_FAILURE, JsonBuilder.toJson(throwable))
            }
    }

    /**
     * Returns a list of purchases that meet the provided criteria.
     *
     * @param productType [ru.rustore.sdk.pay.model.ProductType] name. Optional parameter.
     *
     * @param purchaseStatus [ru.rustore.sdk.pay.model.PurchaseStatus] name. Optional parameter.
     *
     * @param acknowledgementStateStr AcknowledgementState name. Optional parameter.
     * 
     * @signal rustore_on_get_purchases_success(List<Purchase>) emitted on getting a successful response from the RuStore service.
     *
     * @signal rustore_on_get_purchases_failure(throwable) emitted when error has occurred.
     */
    @UsedByGodot
    fun getPurchases(productType: String, purchaseStatus: String, acknowledgementStateStr: String) {
        // An empty string means no product-type filter. A non-empty string that is not a
        // ProductType constant name also becomes null, because valueOf is case-sensitive and the
        // exception is swallowed. A typo therefore widens the query instead of failing it.
        val productTypeFinal = productType.takeIf { it.isNotEmpty() }?.let {
            try {
                ProductType.valueOf(it)
            } catch (_: IllegalArgumentException) {
                null
            }
        }

        // Status and acknowledgement filters are parsed by DataParser, and each result goes to the
        // SDK as given, null included.
        val purchaseStatusFinal = DataParser.parsePurchaseStatus(purchaseStatus)

        val acknowledgementStateFinal = DataParser.parseAcknowledgementState(acknowledgementStateStr)

        // The three filters are passed positionally, so their order here must match the order of
        // the SDK's getPurchases parameters.
        RuStorePayClient.getInstance()
            .purchaseInteractor
            .getPurchases(
                productTypeFinal,
                purchaseStatusFinal,
                acknowledgementStateFinal
            )
            .addOnSuccessListener { result ->
                emitSignal(
                    CHANNEL_ON_GET_PURCHASES_SUCCESS,
                    gson.toJson(result)
                )
            }
            .addOnFailureListener { throwable ->
                emitSignal(
                    CHANNEL_ON_GET_PURCHASES_FAILURE,
                    JsonBuilder.toJson(throwable)
                )
            }
    }

    /**
     * Returns information about a purchase by its identifier.
     *
     * @param purchaseId Payment ID.
     *
     * @signal rustore_on_get_purchase_success(Purchase) emitted on getting a successful response from the RuStore service.
     *
     * @signal rustore_on_get_purchase_failure(purchaseId, throwable) emitted when error has occurred.
     */
    @UsedByGodot
    fun getPurchase(purchaseId: String) {
        // On failure the original purchaseId string is emitted first, so scripts can match the
        // error to its request.
        RuStorePayClient.getInstance()
            .purchaseInteractor
            .getPurchase(purchaseId = PurchaseId(purchaseId))
            .addOnSuccessListener { result ->
                emitSignal(
                    CHANNEL_ON_GET_PURCHASE_SUCCESS,
                    gson.toJson(result)
                )
            }
            .addOnFailureListener { throwable ->
                emitSignal(
                    CHANNEL_ON_GET_PURCHASE_FAILURE,
                    purchaseId,
                    JsonBuilder.toJson(throwable)
                )
            }
    }

    /**
     * Makes a purchase.
     *
     * @signal rustore_on_purchase_success() emitted on success.
     *
     * @signal rustore_on_purchase_failure() emitted when error has occurred.
     */
    @UsedByGodot
    fun purchase(
        params: Dictionary,
        preferredPurchaseType: String,
        sdkTheme: String,
        enablePurchaseEventListener: Boolean
    ) {
        // Parses the dictionary into SDK purchase parameters before anything else. The parsed
        // productId is reused to tag listener events and to label the failure signal.
        val productPurchaseParams = DataParser.parseProductPurchaseParams(params)
        // The preferred purchase type and the theme come from strings via DataParser and reach the
        // SDK exactly as parsed.
        val finalPreferredPurchaseType = DataParser.parsePurchaseType(preferredPurchaseType)
        val finalSdkTheme = DataParser.parseSdkTheme(sdkTheme)
        // The listener is created per call and bound to this product id, so each purchase's events
        // carry its own product even when several purchases run at once.
        RuStorePayClient.getInstance()
            .purchaseInteractor
            .purchase(
                productPurchaseParams = productPurchaseParams,
                preferredPurchaseType = finalPreferredPurchaseType,
                sdkTheme = finalSdkTheme,
                purchaseEventListener = if (enablePurchaseEventListener) getPurchaseEventListener(
                    productPurchaseParams.productId
                ) else null
            )
            .addOnSuccessListener { result ->
                emitSignal(
                    CHANNEL_ON_PURCHASE_SUCCESS,
                    gson.toJson(result)
                )
            }
            .addOnFailureListener { throwable ->
                emitSignal(
                    CHANNEL_ON_PURCHASE_FAILURE,
                    productPurchaseParams.productId.value,
                    JsonBuilder.toJson(throwable)
                )
            }
    }

    /**
     * Initiates a two-stage payment.
     *
     * @param params Purchase creation parameters encoded into a dictionary.
     *
     * @param sdkTheme [SdkTheme] name.
     *
     * @param enablePurchaseEventListener whether purchase events are emitted as signals.
     *
     * @signal rustore_on_purchase_two_step_success() emitted on success.
     *
     * @signal rustore_on_purchase_two_step_failure() emitted when error has occurred.
     *
     * @see ProductPurchaseParams
     * @see DataParser.parseProductPurchaseParams
     */
    @UsedByGodot
    fun purchaseTwoStep(params: Dictionary, sdkTheme: String, enablePurchaseEventListener: Boolean) {
        // Same flow as purchase but without a preferred purchase type. The second step is done
        // separately through confirmTwoStepPurchase or cancelTwoStepPurchase, which take a
        // purchase id.
        val productPurchaseParams = DataParser.parseProductPurchaseParams(params)
        val finalSdkTheme = DataParser.parseSdkTheme(sdkTheme)
        RuStorePayClient.getInstance()
            .purchaseInteractor
            .purchaseTwoStep(
                productPurchaseParams = productPurchaseParams,
                sdkTheme = finalSdkTheme,
                purchaseEventListener = if (enablePurchaseEventListener) getPurchaseEventListener(
                    productPurchaseParams.productId
                ) else null
            )
            .addOnSuccessListener { result ->
                emitSignal(
                    CHANNEL_ON_PURCHASE_TWO_STEP_SUCCESS,
                    gson.toJson(result)
                )
            }
            .addOnFailureListener { throwable ->
                emitSignal(
                    CHANNEL_ON_PURCHASE_TWO_STEP_FAILURE,
                    productPurchaseParams.productId.value,
                    JsonBuilder.toJson(throwable)
                )
            }
    }

    /**
     * Confirms payment.
     *
     * @param params Purchase creation parameters encoded into a dictionary, that contains:
     *
     * * purchaseId
     *
     * * And optionally developerPayload
     *
     * @signal rustore_on_confirm_two_step_purchase_success() emitted on success.
     *
     * @signal rustore_on_confirm_two_step_purchase_failure() emitted when error has occurred.
     *
     * @see PurchaseId
     * @see DeveloperPayloadModel
     */
    @UsedByGodot
    fun confirmTwoStepPurchase(params: Dictionary) {
        // purchaseId is required. If the key is missing or not a String, this cast throws before
        // any SDK call and no signal is emitted.
        val purchaseId = params["purchaseId"] as String
        // The as? cast turns a missing or non-string developerPayload into null, and then no
        // payload is sent.
        val developerPayload = params["developerPayload"] as? String
        RuStorePayClient.getInstance()
            .purchaseInteractor
            .confirmTwoStepPurchase(
                purchaseId = PurchaseId(purchaseId),
                developerPayload = developerPayload?.let { DeveloperPayloadModel(it) }
            )
            .addOnSuccessListener {
                // The SDK result is not used; the success signal echoes the purchase id so scripts
                // can match it to the request.
                emitSignal(
                    CHANNEL_ON_CONFIRM_TWO_STEP_PURCHASE_SUCCESS,
                    purchaseId
                )
            }
            .addOnFailureListener { throwable ->
                emitSignal(
                    CHANNEL_ON_CONFIRM_TWO_STEP_PURCHASE_FAILURE,
                    purchaseId,
                    JsonBuilder.toJson(throwable)
                )
            }
    }

    /**
     * Cancels a two-step payment.
     *
     * @param purchaseId Payment ID.
     *
     * @signal rustore_on_cancel_two_step_purchase_success() emitted on success.
     *
     * @signal rustore_on_cancel_two_step_purchase_failure() emitted when error has occurred.
     *
     * @see PurchaseId
     */
    @UsedByGodot
    fun cancelTwoStepPurchase(purchaseId: String) {
        // Uses the same signal shape as confirmTwoStepPurchase: success carries only the id, and
        // failure carries the id followed by the error JSON.
        RuStorePayClient.getInstance()
            .purchaseInteractor
            .cancelTwoStepPurchase(purchaseId = PurchaseId(purchaseId))
            .addOnSuccessListener {
                emitSignal(
                    CHANNEL_ON_CANCEL_TWO_STEP_PURCHASE_SUCCESS,
                    purchaseId
                )
            }
            .addOnFailureListener { throwable ->
                emitSignal(
                    CHANNEL_ON_CANCEL_TWO_STEP_PURCHASE_FAILURE,
                    purchaseId,
                    JsonBuilder.toJson(throwable)
                )
            }
    }

    /**
     * Confirms or cancels a purchase.
     *
     * @param params Acknowledgement parameters encoded into a dictionary, that contains:
     *
     * * purchaseId
     *
     * * state: AcknowledgementState name
     *
     * * And optionally developerPayload
     *
     * @signal rustore_on_update_acknowledgement_state_success() emitted on success.
     *
     * @signal rustore_on_update_acknowledgement_state_failure() emitted when error has occurred.
     *
     * @see DataParser.parseAcknowledgementState
     */
    @UsedByGodot
    fun updateAcknowledgementState(params: Dictionary) {
        // Both keys must be present as Strings; a missing or mistyped value makes the cast throw
        // before any signal is emitted.
        val purchaseId = params["purchaseId"] as String
        val state = params["state"] as String
        // When parsing yields null, the state is rejected before the SDK is called. For example,
        // an unmapped state "X" emits the failure channel with the purchase id and an
        // IllegalArgumentException whose message is "Unknown acknowledgement state: X".
        val acknowledgementState = DataParser.parseAcknowledgementState(state)
        if (acknowledgementState == null) {
            val e = IllegalArgumentException("$UNKNOWN_ACKNOWLEDGEMENT_STATE$state")
            emitSignal(
                CHANNEL_ON_UPDATE_ACKNOWLEDGEMENT_STATE_FAILURE,
                purchaseId,
                JsonBuilder.toJson(e)
            )
            // Returning here keeps the SDK from ever being called with a null state.
            return
        }
        // Read only after validation passes; a missing or non-string payload becomes null.
        val developerPayload = params["developerPayload"] as? String
        // Success emits the purchase id plus result.toString(), matching the two-argument
        // SignalInfo registered for this channel.
        RuStorePayClient.getInstance()
            .purchaseInteractor
            .updateAcknowledgementState(
                purchaseId = PurchaseId(purchaseId),
                state = acknowledgementState,
                developerPayload = developerPayload?.let { DeveloperPayloadModel(it) }
            )
            .addOnSuccessListener { result ->
                emitSignal(
                    CHANNEL_ON_UPDATE_ACKNOWLEDGEMENT_STATE_SUCCESS,
                    purchaseId,
                    result.toString()
                )
            }
            .addOnFailureListener { throwable ->
                emitSignal(
                    CHANNEL_ON_UPDATE_ACKNOWLEDGEMENT_STATE_FAILURE,
                    purchaseId,
                    JsonBuilder.toJson(throwable)
                )
            }
    }

    /**
     * Returns a list of subscriptions.
     *
     * @signal rustore_on_get_billing_subscriptions_success(subscriptions) emitted on getting a success response from the RuStore service.
     *
     * @signal rustore_on_get_billing_subscriptions_failure(throwable) emitted when error has occurred.
     */
    @UsedByGodot
    fun getBillingSubscriptions() {
        // Takes no filters; the whole subscription result is serialized by gson.
        RuStorePayClient.getInstance()
            .purchaseInteractor
            .getBillingSubscriptions()
            .addOnSuccessListener { result ->
                emitSignal(
                    CHANNEL_ON_GET_BILLING_SUBSCRIPTIONS_SUCCESS,
                    gson.toJson(result)
                )
            }
            .addOnFailureListener { throwable ->
                emitSignal(
                    CHANNEL_ON_GET_BILLING_SUBSCRIPTIONS_FAILURE,
                    JsonBuilder.toJson(throwable)
                )
            }
    }

    /**
     * @suppress
     * @see PromotionInteractor.getPromotions
     */
    @UsedByGodot
    fun getPromotions(statuses: Array<String>, startDateFrom: String, endDateTo: String) {
        // Each status name goes through valueOf inside runCatching, so unknown names are dropped
        // instead of failing the call. With one valid and one unknown name the list has one
        // element. An empty array, or one holding only unknown names, gives null, so no status
        // list is passed at all.
        val finalStatuses =
            statuses.mapNotNull { status -> runCatching { PromotionStatus.valueOf(status) }.getOrNull() }
                .takeIf { it.isNotEmpty() }
        // Date strings go through DateParser, and its results are passed unchanged.
        RuStorePayClient.getInstance()
            .promotionInteractor
            .getPromotions(
                statuses = finalStatuses,
                startDateFrom = DateParser.parse(startDateFrom),
                endDateTo = DateParser.parse(endDateTo)
            )
            .addOnSuccessListener { result ->
                emitSignal(
                    CHANNEL_ON_GET_PROMOTIONS_SUCCESS,
                    gson.toJson(result)
                )
            }
            .addOnFailureListener { throwable ->
                emitSignal(
                    CHANNEL_ON_GET_PROMOTIONS_FAILURE,
                    JsonBuilder.toJson(throwable)
                )
            }
    }

    /**
     * @suppress
     * @see PromotionInteractor.getPromotion
     */
    @UsedByGodot
    fun getPromotion(promotionCode: String) {
        // The code string is wrapped in PromotionCode without checks, so an empty string is passed
        // through as is.
        RuStorePayClient.getInstance()
            .promotionInteractor
            .getPromotion(PromotionCode(promotionCode))
            .addOnSuccessListener { result ->
                emitSignal(
                    CHANNEL_ON_GET_PROMOTION_SUCCESS,
                    gson.toJson(result)
                )
            }
            .addOnFailureListener { throwable ->
                emitSignal(
                    CHANNEL_ON_GET_PROMOTION_FAILURE,
                    JsonBuilder.toJson(throwable)
                )
            }
    }

    /**
     * @suppress
     * @see CouponInteractor.getCouponGenerators
     */
    @UsedByGodot
    fun getCouponGenerators(
        couponProductScopes: Array<String>,
        firstPurchaseOnly: String,
        deepLinkDateIntervalStart: String,
        deepLinkDateIntervalEnd: String,
    ) {
        // Filters like getPromotions: unknown scope names are dropped, and an empty result becomes
        // null.
        val finalCouponProductScopes =
            couponProductScopes.mapNotNull { scope -> runCatching { CouponProductScope.valueOf(scope) }.getOrNull() }
                .takeIf { it.isNotEmpty() }
        // firstPurchaseOnly uses toBooleanStrictOrNull. Only exactly "true" or "false" map to a
        // boolean; anything else, such as "", "True" or "1", becomes null.
        RuStorePayClient.getInstance()
            .couponInteractor
            .getCouponGenerators(
                couponProductScopes = finalCouponProductScopes,
                firstPurchaseOnly = firstPurchaseOnly.toBooleanStrictOrNull(),
                deepLinkDateIntervalStart = DateParser.parse(deepLinkDateIntervalStart),
                deepLinkDateIntervalEnd = DateParser.parse(deepLinkDateIntervalEnd)
            )
            .addOnSuccessListener { result ->
                emitSignal(
                    CHANNEL_ON_GET_COUPON_GENERATORS_SUCCESS,
                    gson.toJson(result)
                )
            }
            .addOnFailureListener { throwable ->
                emitSignal(
                    CHANNEL_ON_GET_COUPON_GENERATORS_FAILURE,
                    JsonBuilder.toJson(throwable)
                )
            }
    }

    /**
     * @suppress
     * @see CouponInteractor.getUserCouponsInfo
     */
    @UsedByGodot
    fun getUserCouponsInfo(
        couponProductScopes: Array<String>,
        firstPurchaseOnly: String,
        couponUserStatuses: Array<String>,
        couponDateIntervalStart: String,
        couponDateIntervalEnd: String,
    ) {
        // Scopes and user statuses are filtered independently, and either list collapses to null
        // when no valid name remains.
        val finalCouponProductScopes =
            couponProductScopes.mapNotNull { scope -> runCatching { CouponProductScope.valueOf(scope) }.getOrNull() }
                .takeIf { it.isNotEmpty() }
        val finalCouponUserStatuses =
            couponUserStatuses.mapNotNull { status -> runCatching { CouponUserStatus.valueOf(status) }.getOrNull() }
                .takeIf { it.isNotEmpty() }
        // Booleans and dates are handled the same way as in getCouponGenerators.
        RuStorePayClient.getInstance()
            .couponInteractor
            .getUserCouponsInfo(
                couponProductScopes = finalCouponProductScopes,
                firstPurchaseOnly = firstPurchaseOnly.toBooleanStrictOrNull(),
                couponUserStatuses = finalCouponUserStatuses,
                couponDateIntervalStart = DateParser.parse(couponDateIntervalStart),
                couponDateIntervalEnd = DateParser.parse(couponDateIntervalEnd)
            )
            .addOnSuccessListener { result ->
                emitSignal(
                    CHANNEL_ON_GET_USER_COUPONS_INFO_SUCCESS,
                    gson.toJson(result)
                )
            }
            .addOnFailureListener { throwable ->
                emitSignal(
                    CHANNEL_ON_GET_USER_COUPONS_INFO_FAILURE,
                    JsonBuilder.toJson(throwable)
                )
            }
    }

    /**
     * Builds a new anonymous PurchaseEventListener for each purchase call, capturing productId.
     * Every callback emits one JSON object with productId, purchaseId and invoiceId keys on its
     * own channel.
     */
    private fun getPurchaseEventListener(productId: ProductId) = object : PurchaseEventListener {
        // The id types have no registered adapter, so gson serializes them with its default rules.
        override fun onPurchaseCreated(purchaseId: PurchaseId, invoiceId: InvoiceId) {
            emitSignal(
                CHANNEL_ON_PURCHASE_CREATED,
                gson.toJson(
                    mapOf(
                        "productId" to productId,
                        "purchaseId" to purchaseId,
                        "invoiceId" to invoiceId
                    )
                )
            )
        }

        override fun onPaymentStarted(purchaseId: PurchaseId, invoiceId: InvoiceId) {
            emitSignal(
                CHANNEL_ON_PAYMENT_STARTED,
                gson.toJson(
                    mapOf(
                        "productId" to productId,
                        "purchaseId" to purchaseId,
                        "invoiceId" to invoiceId
                    )
                )
            )
        }

        override fun onPaymentCompleted(purchaseId: PurchaseId, invoiceId: InvoiceId) {
            emitSignal(
                CHANNEL_ON_PAYMENT_COMPLETED,
                gson.toJson(
                    mapOf(
                        "productId" to productId,
                        "purchaseId" to purchaseId,
                        "invoiceId" to invoiceId
                    )
                )
            )
        }

        // Here purchaseId and invoiceId are nullable. Gson's default settings omit map entries
        // whose value is null, so the object may hold only productId.
        override fun onPaymentFailed(purchaseId: PurchaseId?, invoiceId: InvoiceId?) {
            emitSignal(
                CHANNEL_ON_PAYMENT_FAILED,
                gson.toJson(
                    mapOf(
                        "productId" to productId,
                        "purchaseId" to purchaseId,
                        "invoiceId" to invoiceId
                    )
                )
            )
        }

        // The ids are nullable as in onPaymentFailed, so scripts must treat purchaseId and
        // invoiceId as optional in cancellation payloads.
        override fun onPurchaseCancelled(purchaseId: PurchaseId?, invoiceId: InvoiceId?) {
            emitSignal(
                CHANNEL_ON_PURCHASE_CANCELLED,
                gson.toJson(
                    mapOf(
                        "productId" to productId,
                        "purchaseId" to purchaseId,
                        "invoiceId" to invoiceId
                    )
                )
            )
        }
    }

    /**
     * The signal names below are the contract with Godot scripts. Each must match a SignalInfo in
     * getPluginSignals and the name scripts connect to.
     */
    companion object {
        private const val CHANNEL_ON_GET_USER_AUTHORIZATION_STATUS_SUCCESS =
            "rustore_on_get_user_authorization_status_success"
        private const val CHANNEL_ON_GET_USER_AUTHORIZATION_STATUS_FAILURE =
            "rustore_on_get_user_authorization_status_failure"
        private const val CHANNEL_GET_PURCHASE_AVAILABILITY_SUCCESS =
            "rustore_get_purchase_availability_success"
        private const val CHANNEL_GET_PURCHASE_AVAILABILITY_FAILURE =
            "rustore_get_purchase_availability_failure"
        private const val CHANNEL_ON_GET_PRODUCTS_SUCCESS = "rustore_on_get_products_success"
        private const val CHANNEL_ON_GET_PRODUCTS_FAILURE = "rustore_on_get_products_failure"
        private const val CHANNEL_ON_GET_PURCHASES_SUCCESS = "rustore_on_get_purchases_success"
        private const val CHANNEL_ON_GET_PURCHASES_FAILURE = "rustore_on_get_purchases_failure"
        private const val CHANNEL_ON_GET_PURCHASE_SUCCESS = "rustore_on_get_purchase_success"
        private const val CHANNEL_ON_GET_PURCHASE_FAILURE = "rustore_on_get_purchase_failure"
        private const val CHANNEL_ON_PURCHASE_SUCCESS = "rustore_on_purchase_success"
        private const val CHANNEL_ON_PURCHASE_FAILURE = "rustore_on_purchase_failure"
        private const val CHANNEL_ON_PURCHASE_TWO_STEP_SUCCESS =
            "rustore_on_purchase_two_step_success"
        private const val CHANNEL_ON_PURCHASE_TWO_STEP_FAILURE =
            "rustore_on_purchase_two_step_failure"
        private const val CHANNEL_ON_CONFIRM_TWO_STEP_PURCHASE_SUCCESS =
            "rustore_on_confirm_two_step_purchase_success"
        private const val CHANNEL_ON_CONFIRM_TWO_STEP_PURCHASE_FAILURE =
            "rustore_on_confirm_two_step_purchase_failure"
        private const val CHANNEL_ON_CANCEL_TWO_STEP_PURCHASE_SUCCESS =
            "rustore_on_cancel_two_step_purchase_success"
        private const val CHANNEL_ON_CANCEL_TWO_STEP_PURCHASE_FAILURE =
            "rustore_on_cancel_two_step_purchase_failure"
        private const val CHANNEL_ON_PAYMENT_COMPLETED = "rustore_on_payment_completed"
        private const val CHANNEL_ON_PAYMENT_FAILED = "rustore_on_payment_failed"
        private const val CHANNEL_ON_PAYMENT_STARTED = "rustore_on_payment_started"
        private const val CHANNEL_ON_PURCHASE_CANCELLED = "rustore_on_purchase_cancelled"
        private const val CHANNEL_ON_PURCHASE_CREATED = "rustore_on_purchase_created"
        private const val CHANNEL_ON_UPDATE_ACKNOWLEDGEMENT_STATE_SUCCESS =
            "rustore_on_update_acknowledgement_state_success"
        private const val CHANNEL_ON_UPDATE_ACKNOWLEDGEMENT_STATE_FAILURE =
            "rustore_on_update_acknowledgement_state_failure"
        private const val CHANNEL_ON_GET_BILLING_SUBSCRIPTIONS_SUCCESS =
            "rustore_on_get_billing_subscriptions_success"
        private const val CHANNEL_ON_GET_BILLING_SUBSCRIPTIONS_FAILURE =
            "rustore_on_get_billing_subscriptions_failure"
        private const val CHANNEL_ON_GET_PROMOTIONS_SUCCESS =
            "rustore_on_get_promotions_success"
        private const val CHANNEL_ON_GET_PROMOTIONS_FAILURE =
            "rustore_on_get_promotions_failure"
        private const val CHANNEL_ON_GET_PROMOTION_SUCCESS =
            "rustore_on_get_promotion_success"
        private const val CHANNEL_ON_GET_PROMOTION_FAILURE =
            "rustore_on_get_promotion_failure"
        private const val CHANNEL_ON_GET_COUPON_GENERATORS_SUCCESS =
            "rustore_on_get_coupon_generators_success"
        private const val CHANNEL_ON_GET_COUPON_GENERATORS_FAILURE =
            "rustore_on_get_coupon_generators_failure"
        private const val CHANNEL_ON_GET_USER_COUPONS_INFO_SUCCESS =
            "rustore_on_get_user_coupons_info_success"
        private const val CHANNEL_ON_GET_USER_COUPONS_INFO_FAILURE =
            "rustore_on_get_user_coupons_info_failure"


        // How long and how often proceedIntent is retried while RuStorePayClient is not yet created
        private const val MAX_RETRY_TIME_MS = 5000L
        /**
         * With the defaults, attempts run about every 200 ms for 5000 ms. Ignoring the time each
         * attempt takes, that is roughly 26 attempts, at elapsed 0, 200, up to 5000 ms, before
         * giving up.
         */
        private const val RETRY_DELAY_MS = 200L

        /**
         * Prefix for the error message in updateAcknowledgementState; the rejected state name is
         * appended directly after the colon and space.
         */
        private const val UNKNOWN_ACKNOWLEDGEMENT_STATE = "Unknown acknowledgement state: "

        @JvmStatic
        @JvmOverloads
        fun proceedIntent(
            intent: Intent,
            sdkTheme: SdkTheme = SdkTheme.LIGHT,
            maxRetryTimeMs: Long = MAX_RETRY_TIME_MS
        ) {
            // Any exception, including the final not-created error and an InterruptedException
            // from the sleep, is rethrown wrapped in RuntimeException.
            try {
                internalProceedIntent(intent, sdkTheme, maxRetryTimeMs, RETRY_DELAY_MS)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }

        /**
         * Only RuStorePaymentException.RuStorePayClientNotCreated is retried; any other exception
         * from getInstance or proceedIntent escapes at once.
         */
        private fun internalProceedIntent(
            intent: Intent,
            sdkTheme: SdkTheme,
            maxRetryTimeMs: Long,
            retryDelayMs: Long
        ) {
            // elapsedRealtime is monotonic, so wall-clock changes neither stretch nor cut the
            // retry window.
            val startTime = SystemClock.elapsedRealtime()
            var lastException: RuStorePaymentException.RuStorePayClientNotCreated? = null
            while (true) {
                try {
                    // Both getInstance and proceedIntent sit inside the try, so a not-created
                    // error from either one is retried.
                    RuStorePayClient.getInstance().intentInteractor.proceedIntent(intent, sdkTheme)
                    // Stops on the first attempt that completes without throwing.
                    return
                } catch (e: RuStorePaymentException.RuStorePayClientNotCreated) {
                    lastException = e
                    val elapsed = SystemClock.elapsedRealtime() - startTime
                    // The check runs after each attempt, so at least one attempt is always made,
                    // and a maxRetryTimeMs of zero or less means exactly one. For example, at
                    // elapsed 4900 the loop sleeps once more, and the next failure at about 5100
                    // ends it.
                    if (elapsed >= maxRetryTimeMs || maxRetryTimeMs <= 0) break
                    // Sleeping blocks this thread. An interrupt raises InterruptedException, which
                    // this catch does not handle, so it leaves the loop and reaches
                    // proceedIntent's wrapper.
                    Thread.sleep(retryDelayMs)
                }
            }
            // The loop breaks only from the catch block, after lastException is set, so this
            // throws the last not-created error. The ?: return branch only satisfies the nullable
            // type.
            throw lastException ?: return
        }
    }
}
