@file:JvmMultifileClass
@file:JvmName("HelpersKt")

package com.dorderio.core.util

import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import java.io.File
import kotlin.math.max

//<editor-fold desc="Requests">
fun getPicasso(): Picasso = picasso

/** A high priority request, for images the user waits for. */
fun loadAsap(path: String?): RequestCreator = loadPath(path)

fun loadAsap(@DrawableRes resourceId: Int): RequestCreator = loadResourceHighPriority(resourceId)

@JvmName("loadAsapPath")
fun String?.loadAsap(): RequestCreator = loadPath(this)

fun loadImage(path: String?): RequestCreator = loadPath(path)

fun loadImage(file: File?): RequestCreator = loadFileHighPriority(file)

fun loadUrl(url: String?): RequestCreator = loadPath(url)

fun loadUri(uri: Uri?): RequestCreator = loadUriHighPriority(uri)

fun loadFile(file: File?): RequestCreator = loadFileHighPriority(file)

fun File.picassoRequest(): RequestCreator = loadFileHighPriority(this)

/** Fetches the bitmap and calls [callback] on the main thread with [owner] as receiver (null bitmap on failure). */
fun <T> RequestCreator.fetch(owner: T, callback: T.(Bitmap?) -> Unit) =
    fetchBitmap(owner) { o, bitmap -> o.callback(bitmap) }

/** Loads into [target]; [callback] gets [owner] as receiver and whether the load succeeded. */
fun <T> RequestCreator.into(target: ImageView, owner: T, callback: T.(Boolean) -> Unit) =
    intoWithCallback(target, owner) { o, success -> o.callback(success) }

/** Runs [load] with the holder and this request once the holder's item view is laid out. */
fun <H : RecyclerViewHolder<*>> RequestCreator.into(holder: H, load: (H, RequestCreator) -> Unit) {
    val request = this
    // This is deferred until layout, when the item view has its size.
    holder.itemView.onLaidOut(null) { load(holder, request) }
}
//</editor-fold>

//<editor-fold desc="Sizes">
fun RequestCreator.resize(width: Float, height: Float): RequestCreator = resize(width.toInt(), height.toInt())

/** The bitmap scaled to [width] x [height]. */
fun Bitmap.resize(width: Int, height: Int): Bitmap =
    if (width == this.width && height == this.height) this
    else Bitmap.createScaledBitmap(this, max(1, width), max(1, height), true)

fun RequestCreator.resizeToGridCellSize(recycler: Recycler<*>, padding: Int): Point =
    resizeToGridCell(recycler, recycler.recyclerView, padding, padding)

fun RequestCreator.fitToRecycler(recycler: Recycler<*>, horizontalPadding: Int, verticalPadding: Int): Point =
    resizeToGridCell(recycler, recycler.recyclerView, horizontalPadding, verticalPadding)

fun RequestCreator.resizeToFit(recycler: Recycler<*>, horizontalPadding: Int, verticalPadding: Int): Point =
    resizeToGridCell(recycler, recycler.recyclerView, horizontalPadding, verticalPadding)

fun RequestCreator.fitInto(recycler: Recycler<*>, padding: Int = 0): Point =
    resizeToGridCell(recycler, recycler.recyclerView, padding, padding)

/** Resizes to the width of a column about [relativeWidth] pixels wide, keeping the aspect ratio. */
fun RequestCreator.resizeToCellSize(v: Recycler<*>, relativeWidth: Int): RequestCreator {
    val rv = v.recyclerView
    // This is the width left for content. For example, 1080 wide with 16 padding on each side
    // gives 1048.
    val totalWidth = rv.width - rv.paddingLeft - rv.paddingRight
    // Before layout the width is 0. In that case, or when relativeWidth is not positive, the
    // request is returned unsized instead of dividing by zero.
    if (totalWidth <= 0 || relativeWidth <= 0)
        return this
    // There is at least one column even when a cell is wider than the list. For example, 1048 /
    // 300 gives 3 columns, each 349 wide.
    val columns = max(1, totalWidth / relativeWidth)
    // A height of 0 makes Picasso keep the aspect ratio from the width.
    return resize(totalWidth / columns, 0)
}

/** Resizes to the cell of the item at [position], which may span several columns. */
fun RequestCreator.resizeForRecycler(recycler: Recycler<*>, rv: androidx.recyclerview.widget.RecyclerView, position: Int, padding: Int): RequestCreator {
    val spans = max(1, recycler.spanCount)
    // The span count and span size are clamped so a wrong span never divides by zero or gives a
    // cell wider than the row.
    val span = recycler.getSpanSize(position).coerceIn(1, spans)
    // Multiplying before dividing keeps rounding to one step. For example, content 1048 wide, span
    // 2 of 4 and padding 8 give 1048 * 2 / 4 - 8 = 516.
    val width = (rv.width - rv.paddingLeft - rv.paddingRight) * span / spans - padding
    // Before layout, or when the padding exceeds the cell, the width is not positive and the
    // request is left unsized.
    return if (width > 0) resize(width, 0) else this
}

fun RequestCreator.intoRecycler(holder: RecyclerViewHolder<*>) {
    // Holders that are not attached to a recycler get no size.
    holder.recycler?.let { resizeToGridCell(it) }
}

fun resizeToSize(creator: RequestCreator, recycler: Recycler<*>, padding: Int): Point =
    creator.resizeToGridCell(recycler, recycler.recyclerView, padding, padding)
//</editor-fold>
