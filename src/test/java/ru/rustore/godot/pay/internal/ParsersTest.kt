/*
 * Checks the plugin's parsers against fixed inputs. DataParser turns qualified status names, theme
 * and purchase-type names and a Godot Dictionary into pay SDK model values, and DateParser turns
 * timestamp strings into Date values. Each case calls a parser directly and compares the result
 * with an expected value or with null.
 */
package ru.rustore.godot.pay.internal

import org.godotengine.godot.Dictionary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import ru.rustore.sdk.pay.model.*
import java.util.GregorianCalendar

class ParsersTest {
    @Test
    fun dataParser() {
        assertEquals(ProductPurchaseStatus.PAID, DataParser.parsePurchaseStatus("ProductPurchaseStatus.PAID"))
        assertEquals(SubscriptionPurchaseStatus.ACTIVE, DataParser.parsePurchaseStatus("SubscriptionPurchaseStatus.ACTIVE"))
        assertEquals(ApplicationPurchaseStatus.CANCELLED, DataParser.parsePurchaseStatus("ApplicationPurchaseStatus.CANCELLED"))
        // Rejected forms are a bare constant, an empty string, an unknown prefix, a constant of
        // another status enum, and text after the constant; passing s as the message makes a
        // failure name its input.
        for (s in listOf("PAID", "", "Purchase.PAID", "ProductPurchaseStatus.ACTIVE", "ProductPurchaseStatus.PAID.X"))
            assertNull(s, DataParser.parsePurchaseStatus(s))
        assertEquals(SdkTheme.DARK, DataParser.parseSdkTheme("DARK"))
        // Matching is exact-case: lower-case "dark" is expected to give LIGHT, just as the empty
        // type gives ONE_STEP below.
        assertEquals(SdkTheme.LIGHT, DataParser.parseSdkTheme("dark"))
        assertEquals(PreferredPurchaseType.TWO_STEP, DataParser.parsePurchaseType("TWO_STEP"))
        assertEquals(PreferredPurchaseType.ONE_STEP, DataParser.parsePurchaseType(""))
        val full = Dictionary().apply {
            putAll(mapOf("productId" to "gems", "quantity" to 3, "orderId" to "o", "developerPayload" to "dp",
                "appUserId" to "u", "appUserEmail" to "e@x"))
        }
        assertEquals(ProductPurchaseParams(ProductId("gems"), Quantity(3), OrderId("o"), DeveloperPayload("dp"),
            AppUserId("u"), AppUserEmail("e@x")), DataParser.parseProductPurchaseParams(full))
        // Quantity is a Long here, not the Int used above, and the expected params hold null for
        // it, as for the absent keys.
        val bare = Dictionary().apply { put("productId", "gems"); put("quantity", 3L) }
        assertEquals(ProductPurchaseParams(ProductId("gems"), null, null, null, null, null),
            DataParser.parseProductPurchaseParams(bare))
    }

    @Test
    fun dateParser() {
        val utc = 1735689600000L // 2025-01-01T00:00:00Z
        // Accepted forms are upper or lower Z, surrounding spaces, optional milliseconds, offsets
        // with or without a colon, and no zone at all, which is read as UTC. Each form must give
        // the same instant.
        for (s in listOf("2025-01-01T00:00:00Z", "2025-01-01T00:00:00z", " 2025-01-01T00:00:00.000Z ",
            "2025-01-01T03:00:00.000+03:00", "2025-01-01T03:00:00.000+0300", "2025-01-01T03:00:00+03:00",
            "2025-01-01T03:00:00+0300", "2025-01-01T00:00:00"))
            assertEquals(s, utc, DateParser.parse(s)?.time)
        // This form has no zone, so the expected date is built by GregorianCalendar in the default
        // time zone; 1:05:09 PM is 13:05:09.
        assertEquals(GregorianCalendar(2025, 0, 1, 13, 5, 9).time, DateParser.parse("Jan 1, 2025 1:05:09 PM"))
        // A null or blank string, trailing text and a date without a time are each expected to
        // give null.
        for (s in listOf(null, "", "  ", "2025-01-01T00:00:00Z later", "2025-01-01"))
            assertNull(s, DateParser.parse(s))
    }
}
