package com.syvora.game.examples

import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.internal.ConsentFragment
import ru.rustore.sdk.pay.internal.ConsentStatus
import ru.rustore.sdk.pay.internal.ConsentViewModel
import ru.rustore.sdk.pay.internal.Router
import ru.rustore.sdk.pay.model.PreferredPurchaseType
import ru.rustore.sdk.pay.model.Product
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.SdkTheme
import ru.rustore.sdk.reactive.observable.subscribe

/**
 * The pay SDK's consent screen hosted in an activity, against the pay SDK stand-in: a grant for a
 * purchase made there, then a grant for an unknown purchase, which fails, and a retry.
 */
@RunWith(RobolectricTestRunner::class)
class ConsentExample {
    /**
     * Set at the start of run, before host first uses it.
     */
    private lateinit var activity: FragmentActivity

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Hosts the screen for the purchase and prints each state it goes through. */
    private fun host(purchaseId: PurchaseId): View {
        val screen = ConsentFragment()
        // Each hosted screen starts from DENIED as the consent held so far.
        screen.arguments = bundleOf("consentStatus" to ConsentStatus.DENIED, "purchaseId" to purchaseId)
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, screen).addToBackStack(null).commit()
        // Idles so the commit runs and the view exists before the view model lookup and
        // requireView.
        idle()
        ViewModelProvider(screen)[ConsentViewModel::class.java].stateSubject.observe()
            .subscribe { println("  state: $it") }
        return screen.requireView()
    }

    /**
     * Clicks the view with that id, then idles so the update and any back stack pop finish before
     * the caller reads the results.
     */
    private fun View.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun run() {
        // Created here so that ConsentViewModel can reach it through getInstance.
        val client = RuStorePayClient.create(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Binds the navigator to this activity, whose fragment manager the view model pops on
        // success.
        Router.navigator.attach(activity)

        client.addProduct(Product(ProductId("gems_100"), ProductType.CONSUMABLE_PRODUCT, "100 gems", 9900, "RUB", Uri.EMPTY))
        // The stand-in answers unpaid: the purchase is made, then cancelled, and keeps its ids.
        lateinit var purchaseId: PurchaseId
        client.purchaseInteractor.purchase(
            ProductPurchaseParams(ProductId("gems_100"), null, null, null, null, null),
            PreferredPurchaseType.ONE_STEP, SdkTheme.LIGHT, null,
        )
        // single() throws unless exactly one purchase exists, so the id it takes is the one just
        // made.
        client.purchaseInteractor.getPurchases(null, null, null)
            .addOnSuccessListener { purchaseId = it.single().purchaseId }
        // Idles so the success listener sets purchaseId. Reading the lateinit before that would
        // throw.
        idle()

        println("-- consent: grant for purchase ${purchaseId.value}")
        host(purchaseId).click(R.id.sdk_pay_psp_consent_grant_button)
        println("  recorded consent granted: ${client.purchaseInteractor.consentOf(purchaseId)}")
        // Host added one entry, so a pop after success leaves 0. If the screen is still open, this
        // prints 1.
        println("  screens left open: ${activity.supportFragmentManager.backStackEntryCount}")

        println("-- consent: grant for an unknown purchase, then retry")
        // A failed update sets Error and does not pop, so this screen stays open for the error
        // check and the retry.
        val screen = host(PurchaseId("unknown"))
        screen.click(R.id.sdk_pay_psp_consent_grant_button)
        val error = screen.findViewById<View>(R.id.sdk_pay_psp_consent_error_content)
        println("  error shown: ${error.visibility == View.VISIBLE}")
        // Retry sends again the status held in Error, which is GRANTED here.
        screen.click(R.id.sdk_pay_psp_consent_retry_button)
        println("  recorded consent: ${client.purchaseInteractor.consentOf(PurchaseId("unknown"))}")
        // Unbinds the navigator from this activity.
        Router.navigator.detach()
    }
}
