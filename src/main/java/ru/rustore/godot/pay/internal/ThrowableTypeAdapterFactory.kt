package ru.rustore.godot.pay.internal

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken

/**
 * Hands ThrowableTypeAdapter to Gson for Throwable and every subclass, so errors are written by it
 * rather than by field reflection. Other types get null and fall through to Gson's own adapters.
 */
internal class ThrowableTypeAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (!Throwable::class.java.isAssignableFrom(type.rawType)) return null
        @Suppress("UNCHECKED_CAST")
        return ThrowableTypeAdapter(gson) as TypeAdapter<T>
    }
}
