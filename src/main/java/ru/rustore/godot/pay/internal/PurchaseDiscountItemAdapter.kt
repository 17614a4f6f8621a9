/*
 * Writes the three PurchaseDiscountItem kinds as JSON objects tagged by simpleName. All three use
 * writeDiscountValue, so each kind carries the same nested discountValue shape, and only
 * PromotionDiscount adds a code. Reading is not supported.
 */
package ru.rustore.godot.pay.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import ru.rustore.sdk.pay.model.CouponDiscount
import ru.rustore.sdk.pay.model.PromotionDiscount
import ru.rustore.sdk.pay.model.PurchaseDiscountItem
import ru.rustore.sdk.pay.model.UnknownDiscount

internal class PurchaseDiscountItemAdapter : TypeAdapter<PurchaseDiscountItem>() {
    companion object {
        private const val SIMPLE_NAME = "simpleName"
        private const val DISCOUNT_VALUE = "discountValue"
        private const val CODE = "code"
        private const val VALUE = "value"
    }

    override fun write(out: JsonWriter, value: PurchaseDiscountItem?) {
        // Null items are written as JSON null.
        if (value == null) {
            out.nullValue()
            return
        }

        out.beginObject()

        when (value) {
            is PromotionDiscount -> {
                out.name(SIMPLE_NAME).value("PromotionDiscount")
                // The wrapper's inner Int is unwrapped here, and writeDiscountValue wraps it again
                // as {"value":n}.
                writeDiscountValue(out, value.discountValue.value)
                // The promotion code is nested the same way, as "code":{"value":…}.
                out.name(CODE).beginObject()
                out.name(VALUE).value(value.code.value)
                out.endObject()
            }
            is CouponDiscount -> {
                out.name(SIMPLE_NAME).value("CouponDiscount")
                writeDiscountValue(out, value.discountValue.value)
            }
            is UnknownDiscount -> {
                out.name(SIMPLE_NAME).value("UnknownDiscount")
                writeDiscountValue(out, value.discountValue.value)
            }
        }

        out.endObject()
    }

    override fun read(`in`: JsonReader): PurchaseDiscountItem {
        throw UnsupportedOperationException()
    }

    /**
     * Must run between the outer item's beginObject and endObject; for 15 it writes
     * "discountValue":{"value":15}.
     */
    private fun writeDiscountValue(out: JsonWriter, value: Int) {
        out.name(DISCOUNT_VALUE).beginObject()
            .name(VALUE).value(value)
            .endObject()
    }
}
