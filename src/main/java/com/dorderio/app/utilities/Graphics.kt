/*
 * Size, colour, SVG, thumbnail and project helpers in the shared UtilsKt Java class. Most forward
 * to fit, getRecyclerItemSize, loadSizedImage, createBitmapDrawable, parseSvg or
 * makeProjectFromJson. Size helpers take a box from a recycler, a fragment or a given container
 * and fit a source size into it. Thumbnail helpers size a Picasso RequestCreator with that result
 * and give it a placeholder bitmap of the same size. Colour helpers convert between Int, hex
 * strings and HSV, and tint drawables.
 */
@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.dorderio.app.utilities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.model.DesignPage
import app.model.DesignFormat
import app.model.FormatGroup
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.network.EditorUploader
import com.dorderio.core.base.recycler.Recycler
import com.pixplicity.sharp.Sharp
import com.pixplicity.sharp.SharpDrawable
import com.pixplicity.sharp.SharpPicture
import com.squareup.picasso.RequestCreator
import com.dorderio.core.util.placeholderOrBrokenImage
import com.dorderio.core.util.resizeToFloatSize
import org.json.JSONObject
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/*
 * Sizes, colours, placeholders and thumbnails of designs and media.
 */

// Fitting sizes

/** [size] scaled to fit inside [container] (times [scale]). */
fun fitSize(size: Size, container: Size, scale: Float = 1f): Size = fit(size, container, scale)

/**
 * On the JVM an extension's receiver becomes its first parameter, so this would share the
 * signature of fitSize(Size, Size, Float) above. The Java name keeps them apart.
 */
@JvmName("fitSizeOf")
fun Size.fitSize(container: Size, scale: Float = 1f): Size = fit(this, container, scale)

fun fitWithin(size: Size, maxSize: Size): Size = fit(size, maxSize)

/** [size] scaled so that its longer (FIT) or shorter (FILL) side is [dimension]. */
fun fitSize(dimension: Float, size: Size, aspect: EditorUploader.Companion.Aspect): Size {
    // FIT scales by the longer side and any other aspect by the shorter one. For 200×100 with
    // dimension 50, FIT gives 50×25 and the other aspects give 100×50. A zero side keeps the size
    // unchanged instead of dividing by zero.
    val side = if (aspect == EditorUploader.Companion.Aspect.FIT) max(size.width, size.height) else min(size.width, size.height)
    val ratio = if (side > 0f) dimension / side else 1f
    return Size(size.width * ratio, size.height * ratio)
}

/** The size a cell of this recycler gives [originalSize] (a [scale] of 0 meaning 1). */
fun Recycler<*>.fitSize(originalSize: Size, rv: RecyclerView?, scale: Float, horizontalPadding: Int, verticalPadding: Int): Size =
    getRecyclerItemSize(originalSize, rv ?: recyclerView, if (scale == 0f) 1f else scale, horizontalPadding, verticalPadding)

/**
 * Uses the same padding on both axes and scale 1 in the recycler's own view. scaledSize only
 * forwards here.
 */
fun Recycler<*>.getCellSize(originalSize: Size, padding: Int = 0): Size =
    getRecyclerItemSize(originalSize, recyclerView, 1f, padding, padding)

fun Recycler<*>.scaledSize(originalSize: Size, padding: Int = 0): Size = getCellSize(originalSize, padding)

/**
 * The box is never wider than the recycler: maxSize 300 in a 200-pixel-wide list gives a 200×300
 * box for fit.
 */
fun Recycler<*>.scaledSizeFor(originalSize: Size, maxSize: Int): Size =
    fit(originalSize, Size(min(maxSize, recyclerView.width), maxSize))

/**
 * Unlike scaledSizeFor, maxSize here is the size being fitted, with spacing applied on both axes.
 */
fun Recycler<*>.scaleToRecycler(maxSize: Size, spacing: Int = 0): Size =
    getRecyclerItemSize(maxSize, recyclerView, 1f, spacing, spacing)

