// Stand-in for the pay SDK's enums (ru.rustore.sdk.pay.model): the pay SDK is not served by any
// registry. Only the names the plugin parses and the stand-in's own billing flow need.
package ru.rustore.sdk.pay.model

enum class ProductType { NON_CONSUMABLE_PRODUCT, CONSUMABLE_PRODUCT, SUBSCRIPTION }

/** The status of a purchase; each kind of purchase has its own enum. */
interface PurchaseStatus

/** Statuses of an application purchase. The stand-in sells no applications. */
enum class ApplicationPurchaseStatus : PurchaseStatus { INVOICE_CREATED, PAID, CONFIRMED, CANCELLED }

enum class ProductPurchaseStatus : PurchaseStatus { INVOICE_CREATED, PAID, CONFIRMED, CANCELLED }

enum class SubscriptionPurchaseStatus : PurchaseStatus { INVOICE_CREATED, PAID, ACTIVE, CANCELLED }

enum class AcknowledgementState { UNACKNOWLEDGED, ACKNOWLEDGED }

/** TWO_STEP leaves a paid purchase waiting for confirmation or cancellation. */
enum class PreferredPurchaseType { ONE_STEP, TWO_STEP }

enum class SdkTheme { LIGHT, DARK }

enum class UserAuthorizationStatus { AUTHORIZED, UNAUTHORIZED }

enum class PromotionStatus { PLANNED, ACTIVE, FINISHED }

enum class CouponProductScope { ALL, PRODUCTS, SUBSCRIPTIONS }

enum class CouponUserStatus { ACTIVE, USED, EXPIRED }
