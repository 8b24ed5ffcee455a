/*
 * Normalises a phone number to a plus sign followed by digits separated by single spaces, keeping
 * at most 15 digits; a lone "+" becomes an empty string.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import kotlin.text.Regex

internal class PhoneNumberFormatter(
    val invalidCharacterRegex: Regex,
    val spaceReductionRegex: Regex
) : Lambda<String?>(1), (String) -> String? {
    override fun invoke(number: String): String? =
        (if (number == "+") ""
        else " " + spaceReductionRegex.replace(invalidCharacterRegex.replace(number, " "), " ")) // Leading space separates the plus sign from the digits
        .let {
            var n = it

            // Characters are dropped from the front, so a 16-digit input loses its leading space
            // and then its first digit.
            while (n.count { it.isDigit() } > 15)
                n = n.drop(1)

            if (n.isNotEmpty()) "+$n" else n
        }
}
