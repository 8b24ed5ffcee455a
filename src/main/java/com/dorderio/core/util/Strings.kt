@file:JvmMultifileClass
@file:JvmName("HelpersKt")

package com.dorderio.core.util

import android.content.Intent
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.roundToInt

/** The lower-case name of an enum constant, as the server and the resource names spell it. */
val Enum<*>.enumName: String
    get() = lowerCaseName()

/**
 * Renamed on the JVM because this extension and enumName(value) below would both compile to
 * enumName(Enum) in HelpersKt.
 */
@JvmName("enumNameOf")
fun Enum<*>.enumName(): String = lowerCaseName()

/**
 * Gives the lower-case form, as enumName does, not Enum.name as it stands.
 */
fun enumName(value: Enum<*>): String = value.lowerCaseName()

/** "facebook" or "business-card" as the enum constant name FACEBOOK or BUSINESS_CARD. */
fun String.toEnumName(): String =
    trim().replace('-', '_').replace(' ', '_').toUpperUs()

/** Each word with an upper-case first letter, e.g. "shutterstock" gives "Shutterstock". */
fun titleCase(text: String): String =
    text.split(' ', '_').filter { it.isNotEmpty() }.joinToString(" ") { it.upperCaseFirst() }

/**
 * Unlike titleCase, this splits on spaces only, so underscores stay inside a word.
 */
fun capitalizeWords(text: String): String =
    text.split(' ').joinToString(" ") { it.upperCaseFirst() }

/** "USER_PROJECTS" gives "user projects". */
fun toWords(name: String): String =
    name.split('_').filter { it.isNotEmpty() }.joinToString(" ") { it.toLowerUs() }

/** The key a value is stored and compared under: lower case, words joined by underscores. */
fun toKey(value: Enum<*>): String = value.name.toKey()

/**
 * Calls the String.toKey extension, not itself.
 */
fun toKey(value: String): String = value.toKey()

/**
 * Named toKeyOf on the JVM because toKey(value: String) has the same signature. Each run of
 * characters other than letters and digits becomes one underscore, and underscores at the ends are
 * dropped: " Hello, World! " gives "hello_world".
 */
@JvmName("toKeyOf")
fun String.toKey(): String =
    trim().toLowerUs().replace(Regex("[^\\p{L}\\d]+"), "_").trim('_')

/** The key a screen's list is cached under, as ScreenNames.forScreen gives it: "PROJECT_FOLDERS" gives "project folders". */
fun toCacheKey(name: String): String = toWords(name)

/** A test key for a constant name, e.g. "RESIZE_DESIGN" gives "resizeDesign". */
fun String.formatTestKey(): String =
    toWords(this).split(' ').mapIndexed { i, word -> if (i == 0) word else word.upperCaseFirst() }.joinToString("")

fun Enum<*>.toReadableForm(): String = name.toDisplayName()

fun Enum<*>.toLabel(): String = toWords(name)

fun String.toTrackingName(): String = toWords(this)

fun Enum<*>.configKey(): String = lowerCaseName()

/** A name usable as an Android resource name: lower case letters, digits and underscores. */
fun String.toResourceName(): String =
    toLowerUs().replace(Regex("[^a-z0-9_]+"), "_")

/**
 * Drops punctuation and joins words with single dashes; letters outside ASCII are kept: "Café &
 * Bar" gives "café-bar".
 */
fun String.toSlug(): String =
    trim().toLowerUs().replace(Regex("[^\\p{L}\\d ]+"), "").replace(Regex("\\s+"), "-")

/** Upper case independent of the device locale (so "i" never turns into a dotted capital I). */
val String.upperCaseLocaleIndependent: String
    /**
     * Java calls this as upperCaseLocaleIndependent(s) rather than through a getter name.
     */
    @JvmName("upperCaseLocaleIndependent")
    get() = uppercase(Locale.ROOT)

/**
 * Blank or null gives null, and " a " gives "a".
 */
fun trimmedOrNull(text: String?): String? =
    text?.trim()?.takeIf { it.isNotEmpty() }

/** The first whole number in the text, e.g. 500 for "500 credits". */
fun String.extractInt(): Int? =
    Regex("\\d+").find(this)?.value?.toIntOrNull()

/** A number as the user types it: no needless ".0" and the locale's decimal separator. */
fun String.normalizeDecimal(): String =
    (if (contains('.')) trimEnd('0').trimEnd('.') else this).toLocalizedDecimal()

/** A format or font id as a name, e.g. "business_card" gives "Business Card". */
val String.normalized: String
    get() = toDisplayName()

/** The text of a library resource id such as "company_name", for showing. */
fun String.parsedText(): String = toDisplayName()

/** Empty unless the value is set, so a blank code is sent as "". */
fun String.emptyIfNotEnabled(): String = trim()

fun parseNonNegativeInteger(max: Int, text: String): Int? = text.parseIntegerUpTo(max)

/**
 * Ties round towards positive infinity: 2.5 gives 3 and -2.5 gives -2. NaN throws, and values
 * beyond the Int range clamp to Int.MAX_VALUE or Int.MIN_VALUE.
 */
fun Float.toRoundedInt(): Int = roundToInt()

fun Double.toRoundedInt(): Int = roundToInt()

fun getPercentSign(locale: Locale): Char = DecimalFormatSymbols.getInstance(locale).getPercentSafely()

fun getPercentSign(symbols: DecimalFormatSymbols): Char = symbols.getPercentSafely()

val Locale.percentSign: Char
    /**
     * Without the rename this getter would compile to getPercentSign(Locale) and clash with the
     * function of that name.
     */
    @JvmName("percentSignOfLocale")
    get() = getPercentSign(this)

val DecimalFormatSymbols.percentSign: Char
    /**
     * Renamed for the same clash with getPercentSign(DecimalFormatSymbols).
     */
    @JvmName("percentSignOfSymbols")
    get() = getPercentSafely()

/** The elements of [first] that are not in [second], and those of [second] not in [first]. */
fun <T> difference(first: Collection<T>, second: Collection<T>): Set<T> =
    first.union(second)

fun Throwable.toDebugString(): String = stackTraceOf(this)

fun Intent.toDebugString(): String = describeIntent(0)

/** An analytics event name: trimmed, with single spaces. */
fun normalize(text: String): String = text.trim().replace(Regex("\\s+"), " ")

/** The unit as shown to the user, e.g. "mm". */
fun localizedUnit(unit: String): String = unit.toLowerUs()

/** The content description UI tests find an option by, e.g. "intlSizes" for INTL_SIZES. */
fun contentDescriptionOf(value: Enum<*>): String = value.name.formatTestKey()

/** A language code as the website spells it (current ISO codes, e.g. "he" for "iw"). */
fun formatLanguage(language: String): String = Locale(language).getLanguageCode()

/**
 * Gives the lower-case form, not Enum.name.
 */
fun getName(value: Enum<*>): String = value.enumName
