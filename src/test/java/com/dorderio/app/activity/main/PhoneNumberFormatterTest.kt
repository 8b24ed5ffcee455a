/*
 * Runs PhoneNumberFormatter, built from two patterns, on typed numbers and compares its output.
 */
package com.dorderio.app.activity.main

import org.junit.Assert.assertEquals
import org.junit.Test

class PhoneNumberFormatterTest {
    private val format = PhoneNumberFormatter(Regex("[^0-9 ]"), Regex(" +"))

    @Test
    fun normalisesTypedNumbers() {
        // A lone plus sign with no digits gives an empty string.
        assertEquals("", format("+"))
        assertEquals("+ 44 20 7946 0018", format("44 (20) 7946-0018"))
        // only the last 15 digits typed are kept
        assertEquals("+345678901234567", format("12345678901234567"))
    }
}
