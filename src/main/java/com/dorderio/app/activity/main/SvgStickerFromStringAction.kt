/*
 * Derives color and stroke data for an SVG sticker by scanning its text with regular expressions,
 * then writes the results onto the sticker before running an optional modify step. invoke runs
 * collectStyles three times, over CSS blocks, style attributes and tag attributes. The passes
 * share one running index, fill list, stroke list and minimum stroke width, so their order sets
 * the numbering and equal fill colors are merged across all three sources.
 */
package com.dorderio.app.activity.main

import java.util.regex.Pattern

import android.graphics.Color
import colors.NamedColors
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.core.util.parseColorOrNull
import com.dorderio.core.util.parseDoubleLocalized
import com.dorderio.core.util.toHexColor
import com.dorderio.core.util.toRoundedInt
import com.dorderio.core.util.withAlpha
import org.jetbrains.anko.AnkoAsyncContext
import java.util.Locale
import java.util.regex.Matcher
import kotlin.jvm.internal.Ref

internal class SvgStickerFromStringAction(
    private val svg: String,
    private val modify: (DrawableSticker.(AnkoAsyncContext<StickerViewEditorActivity>) -> Boolean)?,
    private val activity: StickerViewEditorActivity
) : (DrawableSticker, AnkoAsyncContext<StickerViewEditorActivity>) -> Boolean {
    companion object {
        // Reads fill and stroke colors, opacities and stroke widths out of every matched style block
        internal fun collectStyles(
            matcher: Matcher,
            activity: StickerViewEditorActivity,
            index: Ref.IntRef,
            fills: ArrayList<DrawableSticker.VectorFill>,
            styles: ArrayList<String>,
            minimumStrokeWidth: Ref.FloatRef,
            startCss: String,
            endCss: String,
            leading: Char,
            unionKVHeaders: Char,
            keyQuote: Char? = null,
            valueQuote: Char? = null
        ) {
            // leading, unionKVHeaders and the quotes describe one syntax. CSS uses ';' before a
            // key, ':' between key and value and ';' after it, while tag attributes use a space,
            // '=' and single quotes.
            val kq = keyQuote?.toString() ?: ""
            val vq = valueQuote?.toString() ?: ""
            while (matcher.find()) {
                // Each match is cut to the text between startCss and endCss, prefixed with leading
                // and suffixed with the value quote, so the first and last declarations are
                // delimited like the rest: {fill:#ff0000;fill-opacity:0.5} becomes
                // ;fill:#ff0000;fill-opacity:0.5;
                val css = leading + matcher.group()
                    .substringAfter(startCss).substringBefore(endCss)
                    .substringAfter(Pattern.quote(endCss)) + vq

                // The first name from SVG_COLOR_ATTRIBUTES found as a key decides which color is
                // read, and the opacity key follows from it; with none found the key falls back to
                // color.
                val styleKey = StickerViewEditorActivity.SVG_COLOR_ATTRIBUTES.firstOrNull {
                    "$leading$it$unionKVHeaders" in css || "$startCss$it$unionKVHeaders" in css
                }
                    ?: "color"

                val opacityKey = with(styleKey) {
                    when (this) {
                        "fill" -> "fill-opacity"
                        "stop-color" -> "stop-opacity"
                        "flood-color" -> "flood-opacity"
                        else -> "opacity"
                    }
                }

                val isFill = "$leading$styleKey$unionKVHeaders" in css

                val isStroke = "${leading}stroke$unionKVHeaders" in css

                // The value runs from the key to the next value quote, so <path fill='red'/>
                // yields red. It is looked up lowercase in NamedColors, then parsed as a color,
                // and Color.BLACK is used when both give nothing.
                val hex = css
                    .substringAfter("$leading$styleKey$unionKVHeaders$kq")
                    .substringBefore(vq)
                    .let {
                        val lowercase = it.lowercase(Locale.US)
                        (NamedColors.byName[lowercase] ?: it.parseColorOrNull())
                        ?: Color.BLACK
                    }.toHexColor()

                val opacity =
                    if (isFill)
                        // Only matches with the color key get an opacity; it defaults to 1 when
                        // the parse returns null, and in the example above it is 0.5.
                        css
                            .substringAfter("$leading$opacityKey$unionKVHeaders$kq", "")
                            .substringBefore(vq)
                            .parseDoubleLocalized()?.toFloat() ?: 1f
                    else
                        null

                // The stroke color is read even without a stroke key, but it is kept only when a
                // stroke width is recorded below.
                val strokeHex = css
                    .substringAfter("${leading}stroke$unionKVHeaders$kq")
                    .substringBefore(vq)
                    .let {
                        val lowercase = it.lowercase(Locale.US)
                        (NamedColors.byName[lowercase] ?: it.parseColorOrNull())
                        ?: Color.BLACK
                    }.toHexColor()

                val strokeOpacity =
                    if (isStroke)
                        css
                            .substringAfter("${leading}stroke-opacity$unionKVHeaders$kq", "")
                            .substringBefore(vq)
                            .parseDoubleLocalized()?.toFloat() ?: 1f
                    else
                        null

                // A width exists exactly when a stroke key is present, defaulting to 1 when no
                // stroke-width value parses.
                val strokeWidth =
                    if (strokeOpacity != null)
                        css
                            .substringAfter("${leading}stroke-width$unionKVHeaders$kq", "")
                            .substringBefore(vq)
                            .parseDoubleLocalized()?.toFloat() ?: 1f
                    else
                        null

                // A fill color already listed reuses its index; a new one gets one past the
                // highest fill index. With #ff0000 at 0 and #00ff00 at 1, another #ff0000 gets 0
                // and #0000ff gets 2. Entries without a fill take the running match count.
                val indexWithDuplicatesReplaced = if (opacity != null) {
                    fills.find { it.color == hex }?.index
                        ?: ((fills.map { it.index.takeIf { _ -> it.originalOpacity != null } ?: -1 }
                            .maxOrNull()
                            ?: -1) + 1)
                } else
                    index.element

                // Repeats are still appended, so there is one entry per match while indices can
                // repeat.
                fills += DrawableSticker.VectorFill(indexWithDuplicatesReplaced, hex, opacity, strokeOpacity)

                // minimumStrokeWidth keeps the thinnest width seen across all three passes.
                strokeWidth?.let {
                    styles += strokeHex

                    if (it < minimumStrokeWidth.element)
                        minimumStrokeWidth.element = it
                }

                // The count advances on every match and carries between passes through the shared
                // ref.
                index.element++
            }
        }
    }

    override fun invoke(sticker: DrawableSticker, editorActivity: AnkoAsyncContext<StickerViewEditorActivity>): Boolean {
        val index = Ref.IntRef()
        val fills = arrayListOf<DrawableSticker.VectorFill>()
        val styles = arrayListOf<String>()
        val minimumStrokeWidth = Ref.FloatRef()
        // Starting at Float.MAX_VALUE lets the first recorded stroke width replace it.
        minimumStrokeWidth.element = Float.MAX_VALUE

        // Collection of colors from CSS styles
        collectStyles(
            StickerViewEditorActivity.SVG_STYLE_PATTERN.matcher(svg), activity, index, fills, styles, minimumStrokeWidth,
            "{", "}", ';', ':', null, ';'
        )

        // Collection of colors from style attribute
        collectStyles(
            StickerViewEditorActivity.SVG_EMBEDDED_STYLE_PATTERN.matcher(svg), activity, index, fills, styles, minimumStrokeWidth,
            "style='", "'", ';', ':', null, ';'
        )

        // Collection of colors from tag attributes
        collectStyles(
            StickerViewEditorActivity.SVG_BLOCK_PATTERN.matcher(svg), activity, index, fills, styles, minimumStrokeWidth,
            "<", "/>", ' ', '=', '\'', '\''
        )

        // A highest index of 0 means every entry shares index 0, as with one match or one fill
        // color repeated throughout, so scalar values are written and vectorFills cleared. An
        // empty list gives null here, and the else branch then leaves every field null.
        if (fills.maxByOrNull { it.index }?.index == 0) {
            val singleFill = fills.last()

            sticker.vectorFills = null
            // A fill color takes its opacity as alpha and is printed as 8 hex digits; opacity 0.5
            // gives 127.5 before rounding. The 0xffffffffL mask stops a negative Int from
            // sign-extending into 16 digits.
            sticker.svgCache = if (singleFill.originalOpacity != null)
                singleFill.color.parseColorOrNull()?.let {
                    "#%08X".format(
                        it.withAlpha((singleFill.originalOpacity * 255).toRoundedInt()).toLong() and 0xffffffffL
                    )
                }
            else
                singleFill.color
            // Stroke data is kept only when the last entry had a stroke, so its width was recorded
            // and the minimum is below Float.MAX_VALUE.
            sticker.svgSource = if (singleFill.originalStrokeOpacity != null) styles.lastOrNull() else null
            sticker.aspectRatio = if (singleFill.originalStrokeOpacity != null) minimumStrokeWidth.element else null
        } else {
            // vectorFills keeps every entry, repeats included, and svgCache is the color seen most
            // often among fill entries.
            sticker.vectorFills = fills.takeIf { it.isNotEmpty() }
            // Most common fill color
            sticker.svgCache = fills.filter { it.originalOpacity != null }.groupingBy { it.color }.eachCount()
                    .maxByOrNull { it.value }?.key
            // The most frequent stroke color wins, and aspectRatio takes the minimum width only
            // when a stroke color exists, so the Float.MAX_VALUE start never reaches the sticker.
            sticker.svgSource = styles.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key
            sticker.aspectRatio = sticker.svgSource?.let { minimumStrokeWidth.element }
        }

        // True only when a modify step exists and returns true.
        return modify?.invoke(sticker, editorActivity) == true
    }
}
