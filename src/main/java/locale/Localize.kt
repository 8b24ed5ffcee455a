package locale

import java.text.DecimalFormatSymbols
import java.util.Locale

/** The text with its ASCII digits written in the digits of [locale] (e.g. Arabic-Indic). */
fun localize(text: String, locale: Locale): String {
    // A locale's decimal digits follow on from its zero, so '7' maps to zero + 7; e.g. U+0660
    // gives U+0667.
    val zero = DecimalFormatSymbols.getInstance(locale).zeroDigit
    // A locale with ASCII digits returns the text unchanged.
    return if (zero == '0') text else text.map { if (it in '0'..'9') zero + (it - '0') else it }.joinToString("")
}