/** A page's size in a cell of [fragment]'s list, less the paddings. */
fun scaledPageSize(fragment: Fragment, size: Size, horizontalPadding: Int = 0, verticalPadding: Int = 0): Size {
    // Without a laid-out view both sides start from 0, and the coercion keeps the box at least
    // 1×1. A 1080-wide view with horizontal padding 40 gives 1040; no view gives 1.
    val view = fragment.view
    val width = ((view?.width ?: 0) - horizontalPadding).coerceAtLeast(1)
    val height = ((view?.height ?: 0) - verticalPadding).coerceAtLeast(1)
    return fit(size, Size(width, height))
}

/** [size] scaled to fill [container] times [scale], keeping its ratio. */
fun aspectFit(size: Size, container: Size, scale: Float): Size = fit(size, container, scale)

/** A text size in design pixels of a font size in points (16 points for body text). */
fun scaledSize(points: Int): Float = toPixels(points.toFloat(), "pt")

/** A length in another unit ("mm", "cm", "in", "pt") in pixels at 96 dpi. */
fun toPx(unit: String?, value: Float): Int = toPixelsInt(unit ?: "px", value)

/**
 * Narrows the Double to Float before converting, so precision beyond Float is lost.
 */
fun toPx(unit: String?, value: Double): Int = toPx(unit, value.toFloat())

fun convertToPixels(unit: String?, value: Float): Int = toPx(unit, value)

/** The thumbnail folder of a design preview of that size ("/344/", "/877/"). */
fun thumbnailSizeFor(width: Double?, height: Double?): String = width.getPreviewSizePath(height)

fun String.withImageSize(size: String): String = replaceSizeSegment(size)

// Placeholders and thumbnails

/** A blank drawable of [size] to show while an image loads ([tint] paints it). */
fun Context?.getPlaceholderDrawable(size: Size, @ColorInt tint: Int?): BitmapDrawable? = createBitmapDrawable(this, size, tint)

@JvmName("getPlaceholderDrawableFor")
fun getPlaceholderDrawable(context: Context?, size: Size, @ColorInt tint: Int?): BitmapDrawable? = createBitmapDrawable(context, size, tint)

fun Context?.placeholderDrawable(size: Size, @ColorInt tint: Int?): BitmapDrawable? = createBitmapDrawable(this, size, tint)

@JvmName("placeholderDrawableFor")
fun placeholderDrawable(context: Context?, size: Size, @ColorInt tint: Int?): BitmapDrawable? = createBitmapDrawable(context, size, tint)

fun bitmapDrawableFor(context: Context?, size: Size, @ColorInt tint: Int?): BitmapDrawable? = createBitmapDrawable(context, size, tint)

fun loadingPlaceholder(context: Context?, size: Size, @ColorInt tint: Int?): BitmapDrawable? = createBitmapDrawable(context, size, tint)

/** Loads a page image sized to the cell, with the loading colour as placeholder. */
fun RequestCreator.setupPageThumbnail(page: DesignPage, recycler: Recycler<*>, width: Int, height: Int, @ColorInt placeholderColor: Int?, refreshed: Boolean): Size {
    // The page's size is fitted into width×height. With a zero width or height the request stays
    // unsized and gets no placeholder, but that size is still returned.
    val size = fit(Size(page.width, page.height), Size(width, height))
    if (size.width > 0f && size.height > 0f)
        resizeToFloatSize(size.width, size.height).centerInside()
            .placeholderOrBrokenImage(createBitmapDrawable(recycler.recyclerView.context, size, placeholderColor), !refreshed)
    return size
}

fun configurePageImage(creator: RequestCreator, page: DesignPage, recycler: Recycler<*>, offset: Int, refresh: Boolean = false) =
    creator.loadPage(page, recycler, 0, offset, null, !refresh)

