package ru.rustore.sdk.pay.internal

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import ru.rustore.sdk.pay.R

/** Opens the offer document, whose address is the sdk_pay_offer_url string. */
class OfferLinkClickListener(private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val uri = Uri.parse(fragment.getString(R.string.sdk_pay_offer_url))
        fragment.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
