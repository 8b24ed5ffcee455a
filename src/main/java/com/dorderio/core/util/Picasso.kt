/*
 * Extension and helper functions around Picasso's RequestCreator start high-priority loads from
 * resources, URIs, files and paths, set placeholder and error images, skip caches, size requests
 * to the display or to a RecyclerView cell, and deliver results to callbacks. A path can be
 * flagged in preferences with markMustInvalidate, and the next noCacheIfInvalidated call for that
 * path consumes the flag and bypasses the memory and network caches once. fetchBitmap runs the
 * blocking get() in an async block and hands the bitmap, or null on failure, back on the UI
 * thread.
 */
package com.dorderio.core.util

import android.graphics.Bitmap
import app.util.ThemeUtils
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.dorderio.core.util.log
import logging.logIfDebug
import org.jetbrains.anko.uiThread
import com.dorderio.certificates.R
import app.search.ProgressCallback
import app.search.WeakCallback
import ui.displayMetrics
import resources.dpToPxInt
import app.util.ThemeUtils.getDrawable
import util.has
import com.dorderio.app.utilities.prefs
import common.put
import base.remove
import app.util.ThemeUtils.resources
import java.io.File
import kotlin.math.max

/**
 * A null drawable leaves the request unchanged. Otherwise the drawable becomes the placeholder,
 * and the error image is either the same drawable or, for a BitmapDrawable when showBrokenImage is
 * set, a copy with a broken-image icon drawn at its center.
 */
fun RequestCreator.placeholderOrBrokenImage(drawable: Drawable?, showBrokenImage: Boolean) = drawable?.let {
    placeholder(drawable).error(
        if (showBrokenImage && drawable is BitmapDrawable) {
            try {
                // The copy is made mutable so the canvas can draw on it without altering the
                // placeholder's own bitmap; a null config falls back to ARGB_8888.
                val bitmap = drawable.bitmap.copy(drawable.bitmap.config ?: Bitmap.Config.ARGB_8888, true)

                Canvas(bitmap).apply canvas@{
                    getDrawable(R.drawable.ic_broken_image_gray_24dp, null).apply {
                        val size = 24.dpToPxInt
                        // The bounds center a 24dp square on the canvas. For example, a 200x100
                        // bitmap with a 48px icon gives bounds (76, 26, 124, 74).
                        setBounds(
                            (width - size) / 2,
                            (height - size) / 2,
                            (width + size) / 2,
                            (height + size) / 2
                        )
                        draw(this@canvas)
                    }
                }

                BitmapDrawable(resources!!, bitmap)
            } catch (t: Throwable) {
                // Any failure while copying or drawing falls back to the plain drawable as the
                // error image.
                t.logIfDebug()
                drawable
            }
        } else {
            drawable
        }
    )
} ?: this

/**
 * The flag is removed when read, so only the first request after markMustInvalidate skips the
 * caches.
 */
fun RequestCreator.noCacheIfInvalidated(path: String) = if (consumeMustInvalidate(path)) noCache() else this

fun markMustInvalidate(path: String) {
    // The key prefix must match the one read and removed by consumeMustInvalidate.
    prefs(null).put("MUST_INVALIDATE_$path", true)
}

/**
 * Returns whether [path] was marked by [markMustInvalidate], clearing the mark if so.
 */
fun consumeMustInvalidate(path: String): Boolean =
    if (prefs(null).has("MUST_INVALIDATE_$path")) {
        prefs(null).remove("MUST_INVALIDATE_$path")
        true
    } else
        false

val picasso: Picasso
    get() = Picasso.get()

fun loadResourceHighPriority(resourceId: Int) =
    picasso.load(resourceId).priority(Picasso.Priority.HIGH)

fun loadUriHighPriority(uri: Uri?) =
    picasso.load(uri).priority(Picasso.Priority.HIGH)

@JvmName("loadUriHighPriorityOf")
fun Uri?.loadUriHighPriority() = loadUriHighPriority(this)

/**
 * A null file is loaded as a null Uri, so callers still get a RequestCreator they can chain.
 */
fun loadFileHighPriority(file: File?) =
    (file?.let { picasso.load(file) } ?: picasso.load(null as Uri?)).priority(Picasso.Priority.HIGH)