fun bindPageImage(creator: RequestCreator, page: DesignPage, recycler: Recycler<*>, offset: Int, isUrlAvailable: Boolean = true) =
    creator.loadPage(page, recycler, 0, offset, null, isUrlAvailable)

fun loadPageThumbnail(creator: RequestCreator, page: DesignPage, recycler: Recycler<*>, width: Int) {
    // Fits into a width×width square and uses an untinted placeholder of the fitted size.
    val size = fit(Size(page.width, page.height), Size(width, width))
    creator.resizeToFloatSize(size.width, size.height).centerInside()
        .placeholderOrBrokenImage(createBitmapDrawable(recycler.recyclerView.context, size, null), true)
}

fun RequestCreator.resizeForPage(page: DesignPage, recycler: Recycler<*>, spacing: Int = 0, refreshed: Boolean = false): Size =
    loadSizedImage(Size(page.width, page.height), recycler, recycler.recyclerView, 0, spacing, null, !refreshed)

fun RequestCreator.resizeForProject(project: Project, recycler: Recycler<*>, spacing: Int = 0, refreshed: Boolean = false): Size? =
    loadProjectThumbnail(project, recycler, spacing, !refreshed)

fun RequestCreator.fitThumbSize(thumbSize: Size, recycler: Recycler<*>, horizontalPadding: Int, verticalPadding: Int, crop: Boolean): Size =
    loadSizedImage(thumbSize, recycler, recycler.recyclerView, horizontalPadding, verticalPadding, null, crop)

fun RequestCreator.applyImageSize(size: Size, recycler: Recycler<*>, horizontalPadding: Int, verticalPadding: Int, crop: Boolean, alpha: Int): Size =
    loadSizedImage(size, recycler, recycler.recyclerView, horizontalPadding, verticalPadding, null, crop)

// Colours

/** "#RRGGBB" of a colour (the alpha is dropped). */
fun colorToHex(@ColorInt color: Int): String = String.format(Locale.US, "#%06X", 0xFFFFFF and color)

/**
 * Same as colorToHex, so 0x80FF0000 becomes "#FF0000" with the alpha byte masked away.
 */
fun colorCode(@ColorInt color: Int): String = colorToHex(color)

fun convertColor(@ColorInt color: Int): String = colorToHex(color)

/** "#AARRGGBB" of a colour. */
val Int.toArgbColor: String get() = String.format(Locale.US, "#%08X", this)

/**
 * hsvToRoundedInts does the rounding. toHsvIntArray below fills the triple with Color.colorToHSV,
 * whose hue runs 0..360 and whose saturation and value run 0..1.
 */
fun FloatArray.hsvToIntArray(): IntArray = hsvToRoundedInts(this)

/** The hue, saturation and value of a colour, as whole numbers (degrees and percents). */
fun Int.toHsvIntArray(): IntArray = FloatArray(3).also { Color.colorToHSV(this, it) }.hsvToIntArray()

/**
 * Color.parseColor throws IllegalArgumentException for a string it cannot parse, so this does too.
 */
fun String.toHsvIntArray(): IntArray = Color.parseColor(this).toHsvIntArray()

fun addToRecentColors(@ColorInt color: Int) = addRecentColor(color)

/**
 * Returns a copy of recentColors, so callers can change it without touching the stored list.
 * getPaletteColors hands out recentColors itself.
 */
fun getRecentColors(): MutableList<Int> = ArrayList(recentColors)

/** The colours of the brand kit palettes and the recent ones, for the colour picker. */
fun getPaletteColors(): List<Int> = recentColors

/**
 * Returns the receiver, not a new drawable, after the four-argument tint with alpha 255. All the
 * wrappers below end here.
 */
fun Drawable.tintDrawable(@ColorInt color: Int, @ColorInt backgroundColor: Int = 0, skipStroke: Boolean = false): Drawable =
    apply { tintDrawable(color, backgroundColor, skipStroke, 255) }

