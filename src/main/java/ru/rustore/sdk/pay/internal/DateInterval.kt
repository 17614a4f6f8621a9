package ru.rustore.sdk.pay.internal

import java.util.Date

/**
 * The period in which a coupon generator's deep link is valid, from start to end. Compared, hashed
 * and printed by value.
 */
data class DateInterval(
    val start: Date,
    val end: Date,
)