/**
 * An empty path is turned into null because Picasso rejects empty path strings.
 */
fun loadPathWithPriority(path: String?, priority: Picasso.Priority) =
    picasso.load(path?.takeIf(String::isNotEmpty)).priority(priority)

fun loadPath(path: String?) =
    loadPathWithPriority(path, Picasso.Priority.HIGH)

@JvmName("loadPathOf")
fun String?.loadPath() = loadPath(this)

fun RequestCreator.noCache() =
    memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)

/**
 * Both sizes are truncated toward zero, so 99.9f becomes 99.
 */
fun RequestCreator.resizeToFloatSize(targetWidth: Float, targetHeight: Float) =
    resize(targetWidth.toInt(), targetHeight.toInt())

/**
 * The target is the screen size minus the paddings, and centerInside keeps the aspect ratio within
 * that box.
 */
fun RequestCreator.resizeToDisplay(horizontalPadding: Int, verticalPadding: Int) =
    resize(ThemeUtils.displayMetrics.widthPixels - horizontalPadding, ThemeUtils.displayMetrics.heightPixels - verticalPadding).centerInside()

/**
 * Resizes to the size of a single cell of [rv], less the given padding, and returns that size.
 */
fun RequestCreator.resizeToGridCell(
    recycler: Recycler<*>,
    rv: RecyclerView = recycler.recyclerView,
    horizontalPadding: Int = 0,
    verticalPadding: Int = 0
): Point {
    // Layout managers other than these two give a null orientation, which the next line treats the
    // same as vertical.
    val orientation = (recycler.layoutManager as? LinearLayoutManager)?.orientation ?: (recycler.layoutManager as? StaggeredGridLayoutManager)?.orientation

    // In a horizontal list the spans split the height; otherwise they split the width.
    val transverseOffset = orientation == RecyclerView.HORIZONTAL

    val totalWidth = rv.run { width - paddingLeft - paddingRight }

    val totalHeight = rv.run { height - paddingTop - paddingBottom }

    // For example, a vertical grid 1080px wide with spanCount 3 and horizontalPadding 30 gives
    // 1080 / 3 - 30 = 330. Negative results are clamped to 0.
    val width = max(
        0,
        (if (transverseOffset)
            totalWidth
        else
            totalWidth / recycler.spanCount) - horizontalPadding
    )

    val height = max(
        0,
        (if (transverseOffset)
            totalHeight / recycler.spanCount
        else
            totalHeight) - verticalPadding
    )

    // When both sizes are 0, for example before the view has been laid out, the request is left
    // unresized, but the Point is still returned.
    if (width > 0 || height > 0)
        resize(width, height).centerInside()

    return Point(width, height)
}

@JvmName("placeholderAndErrorOf")
fun placeholderAndError(request: RequestCreator, drawableId: Int) = request.placeholderAndError(drawableId)

fun RequestCreator.placeholderAndError(drawableId: Int) =
    placeholder(drawableId).error(drawableId)

/**
 * Loads a [bitmap][Bitmap] async for a given target object.
 *
 * @param target the target object that is passed back to the callback
 * @param callback a callback to which the target object is passed back together with the bitmap, or null if it could not be loaded
 */
fun <T : Any?> RequestCreator.fetchBitmap(target: T, callback: (T, Bitmap?) -> Unit) {
    // get() blocks, so it runs inside doAsyncDefault, and both outcomes are passed back through
    // uiThread.
    target.doAsyncDefault {
        try {
            val bitmap = get()

            uiThread {
                callback(it, bitmap)
            }
        } catch (t: Throwable) {
            // On failure the error is logged and the callback still runs, with a null bitmap.
            t.log(6)
            uiThread {
                callback(it, null)
            }
        }
    }
}

fun <T> RequestCreator.intoWithProgress(target: ImageView, progress: View, owner: T, callback: (T, Boolean) -> Unit) =
    into(target, ProgressCallback(progress, owner, callback))

fun <T> RequestCreator.intoWithCallback(target: ImageView, owner: T, callback: (T, Boolean) -> Unit) =
    into(target, WeakCallback(owner, callback))