/**
 * A null drawable gives null, and nothing is tinted.
 */
fun tintDrawable(drawable: Drawable?, @ColorInt color: Int, @ColorInt backgroundColor: Int = 0): Drawable? =
    drawable?.tintDrawable(color, backgroundColor)

fun Drawable.tintIcon(@ColorInt color: Int, @ColorInt backgroundColor: Int) = tintDrawable(color, backgroundColor)

fun Drawable.applyFillColor(@ColorInt color: Int, @ColorInt backgroundColor: Int) = tintDrawable(color, backgroundColor)

fun Drawable.applyDrawableTint(@ColorInt color: Int, @ColorInt backgroundColor: Int) = tintDrawable(color, backgroundColor)

fun Drawable.applyColors(@ColorInt color: Int, @ColorInt backgroundColor: Int, skipStroke: Boolean) = tintDrawable(color, backgroundColor, skipStroke)

fun Drawable.applyColor(@ColorInt color: Int, @ColorInt backgroundColor: Int, skipStroke: Boolean) = tintDrawable(color, backgroundColor, skipStroke)

/** Paints the fill of a shape drawable in an element's colour over the toolbar colour. */
fun tintFillColor(@ColorInt color: Int, @ColorInt backgroundColor: Int): PorterDuffColorFilter =
    PorterDuffColorFilter(if (color != 0) color else backgroundColor, PorterDuff.Mode.SRC_IN)

// SVG

fun Sharp.pictureOrNull(): SharpPicture? = parseSvg(this)

/**
 * Every SVG helper here goes through parseSvg, so they all return null in the same cases.
 */
fun Sharp.parseSvgOrNull(): SharpPicture? = parseSvg(this)

fun loadPictureSafely(sharp: Sharp): SharpPicture? = parseSvg(sharp)

fun Sharp.getSvgDrawable(): SharpDrawable? = parseSvg(this)?.drawable

/** An SVG with its root size set to [size] (100% when null): (svg, size, scale). */
fun processSvg(svg: String, size: Int?): Triple<String, Size?, Float?> = svg.applySvgSize(size)

// Bitmaps

fun Bitmap.rotateAndFlip(degrees: Int, flipHorizontally: Boolean, flipVertically: Boolean): Bitmap =
    rotate(degrees, flipHorizontally, flipVertically)

// Projects and formats

@JvmName("toProjectOf")
fun JSONObject.toProject(): Project? = makeProjectFromJson(this)

/**
 * A null json gives null without calling makeProjectFromJson. parseProject below never returns
 * null and falls back to an empty Project.
 */
fun toProject(json: JSONObject?): Project? = json?.let(::makeProjectFromJson)

fun JSONObject.parseProject(): Project = makeProjectFromJson(this) ?: Project()

fun printableFormatsGroup(printableSizes: List<DesignFormat>): FormatGroup = createPrintableFormatGroup(printableSizes)

/**
 * The formats are copied into an ArrayList before matching, and a null unit is treated as px.
 */
fun getFormatsForSize(size: Size, formats: List<DesignFormat>, unit: String?): List<DesignFormat> =
    getFormatsMatchingSizeFromFormats(size, ArrayList(formats), unit ?: "px")

/** The cell size for [originalSize] with [margin] on every side, its height moved by [heightOffset]. */
fun resizeToFit(recycler: Recycler<*>, originalSize: Size, rv: RecyclerView, margin: Int, heightOffset: Int): Size =
    resizeToFit(recycler, originalSize, rv, paddingLeftRight = margin, paddingTopBottom = margin).let {
        // The offset is added after fitting, so a negative heightOffset shortens the cell without
        // rescaling the width.
        Size(it.width, it.height + heightOffset)
    }

/** A colour picked to keep: it is offered first among the recent colours of the brand kit's picker. */
fun saveColor(@androidx.annotation.ColorInt color: Int) = addRecentColor(color)
