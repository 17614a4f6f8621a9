/*
 * Drives the pay SDK's consent screen under Robolectric. Tests make a purchase through
 * RuStorePayClient or use an id that was never bought. They host a ConsentFragment for a consent
 * status and purchase id, then click its buttons. They check which view group is visible, whether
 * the fragment left the back stack, and what consent the purchase interactor recorded.
 * Router.navigator is attached to a fresh activity before each test and detached after it. Work
 * posted to the main looper runs only when idle() is called, so an assertion made before idle()
 * sees the in-between state.
 */
package ru.rustore.sdk.pay.internal

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.PreferredPurchaseType
import ru.rustore.sdk.pay.model.Product
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.SdkTheme

@RunWith(RobolectricTestRunner::class)
class ConsentFragmentTest {
    private lateinit var client: RuStorePayClient
    private lateinit var activity: FragmentActivity
    /**
     * This id is never purchased, so consent calls for it are expected to fail; tests use it for
     * the error path and for screens whose result they don't check.
     */
    private val unknown = PurchaseId("unknown")

    @Before
    fun setUp() {
        client = RuStorePayClient.create(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        Router.navigator.attach(activity)
    }

    @After
    fun tearDown() = Router.navigator.detach()

    /**
     * Runs every task queued on the Robolectric main looper, where the SDK tasks and the fragment
     * commits made here wait.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun purchase(): ProductPurchaseResult {
        client.addProduct(Product(ProductId("gems"), ProductType.CONSUMABLE_PRODUCT, "Gems", 100, "RUB", Uri.EMPTY))
        client.payNextPayment()
        // The success listener sets result only once idle() runs the posted work; if the purchase
        // failed, reading the still-unset lateinit would throw.
        lateinit var result: ProductPurchaseResult
        client.purchaseInteractor.purchase(
            ProductPurchaseParams(ProductId("gems"), null, null, null, null, null),
            PreferredPurchaseType.ONE_STEP, SdkTheme.LIGHT, null,
        ).addOnSuccessListener { result = it }
        idle()
        return result
    }

    /**
     * Adding the fragment to the back stack means leaving pops it and left becomes true. idle()
     * runs the deferred commit, so a fragment that throws on creation throws from host().
     */
    private fun host(status: ConsentStatus, id: PurchaseId?) = ConsentFragment().also {
        it.arguments = bundleOf("consentStatus" to status, "purchaseId" to id)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).addToBackStack(null).commit()
        idle()
    }

    private fun ConsentFragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    /**
     * Lists which of the three groups are visible; the tests expect exactly one at a time.
     */
    private fun ConsentFragment.shown() = listOf(
        R.id.sdk_pay_psp_consent_content,
        R.id.sdk_pay_psp_consent_progress_indicator,
        R.id.sdk_pay_psp_consent_error_content,
    ).filter { requireView().findViewById<View>(it).visibility == View.VISIBLE }

    /**
     * Becomes true once the hosted fragment has been popped, which is how the screen closes
     * itself.
     */
    private val left get() = activity.supportFragmentManager.backStackEntryCount == 0

    // Grant on a known purchase records the choice and leaves; content, then progress
    @Test
    fun grantRecordsChoiceAndLeaves() {
        val purchase = purchase()
        val screen = host(ConsentStatus.DENIED, purchase.purchaseId)
        assertEquals(listOf(R.id.sdk_pay_psp_consent_content), screen.shown())
        screen.click(R.id.sdk_pay_psp_consent_grant_button)
        // This is checked before idle(): the click switches to progress at once while the consent
        // call is still queued.
        assertEquals(listOf(R.id.sdk_pay_psp_consent_progress_indicator), screen.shown())
        idle()
        assertEquals(true, client.purchaseInteractor.consentOf(purchase.purchaseId))
        assertTrue(left)
        // Exactly one line is expected under this tag, naming the purchase's invoice id as
        // paymentDetailsId along with GRANTED.
        val log = ShadowLog.getLogsForTag("ConsentReporter").single().msg
        assertTrue(log, "paymentDetailsId=${purchase.invoiceId.value}" in log && "GRANTED" in log)
    }

    // Deny when already DENIED and the payment-methods button leave without a call
    @Test
    fun denyWhenDeniedAndPaymentMethodsLeave() {
        val id = purchase().purchaseId
        // Denying when the status is already DENIED stores nothing, as the assertNull below
        // confirms for this purchase.
        host(ConsentStatus.DENIED, id).click(R.id.sdk_pay_psp_consent_deny_button)
        idle()
        assertTrue(left)
        host(ConsentStatus.GRANTED, id).click(R.id.sdk_pay_psp_consent_payment_methods_button)
        idle()
        assertTrue(left)
        assertNull(client.purchaseInteractor.consentOf(id))
    }

    // A failure shows only the error group; retry sends the same status again
    @Test
    fun failureShowsErrorAndRetrySendsSameStatus() {
        val screen = host(ConsentStatus.DENIED, unknown)
        // Granting for the unknown id fails once idle() runs, and the screen switches to its error
        // group.
        screen.click(R.id.sdk_pay_psp_consent_grant_button)
        idle()
        assertEquals(listOf(R.id.sdk_pay_psp_consent_error_content), screen.shown())
        screen.click(R.id.sdk_pay_psp_consent_retry_button)
        assertEquals(listOf(R.id.sdk_pay_psp_consent_progress_indicator), screen.shown())
        idle()
        // The view model is read through the fragment's own store. Its Error state carries
        // GRANTED, the status that was sent, and the retry ends in the error group again.
        val state = ViewModelProvider(screen)[ConsentViewModel::class.java].stateFlow.value
        assertEquals(ConsentState.Error(ConsentStatus.GRANTED), state)
        assertEquals(listOf(R.id.sdk_pay_psp_consent_error_content), screen.shown())
    }

    // The offer link opens the offer document
    @Test
    fun offerLinkOpensOffer() {
        val text = host(ConsentStatus.DENIED, unknown).requireView()
            .findViewById<TextView>(R.id.sdk_pay_psp_consent_offer_text)
        // The offer text must carry exactly one clickable span. Clicking it is expected to start
        // ACTION_VIEW with the sdk_pay_offer_url string as data.
        val spans = (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        spans.single().onClick(text)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(activity.getString(R.string.sdk_pay_offer_url), intent.dataString)
    }

    // A missing argument fails
    @Test
    fun missingArgumentFails() {
        // A null purchase id is expected to make the fragment throw IllegalArgumentException while
        // host() idles the commit.
        assertThrows(IllegalArgumentException::class.java) { host(ConsentStatus.DENIED, null) }
    }
}
