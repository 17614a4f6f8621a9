package ru.rustore.godot.pay.internal

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * Serializes any Throwable to a JSON object: simple class name, message, nested cause, then every
 * declared instance field of the class and its superclasses. Write-only.
 */
class ThrowableTypeAdapter(private val gson: Gson) : TypeAdapter<Throwable>() {
    companion object {
        /**
         * These keys are written explicitly first, so same-named fields are skipped to avoid
         * duplicate keys.
         */
        private val STANDARD_FIELDS = setOf("simpleName", "detailMessage", "cause")
    }

    private fun shouldSkipName(name: String): Boolean {
        return name in STANDARD_FIELDS
    }

    private fun shouldSkipType(type: Class<*>): Boolean {
        // Skip Class fields
        if (Class::class.java.isAssignableFrom(type)) {
            return true
        }
        // Skip arrays of Class
        if (type.isArray && type.componentType != null && Class::class.java.isAssignableFrom(type.componentType)) {
            return true
        }
        return false
    }

    /**
     * True for a Class, or an array or collection holding one at any depth. Null is kept and
     * written as JSON null.
     */
    private fun shouldSkipValue(value: Any?): Boolean {
        if (value == null) {
            return false
        }
        // A field of a wider static type may still hold a Class instance
        if (value is Class<*>) {
            return true
        }
        if (value is Array<*>) {
            for (item in value) {
                if (shouldSkipValue(item)) return true
            }
        }
        if (value is Collection<*>) {
            for (item in value) {
                if (shouldSkipValue(item)) return true
            }
        }
        return false
    }

    override fun write(out: JsonWriter, value: Throwable) {
        out.beginObject()
        out.name("simpleName").value(value.javaClass.simpleName)
        out.name("detailMessage").value(value.message ?: "")
        // A plain Throwable never writes its cause. Subclasses recurse, so a cause chain becomes
        // nested objects.
        if (value.javaClass != Throwable::class.java && value.cause != null) {
            out.name("cause")
            write(out, value.cause!!)
        }

        var clazz: Class<*>? = value.javaClass
        val fields = mutableListOf<Field>()
        // Stops before Object, so fields declared on Throwable itself are also visited.
        while (clazz != null && clazz != Any::class.java) {
            fields.addAll(clazz.declaredFields)
            clazz = clazz.superclass
        }

        fields.forEach {
            // Static fields such as serialVersionUID are no part of the error and would repeat a key
            // once per class level.
            if (!Modifier.isStatic(it.modifiers) && !shouldSkipName(it.name) && !shouldSkipType(it.type)) {
                // Needed to read private fields reflectively.
                it.isAccessible = true
                val fieldValue = it.get(value)
                if (!shouldSkipValue(fieldValue)) {
                    out.name(it.name)
                    when (fieldValue) {
                        is String -> out.value(fieldValue)
                        is Number -> out.value(fieldValue)
                        is Boolean -> out.value(fieldValue)
                        null -> out.nullValue()
                        else -> gson.toJson(fieldValue, fieldValue::class.java, out)
                    }
                }
            }
        }

        out.endObject()
    }

    override fun read(`in`: JsonReader): Throwable {
        // Deserialization is not supported.
        throw UnsupportedOperationException()
    }
}
