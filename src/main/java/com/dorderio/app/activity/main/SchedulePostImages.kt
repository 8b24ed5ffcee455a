package com.dorderio.app.activity.main

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.ImageView
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.canSchedulePosts
import com.dorderio.app.utilities.hasProAccess
import com.dorderio.app.utilities.showScheduleUpgradeDialog
import com.dorderio.core.util.getPicasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Transformation
import kotlin.math.min
import kotlin.math.roundToInt
import com.dorderio.core.util.loadPath as loadPathOf

// Image loading of the schedule screen: the posted image and the page of the design

/** A request for the image at this path (none when it is null or empty). */
internal fun String?.loadPath(): RequestCreator = loadPathOf(this)

/** Applies [transformation] only when [condition] holds. */
internal fun RequestCreator.transformIf(transformation: Transformation, condition: Boolean): RequestCreator =
    if (condition) transform(transformation) else this

/**
 * Rounds to the nearest pixel, e.g. 99.5 x 200.4 becomes 100 x 200.
 */
internal fun RequestCreator.resizeTo(width: Float, height: Float): RequestCreator =
    resize(width.roundToInt(), height.roundToInt())

/** Caches the image under [key], so the same post image is shared whatever its URL parameters. */
internal fun RequestCreator.keyedBy(key: String?): RequestCreator =
    if (key.isNullOrEmpty()) this else stableKey(key)

/** Scales the image down to at most [width] x [height]; 0 leaves that side free, 0 x 0 keeps the size. */
internal fun RequestCreator.limitSize(width: Int, height: Int): RequestCreator =
    if (width > 0 || height > 0) resize(width, height).onlyScaleDown() else this

/**
 * Either outcome runs [callback] on [owner]: true on success, false on error.
 */
internal fun RequestCreator.loadInto(target: ImageView, owner: SchedulePostActivity, callback: SchedulePostActivity.(Boolean) -> Unit) =
    into(target, object : com.squareup.picasso.Callback {
        override fun onSuccess() = owner.callback(true)
        override fun onError(e: Exception?) = owner.callback(false)
    })

/**
 * Fits the bitmap into [size] keeping its proportions, and tints it with [tint] when one is given.
 * The key names the size and tint, so differently fitted copies are cached apart.
 */
internal fun getPicassoTransformation(context: Context, size: Size, tint: Int?): Transformation = object : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        // The smaller ratio fits both sides, e.g. 1000x500 into 200x200 gives 0.2, so 200x100. A
        // zero, negative, infinite or NaN ratio keeps the original size.
        val scale = min(size.width / source.width, size.height / source.height).takeIf { it > 0f && it.isFinite() } ?: 1f
        // At least 1 pixel per side, so a tiny scale never asks createBitmap for a zero-sized
        // bitmap.
        val width = (source.width * scale).roundToInt().coerceAtLeast(1)
        val height = (source.height * scale).roundToInt().coerceAtLeast(1)

        // With the same size and no tint, the source is returned as is and is not recycled.
        if (width == source.width && height == source.height && tint == null)
            return source

        // A null config falls back to ARGB_8888.
        val result = Bitmap.createBitmap(width, height, source.config ?: Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        // SRC_IN keeps the image's alpha and paints every visible pixel in the tint colour.
        tint?.let { paint.colorFilter = PorterDuffColorFilter(it, PorterDuff.Mode.SRC_IN) }
        val scaled = Bitmap.createScaledBitmap(source, width, height, true)
        Canvas(result).drawBitmap(scaled, 0f, 0f, paint)

        // The scaled copy is recycled only when it is a separate bitmap. The source is recycled
        // because a new bitmap is returned in its place.
        if (scaled != source)
            scaled.recycle()
        source.recycle()

        return result
    }

    // Screen density is part of the key, so the same size and tint on another density are cached
    // apart.
    override fun key() = "fit_${size.width}x${size.height}_${tint ?: "none"}_${context.resources.displayMetrics.densityDpi}"
}

/** Drops the cached copy of the image at [url], so it loads again after the post changed. */
internal fun invalidateImage(url: String?) {
    if (!url.isNullOrEmpty())
        getPicasso().invalidate(url)
}

/** Shows the scheduler upgrade and answers true when scheduling is locked for this user. */
internal fun SchedulePostActivity.requireProIfEnabled(): Boolean =
    (!canSchedulePosts() && !hasProAccess()).also { locked ->
        if (locked)
            // The dialog opens as a side effect of the check. Callers only need to stop when this
            // answers true.
            showScheduleUpgradeDialog("Schedule post")
    }
