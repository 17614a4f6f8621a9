package ru.rustore.sdk.pay.internal

import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class ValueTypesTest {
    private fun dto(end: Long = 2000) = CouponGeneratorDto(
        "link", "name", "FIXED", true, "short", "full", null,
        DateInterval(Date(1000), Date(end)), "DAYS", 7, 100, 5, null,
    )

    // V1
    @Test
    fun valuesCompareAndHashByFieldsAndKind() {
        assertEquals(dto(), dto())
        assertEquals(dto().hashCode(), dto().hashCode())
        assertEquals(dto().toString(), dto().toString())
        assertNotEquals(dto(), dto(end = 3000))

        assertEquals((31 * 1 + 2) * 31 + 3, y3.a_2(1, 2, 3).hashCode())
        assertEquals(y3.a_2(1, 2, 3).hashCode(), y3.d(1, 2, 3).hashCode())
        assertNotEquals(y3.a_2(1, 2, 3), y3.d(1, 2, 3))
        assertEquals((31 * true.hashCode() + false.hashCode()) * 31 + 4, y3.c.c_2(true, false, 4).hashCode())
        assertNotEquals(y3.c.c_2(true, false, 4), y3.c.d(true, false, 4))
        assertNotEquals(y3.c.d(true, false, 4), y3.c.e(true, false, 4))

        val discounts = listOf(y6.a_2(5), y6.b(5), y6.c(5), y6.d(5))
        val counts = listOf(rs.a_2(1), rs.b(1), rs.c(1))
        assertEquals(4, discounts.toSet().size)
        assertEquals(3, counts.toSet().size)

        val builder = StringBuilder("a,")
        assertEquals("a,b;", c2.a(builder, "b", ';'))
        assertEquals("a,b;", builder.toString())
    }
}
