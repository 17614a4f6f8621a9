/*
 * Serializes IntervalCouponType for Gson as an object whose simpleName field names the variant.
 * The adapter is write-only, and read throws.
 */
package ru.rustore.godot.pay.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import ru.rustore.sdk.pay.model.IntervalCouponType

internal class IntervalCouponTypeAdapter : TypeAdapter<IntervalCouponType>() {
    companion object {
        private const val SIMPLE_NAME = "simpleName"
    }

    override fun write(out: JsonWriter, value: IntervalCouponType?) {
        // A null value becomes JSON null rather than an empty object.
        if (value == null) {
            out.nullValue()
            return
        }

        out.beginObject()

        when (value) {
            is IntervalCouponType.Fixed -> {
                out.name(SIMPLE_NAME).value("Fixed")
            }

            is IntervalCouponType.Relative -> {
                out.name(SIMPLE_NAME).value("Relative")
                // Only Relative carries a duration; Fixed yields just {"simpleName":"Fixed"}.
                out.name("duration").value(value.duration)
            }
        }

        out.endObject()
    }

    override fun read(`in`: JsonReader): IntervalCouponType {
        throw UnsupportedOperationException()
    }
}
