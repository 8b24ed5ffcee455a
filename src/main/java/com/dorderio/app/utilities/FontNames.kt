@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.dorderio.app.utilities

import java.util.Locale

/*
 * Names of font styles. Google Fonts names a variant by CSS weight and slope ("regular", "italic",
 * "700", "700italic"); families and the editor name a style by words ("Regular", "BoldItalic",
 * "SemiBold"). These convert between the two.
 */

/** CSS weights and their style names, the first name being the one styles are given. */
private val weightNames = listOf(
    100 to listOf("Thin", "Hairline"),
    200 to listOf("ExtraLight", "UltraLight"),
    300 to listOf("Light"),
    400 to listOf("Regular", "Normal"),
    500 to listOf("Medium"),
    600 to listOf("SemiBold", "DemiBold"),
    700 to listOf("Bold"),
    800 to listOf("ExtraBold", "UltraBold"),
    900 to listOf("Black", "Heavy")
)

/** Splits a style name into its words: "-", "_", or a capital after a lower-case letter. */
val separatorRegex = Regex("[-_ ]+|(?<=[a-z])(?=[A-Z])")

/** Joins the words of a style name with a separator: format("SemiBoldItalic", " ") = "Semi Bold Italic". */
object labelFormatter {
    // Splits on runs of "-", "_" or space and on lower-to-upper case changes, dropping empty
    // pieces: "Semi-Bold_Italic" with " " gives "Semi Bold Italic".
    fun format(styleName: String, separator: String): String =
        separatorRegex.split(styleName).filter { it.isNotEmpty() }.joinToString(separator)
}

/** The CSS weight of a style name or variant ("Bold" -> 700, "300italic" -> 300, "Regular" -> 400). */
fun String.toFontWeight(): Int {
    // Any three-digit number decides the weight before names are looked at: "300italic" gives 300.
    Regex("\\d{3}").find(this)?.let { return it.value.toInt() }
    // "Semi Bold" becomes "semibold" so it matches the table's words. A name with no weight word,
    // such as "Italic", gives 400.
    val name = replace(separatorRegex, "").lowercase(Locale.US)
    // Longer names first, so "SemiBold" is not read as "Bold".
    return weightNames.flatMap { (weight, names) -> names.map { it.lowercase(Locale.US) to weight } }
        .sortedByDescending { it.first.length }
        .firstOrNull { name.contains(it.first) }?.second ?: 400
}

fun String.fontWeight(): Int = toFontWeight()

/**
 * Callers outside Kotlin see this getter as fontWeightOf.
 */
@get:JvmName("fontWeightOf")
val String.fontWeight: Int get() = toFontWeight()

/** The style name of a Google Fonts variant: "regular" -> "Regular", "700italic" -> "BoldItalic". */
fun String.toStyleName(): String {
    // The italic check ignores case, so "Italic", "italic" and "700ITALIC" all count.
    val italic = contains("italic", true)
    val weight = toFontWeight()
    // Only the table's nine weights have a name. Any other three-digit weight (e.g. 350) makes
    // first() throw NoSuchElementException.
    val base = weightNames.first { it.first == weight }.second.first()
    return when {
        // Italic at 400 is plain "Italic", never "RegularItalic".
        italic && weight == 400 -> "Italic"
        italic -> base + "Italic"
        else -> base
    }
}

/** The style name of a variant; with [keepRegular] false a plain "Regular" italic is just "Italic". */
fun normalizeFontVariant(variant: String?, keepRegular: Boolean): String {
    // A null variant is read as "regular" and gives "Regular".
    val style = (variant ?: "regular").toStyleName()
    // Only the plain-italic case changes; every other style comes back as toStyleName gives it.
    return if (keepRegular && style == "Italic") "RegularItalic" else style
}

val String.normalizedFontVariant: String get() = normalizeFontVariant(this, false)

/** The style name a font file of this variant or style is kept under ("700italic", "Bold Italic" -> "BoldItalic"). */
fun String.normalizeStyle(): String = normalizedFontVariant

/** The style name of a weight and slope written as a variant ("400italic"). */
fun fontVariantName(variant: String): String = variant.toStyleName()

/** A variant as the user reads it: "700italic" -> "Bold Italic". */
fun fontVariantDisplayName(variant: String): String = labelFormatter.format(variant.toStyleName(), " ")

/** A style name as the user reads it: "SemiBoldItalic" -> "Semi Bold Italic". */
fun getFontStyleName(styleName: String): String = labelFormatter.format(styleName.toStyleName(), " ")

/** The style key of a brand kit font file of [type] ("bold", "700italic", ...). */
fun fontStyleKey(type: String): String = type.toStyleName()

/** A CSS weight ("700", "700italic"), or its style name with [asName]. */
fun String.cssWeight(asName: Boolean): String {
    val italic = contains("italic", true)
    // "Bold Italic" gives "700italic"; with asName it gives "BoldItalic".
    return if (asName) toStyleName() else toFontWeight().toString() + if (italic) "italic" else ""
}

/** Family and style of a font file name: "Open_Sans-BoldItalic.ttf" -> ("Open Sans", "BoldItalic"). */
fun parseFontFileName(fileName: String): Pair<String, String> {
    // Drops any folder and the extension: "fonts/Open_Sans-BoldItalic.ttf" becomes
    // "Open_Sans-BoldItalic".
    val name = fileName.substringAfterLast('/').substringBeforeLast('.')
    // The family ends at the first '-', and underscores become spaces.
    val family = name.substringBefore('-').replace('_', ' ').trim()
    // A name with no '-', or nothing after it, has style "Regular".
    val style = name.substringAfter('-', "Regular").ifEmpty { "Regular" }
    return family to style.toStyleName()
}

/** Family and style of "Family Style" ("Roboto Bold Italic" -> ("Roboto", "BoldItalic")); no style gives null. */
fun String.splitFontFamily(): Pair<String, String?> {
    val words = trim().split(' ')
    // Collects the trailing words that are weight names, "italic" or a CSS variant such as
    // "700italic". Scanning stops at the first other word.
    val styleWords = words.takeLastWhile { word ->
        word.equals("italic", true) || weightNames.any { (_, names) -> names.any { it.equals(word, true) } } ||
            word.matches(Regex("\\d{3}(italic)?"))
    }
    // When every word is a style word ("Bold"), the whole text is kept as the family.
    val family = words.dropLast(styleWords.size).joinToString(" ").ifEmpty { trim() }
    // The style words are joined before conversion: "Bold Italic" becomes "BoldItalic".
    return family to styleWords.takeIf { it.isNotEmpty() }?.joinToString("")?.toStyleName()
}
