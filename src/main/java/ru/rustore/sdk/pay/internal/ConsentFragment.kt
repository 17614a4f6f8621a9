/*
 * Shows the consent screen of the payment flow and keeps its three panes in step with a view model
 * that is built from the consent status and purchase id held in the fragment arguments. A state
 * stream from the view model switches between the content, a progress indicator and an error pane.
 * Grant and deny clicks first report the choice through the view model's consent reporter and then
 * ask it to update the status. Retry repeats the update with the status held in the current error
 * state.
 */
package ru.rustore.sdk.pay.internal

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.subscribe

internal class ConsentFragment : Fragment(R.layout.sdk_pay_psp_consent_fragment) {
    /**
     * Created lazily on first access, so by then the arguments bundle must hold both consentStatus
     * and purchaseId; a missing bundle or a missing value throws.
     */
    private val viewModel by viewModels<ConsentViewModel>(
        factoryProducer = {
            val consentStatus = requireNotNull(
                requireArguments().let { bundle ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // From API 33 the typed lookup is used; older versions fall back to the
                        // untyped call with a safe cast, so a value of another type becomes null
                        // and then fails the requireNotNull check.
                        bundle.getSerializable("consentStatus", ConsentStatus::class.java)
                    } else {
                        bundle.getSerializable("consentStatus") as? ConsentStatus
                    }
                }
            )
            val purchaseId = requireNotNull(
                requireArguments().let { bundle ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        bundle.getSerializable("purchaseId", PurchaseId::class.java)
                    } else {
                        bundle.getSerializable("purchaseId") as? PurchaseId
                    }
                }
            )
            ConsentViewModelFactory(consentStatus, purchaseId)
        }
    )
    /**
     * Held so that the subscription made in onViewCreated can be disposed together with the view.
     */
    private var stateSubscription: Disposable? = null

    private var contentView: View? = null
    private var errorContentView: View? = null
    private var grantButton: Button? = null
    private var denyButton: Button? = null
    private var retryButton: Button? = null
    private var paymentMethodsButton: Button? = null
    private var offerTextView: TextView? = null
    private var progressIndicator: View? = null

    override fun onDestroyView() {
        super.onDestroyView()

        // Stops state updates from reaching the views of the destroyed hierarchy; a recreated view
        // subscribes again in onViewCreated.
        stateSubscription?.dispose()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        with(view) {
            contentView = findViewById(R.id.sdk_pay_psp_consent_content)
            errorContentView = findViewById(R.id.sdk_pay_psp_consent_error_content)
            grantButton = findViewById(R.id.sdk_pay_psp_consent_grant_button)
            denyButton = findViewById(R.id.sdk_pay_psp_consent_deny_button)
            retryButton = findViewById(R.id.sdk_pay_psp_consent_retry_button)
            paymentMethodsButton = findViewById(R.id.sdk_pay_psp_consent_payment_methods_button)
            offerTextView = findViewById(R.id.sdk_pay_psp_consent_offer_text)
            progressIndicator = findViewById(R.id.sdk_pay_psp_consent_progress_indicator)
        }

        offerTextView?.bindLink(
            getString(R.string.sdk_pay_offer_consent),
            getString(R.string.sdk_pay_offer_link_text),
            OfferLinkClickListener(this),
        )

        bindClickListeners()
        // Each state shows exactly one of the three panes and hides the other two.
        stateSubscription = viewModel.stateSubject.observe().subscribe {
            when (it) {
                is ConsentState.Content -> {
                    progressIndicator?.isVisible = false
                    errorContentView?.isVisible = false
                    contentView?.isVisible = true
                }

                is ConsentState.Loading -> {
                    contentView?.isVisible = false
                    errorContentView?.isVisible = false
                    progressIndicator?.isVisible = true
                }

                is ConsentState.Error -> {
                    contentView?.isVisible = false
                    progressIndicator?.isVisible = false
                    errorContentView?.isVisible = true
                }
            }
        }
    }

    private fun bindClickListeners() {
        grantButton?.setOnClickListener(::onGrantClick)
        denyButton?.setOnClickListener(::onDenyClick)
        retryButton?.setOnClickListener(::onRetryClick)
        // The payment methods button leaves the screen the same way as a back action, by popping
        // the back stack.
        paymentMethodsButton?.setOnClickListener(::onBackClick)
    }

    private fun onGrantClick(view: View) {
        val status = ConsentStatus.GRANTED
        // The choice is reported before the status update; the payment id is null when the
        // repository state holds no payment details.
        viewModel.consentReporter.report(
            status,
            viewModel.reportSource(),
            viewModel.paymentStateHolder.repository.state.paymentDetails?.id,
            viewModel.purchaseId,
        )
        viewModel.updateStatus(status = status)
    }

    private fun onDenyClick(view: View) {
        val status = ConsentStatus.DENIED
        viewModel.consentReporter.report(
            status,
            viewModel.reportSource(),
            viewModel.paymentStateHolder.repository.state.paymentDetails?.id,
            viewModel.purchaseId,
        )
        // Denying an already denied consent just leaves the screen
        if (viewModel.consentStatus == status) {
            // With no fragment manager available, the click only reports the choice and does
            // nothing else.
            viewModel.router.navigator.fragmentManager()?.popBackStack()
            return
        }
        viewModel.updateStatus(status = status)
    }

    private fun onRetryClick(view: View) {
        (viewModel.stateFlow.value as? ConsentState.Error)?.let {
            viewModel.updateStatus(status = it.status)
        }
    }

    private fun onBackClick(view: View) {
        viewModel.router.navigator.fragmentManager()?.popBackStack()
    }

    companion object {
        private const val DEFAULT_CODE = 0
    }
}
