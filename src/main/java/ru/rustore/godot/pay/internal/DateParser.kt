/*
 * Parses date strings into java.util.Date. It tries a fixed list of ISO 8601 forms in UTC, then
 * one US-locale fallback form. A string counts as parsed only when a pattern consumes all of it.
 */
package ru.rustore.godot.pay.internal

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object DateParser {
    private val utc = TimeZone.getTimeZone("UTC")

    private val isoPatterns = listOf(
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ssZ",
        "yyyy-MM-dd'T'HH:mm:ss",
    )

    fun parse(value: String?): Date? {
        val input = value?.trim().orEmpty()

        if (input.isEmpty()) return null
        // A lowercase trailing z becomes Z so the patterns with a literal 'Z' accept it.
        val normalized = if (input.endsWith("z")) {
            input.dropLast(1) + "Z"
        } else {
            input
        }

        for (pattern in isoPatterns) {
            // Formatters are built per call, so no SimpleDateFormat instance is shared between
            // calls. Strict mode rejects out-of-range fields instead of rolling them over.
            val formatter = SimpleDateFormat(pattern, Locale.US).apply {
                timeZone = utc
                isLenient = false
            }

            parseExact(formatter, normalized)?.let { return it }
        }

        // The fallback sets no time zone, so it uses the device default. It reads the trimmed
        // input without the z change.
        val legacyFormatter = SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.US).apply {
            isLenient = false
        }

        return parseExact(legacyFormatter, input)
    }

    private fun parseExact(formatter: SimpleDateFormat, value: String): Date? {
        val position = ParsePosition(0)

        val parsed = runCatching { formatter.parse(value, position) }.getOrNull() ?: return null
        // Rejects partial matches: the last pattern, for example, would stop before a trailing
        // offset, and this check discards that result.
        if (position.index != value.length) return null
        return parsed
    }
}
