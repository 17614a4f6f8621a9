/*
 * Turns a plain string into TextView text with one tappable span, and forwards taps on that span
 * to a given click listener.
 */
package ru.rustore.sdk.pay.internal

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/** Shows [text] with its first occurrence of [linkText] clickable, calling [listener]. */
fun TextView.bindLink(text: String, linkText: String, listener: View.OnClickListener) {
    // Only the first match is linked, so for "Read the offer" and "offer" the span covers
    // characters 9 to 14.
    val start = text.indexOf(linkText)
    val spannable = SpannableString(text)
    spannable.setSpan(
        object : ClickableSpan() {
            override fun onClick(widget: View) = listener.onClick(widget)
        },
        start,
        start + linkText.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
    )
    this.text = spannable
    // Without this movement method, taps never reach the ClickableSpan.
    movementMethod = LinkMovementMethod.getInstance()
}
