/*
 * Checks the value semantics of internal SDK types. CouponGeneratorDto and the BonusesState
 * variants compare, hash and print by their fields. Values of different kinds stay unequal even
 * when their fields match. StringBuilders.appendWithDelimiter writes into the builder it is given.
 */
package ru.rustore.sdk.pay.internal

import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import ru.rustore.sdk.pay.internal.BonusesState.AccumulateEnabled
import ru.rustore.sdk.pay.internal.BonusesState.WithdrawDisabled.MaxDiscount
import ru.rustore.sdk.pay.internal.BonusesState.WithdrawDisabled.MinPrice
import ru.rustore.sdk.pay.internal.BonusesState.WithdrawDisabled.NoBonuses
import ru.rustore.sdk.pay.internal.BonusesState.WithdrawEnabled

class ValueTypesTest {
    /**
     * All fields are fixed except the interval's end, so dto(end = 3000) differs from dto() in one
     * nested field.
     */
    private fun dto(end: Long = 2000) = CouponGeneratorDto(
        "link", "name", "FIXED", true, "short", "full", null,
        DateInterval(Date(1000), Date(end)), "DAYS", 7, 100, 5, null,
    )

    @Test
    fun valuesCompareAndHashByFieldsAndKind() {
        assertEquals(dto(), dto())
        assertEquals(dto().hashCode(), dto().hashCode())
        assertEquals(dto().toString(), dto().toString())
        assertNotEquals(dto(), dto(end = 3000))

        // The hash is a 31-based fold over the fields in order: (31*1+2)*31+3 = 1026.
        assertEquals((31 * 1 + 2) * 31 + 3, AccumulateEnabled(1, 2, 3).hashCode())
        // The hash is the same but the values are unequal, so equality checks the kind as well as
        // the fields.
        assertEquals(AccumulateEnabled(1, 2, 3).hashCode(), WithdrawEnabled(1, 2, 3).hashCode())
        assertNotEquals(AccumulateEnabled(1, 2, 3), WithdrawEnabled(1, 2, 3))
        // Boolean hashes are 1231 for true and 1237 for false, so this is (31*1231+1237)*31+4 =
        // 1221342.
        assertEquals((31 * true.hashCode() + false.hashCode()) * 31 + 4, MaxDiscount(true, false, 4).hashCode())
        assertNotEquals(MaxDiscount(true, false, 4), MinPrice(true, false, 4))
        assertNotEquals(MinPrice(true, false, 4), NoBonuses(true, false, 4))

        val discounts = listOf(Discount.Additional(5), Discount.Bonuses(5), Discount.Coupon(5), Discount.Promotion(5))
        val counts = listOf(Period.Day(1), Period.Month(1), Period.Year(1))
        // Each Discount kind and each Period kind is a distinct set element, even with the same
        // number.
        assertEquals(4, discounts.toSet().size)
        assertEquals(3, counts.toSet().size)

        val builder = StringBuilder("a,")
        // Appends the value and then the delimiter to the given builder in place; the returned
        // value equals the builder's new text.
        assertEquals("a,b;", StringBuilders.appendWithDelimiter(builder, "b", ';'))
        assertEquals("a,b;", builder.toString())
    }
}
