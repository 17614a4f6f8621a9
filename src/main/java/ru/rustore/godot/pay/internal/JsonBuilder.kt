/*
 * Serializes a Throwable to JSON through one Gson instance, which is built lazily on the first
 * toJson call.
 */
package ru.rustore.godot.pay.internal

import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal object JsonBuilder {
    private val gson: Gson by lazy {
        GsonBuilder()
            .disableHtmlEscaping()
            .registerTypeAdapterFactory(ThrowableTypeAdapterFactory())
            .create()
    }

    fun toJson(throwable: Throwable): String {
        return gson.toJson(throwable)
    }
}
