/*
 * Writes PromotionDiscountType variants as JSON objects tagged by simpleName, each followed by
 * that variant's own fields. Deserialization is not supported.
 */
package ru.rustore.godot.pay.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import ru.rustore.sdk.pay.model.PromotionDiscountType

internal class PromotionDiscountTypeAdapter : TypeAdapter<PromotionDiscountType>() {
    companion object {
        private const val SIMPLE_NAME = "simpleName"
    }

    override fun write(out: JsonWriter, value: PromotionDiscountType?) {
        if (value == null) {
            out.nullValue()
            return
        }

        out.beginObject()

        when (value) {
            is PromotionDiscountType.PercentDiscount -> {
                out.name(SIMPLE_NAME).value("PercentDiscount")
                // PercentDiscount adds only its percents number beside the tag.
                out.name("percents").value(value.percents)
            }

            is PromotionDiscountType.PromoCost -> {
                out.name(SIMPLE_NAME).value("PromoCost")
                out.name("value").value(value.value)
                // The currency is nested as its own object, giving
                // {"simpleName":"PromoCost","value":…,"currency":{"value":…}}.
                out.name("currency").beginObject()
                out.name("value").value(value.currency.value)
                out.endObject()
            }
        }

        out.endObject()
    }

    /**
     * Any Gson read of this type fails with UnsupportedOperationException.
     */
    override fun read(`in`: JsonReader): PromotionDiscountType {
        throw UnsupportedOperationException()
    }
}
