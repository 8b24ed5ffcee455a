/*
 * Crops, rotates, flips and scales a bitmap, either as a Picasso transformation or by a direct
 * call. A constructor fixes the crop rectangle. rotate, flip and the public scale fields are set
 * afterwards, and they must be set before transform runs: transform reads them, and key names them
 * for Picasso's cache. transform turns the crop into pixel bounds clamped to the source and
 * mirrors those bounds when the flip comes first. It then builds one Matrix, which createBitmap
 * applies to the cropped region.
 */
package com.dorderio.app.utilities

import android.graphics.Bitmap
import android.graphics.Matrix
import kotlin.math.roundToInt

/**
 * Crops a bitmap, then rotates, flips and scales it. The crop is given in pixels, or as fractions
 * of the bitmap's size (left, top, width, height), or only as a width and height fraction that
 * keeps the centre.
 */
class CropTransformation private constructor(
    private val left: Float,
    private val top: Float,
    private val width: Float,
    private val height: Float,
    private val fractions: Boolean
) : com.squareup.picasso.Transformation {
    /** Whether a flip applies to the source before the crop and rotation, or to their result. */
    enum class FlipMode { BEFORE_CROP_AND_ROTATE, AFTER_CROP_AND_ROTATE }

    /** A crop in pixels. */
    constructor(left: Int, top: Int, width: Int, height: Int) :
        this(left.toFloat(), top.toFloat(), width.toFloat(), height.toFloat(), false)

    /** A crop in fractions of the bitmap's size. */
    constructor(left: Float, top: Float, width: Float, height: Float) : this(left, top, width, height, true)

    /** A centred crop of [widthRatio] and [heightRatio] of the bitmap (1f, 1f keeps all of it). */
    constructor(widthRatio: Float, heightRatio: Float) :
        this((1f - widthRatio) / 2f, (1f - heightRatio) / 2f, widthRatio, heightRatio, true)

    private var rotation = 0
    private var flipHorizontally = false
    private var flipVertically = false
    private var flipMode = FlipMode.AFTER_CROP_AND_ROTATE

    var scaleX = 1f
    var scaleY = 1f

    fun rotate(degrees: Int) {
        // Keeps the angle in 0..359 even for negative input. For example, -90 % 360 is -90, plus
        // 360 gives 270, and 450 gives 90.
        rotation = ((degrees % 360) + 360) % 360
    }

    fun flip(horizontally: Boolean, vertically: Boolean, mode: FlipMode) {
        flipHorizontally = horizontally
        flipVertically = vertically
        flipMode = mode
    }

    /** For Picasso: the source is freed once copied. */
    override fun transform(source: Bitmap): Bitmap = transform(source, true)

    /** Picasso caches the result under this key, so it names everything that changes the result. */
    override fun key(): String =
        "crop($left,$top,$width,$height,${if (fractions) "f" else "px"},r$rotation,$flipHorizontally,$flipVertically,$flipMode,$scaleX,$scaleY)"

    /** The transformed copy of [source]; [recycle] frees the source once it is copied. */
    fun transform(source: Bitmap, recycle: Boolean): Bitmap {
        // Fractions are multiplied by the source size. x and y are then clamped inside the bitmap,
        // and w and h to at least 1 and at most what remains right of x and below y. Example:
        // fractions 0.25, 0.25, 0.5, 0.5 on a 400×200 bitmap give x 100, y 50, w 200, h 100.
        val x = (if (fractions) left * source.width else left).roundToInt().coerceIn(0, source.width - 1)
        val y = (if (fractions) top * source.height else top).roundToInt().coerceIn(0, source.height - 1)
        val w = (if (fractions) width * source.width else width).roundToInt().coerceIn(1, source.width - x)
        val h = (if (fractions) height * source.height else height).roundToInt().coerceIn(1, source.height - y)

        val flipX = if (flipHorizontally) -1f else 1f
        val flipY = if (flipVertically) -1f else 1f
        val before = flipMode == FlipMode.BEFORE_CROP_AND_ROTATE
        // Flipping the whole source and then cropping at x gives the same pixels as cropping the
        // mirrored rectangle and flipping that piece. With x 50 and w 200 on width 400, the crop
        // starts at 400 - 50 - 200 = 150.
        val cropX = if (before && flipHorizontally) source.width - x - w else x
        val cropY = if (before && flipVertically) source.height - y - h else y
        val matrix = Matrix()
        // Matrix steps apply in call order. In BEFORE mode the flip comes before the rotation, in
        // AFTER mode it comes after, and the scale is always last.
        if (flipMode == FlipMode.BEFORE_CROP_AND_ROTATE) matrix.postScale(flipX, flipY)
        matrix.postRotate(rotation.toFloat())
        if (flipMode == FlipMode.AFTER_CROP_AND_ROTATE) matrix.postScale(flipX, flipY)
        matrix.postScale(scaleX, scaleY)

        val result = Bitmap.createBitmap(source, cropX, cropY, w, h, matrix, true)
        // The identity check stops a source that createBitmap handed back as the result from being
        // recycled.
        if (recycle && result !== source) source.recycle()
        return result
    }
}
