/*
 * Converts an android.net.Uri to and from a JSON string with Gson: writing emits the Uri's string
 * form, and reading parses the next string.
 */
package ru.rustore.godot.pay.internal

import android.net.Uri
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class UriTypeAdapter : TypeAdapter<Uri>() {
    override fun write(out: JsonWriter?, value: Uri?) {
        out?.value(value?.toString())
    }

    override fun read(`in`: JsonReader?): Uri {
        return Uri.parse(`in`?.nextString())
    }
}
