/*
 * Serializes the five SubscriptionPeriod kinds to JSON objects tagged by simpleName. Trial, promo
 * and main periods write duration, currency and price; grace and hold periods write only duration.
 * The adapter is write-only, and read throws.
 */
package ru.rustore.godot.pay.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import ru.rustore.sdk.pay.model.GracePeriod
import ru.rustore.sdk.pay.model.HoldPeriod
import ru.rustore.sdk.pay.model.MainPeriod
import ru.rustore.sdk.pay.model.PromoPeriod
import ru.rustore.sdk.pay.model.SubscriptionPeriod
import ru.rustore.sdk.pay.model.TrialPeriod

internal class SubscriptionPeriodTypeAdapter: TypeAdapter<SubscriptionPeriod>() {
    companion object {
        private const val SIMPLE_NAME = "simpleName"
        private const val DURATION = "duration"
        private const val CURRENCY = "currency"
        private const val PRICE = "price"
    }

    /**
     * Unlike the other adapters here, both the writer and the value are nullable.
     */
    override fun write(out: JsonWriter?, value: SubscriptionPeriod?) {
        if (out == null || value == null) {
            // With a null writer nothing is written at all; with a writer and a null value, JSON
            // null is emitted.
            out?.nullValue()
            return
        }

        out.beginObject()
        // Each branch writes the simpleName tag first, so a consumer can switch on it before
        // reading the remaining fields.
        when (value) {
            is TrialPeriod -> {
                out.name(SIMPLE_NAME).value("TrialPeriod")
                out.name(DURATION).value(value.duration)
                out.name(CURRENCY).value(value.currency)
                out.name(PRICE).value(value.price)
            }
            is PromoPeriod -> {
                out.name(SIMPLE_NAME).value("PromoPeriod")
                out.name(DURATION).value(value.duration)
                out.name(CURRENCY).value(value.currency)
                out.name(PRICE).value(value.price)
            }
            is MainPeriod -> {
                out.name(SIMPLE_NAME).value("MainPeriod")
                out.name(DURATION).value(value.duration)
                out.name(CURRENCY).value(value.currency)
                out.name(PRICE).value(value.price)
            }
            is GracePeriod -> {
                // Grace and hold periods have no currency or price in the output, for example
                // {"simpleName":"GracePeriod","duration":…}.
                out.name(SIMPLE_NAME).value("GracePeriod")
                out.name(DURATION).value(value.duration)
            }
            is HoldPeriod -> {
                out.name(SIMPLE_NAME).value("HoldPeriod")
                out.name(DURATION).value(value.duration)
            }
        }
        out.endObject()
    }

    /**
     * Deserializing a SubscriptionPeriod through this adapter always throws
     * UnsupportedOperationException.
     */
    override fun read(`in`: JsonReader?): SubscriptionPeriod {
        throw UnsupportedOperationException()
    }
}
