/*
 * Draws one Drawable of a sticker through the sticker's matrix, keeping the drawable as loaded
 * apart from the one currently shown. invalidate recomputes width and height from cropRect, the
 * original drawable or the media size, and then sets the shown drawable. That is either the
 * original, cropped in place when it is a CroppedPictureDrawer, or a cropped bitmap copy, built
 * off the UI thread when a callback is given. applyDrawable swaps in a new original, rescales the
 * matrix and cropRect so the sticker keeps its size on screen, and updates media's size. replace
 * does the same after clearing the SVG-related fields. modifySvgIfSvg rewrites an SVG sticker's
 * file in the background and reloads it through applyDrawable.
 */
package com.dorderio.app.widget.stickerView

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.CropTransformation
import com.dorderio.app.utilities.pictureOrNull
import com.dorderio.app.utilities.showError
import com.dorderio.core.util.doAsyncDefault
import com.pixplicity.sharp.Sharp
import app.billing2.CroppedPictureDrawer
import app.util.ThemeUtils.resources
import helpers.readStream
import com.dorderio.core.util.log
import org.jetbrains.anko.uiThread
import app.sticker.ElementSource
import java.io.File
import java.io.FileInputStream
import kotlin.math.max
import kotlin.math.roundToInt

// open: app.sticker.DelegatingDrawableSticker (the sticker view's touch icons) extends it
open
class DrawableSticker(drawable: Drawable, media: Media, type: Type) : ElementSource() {
    enum class Type {
        IMAGE,
        ELEMENT,
        SVG,
    }

    @JvmField var media = media
    @JvmField var type = type
    var drawable: Drawable? = drawable
    /**
     * Every crop is taken from this drawable, so successive crops replace each other instead of
     * stacking.
     */
    private var originalDrawable: Drawable? = drawable
    @JvmField var vectorFills: MutableList<VectorFill>? = null
    @JvmField var svgCache: String? = null
    @JvmField var svgSource: String? = null
    @JvmField var aspectRatio: Float? = null
    /**
     * Measured in pixels of originalDrawable; null means uncropped.
     */
    @JvmField var cropRect: Rect? = null
    /** The alpha last set on the sticker; the drawables get it times [opacity]. */
    private var currentAlpha = 255

    init {
        this.width = drawable.intrinsicWidth
        this.height = drawable.intrinsicHeight
    }

    /** A sticker of a bitmap; [sourceIsTransparent] marks [media] as having its background removed. */
    constructor(drawable: Drawable, media: Media, type: Type, sourceIsTransparent: Boolean) : this(drawable, media, type) {
        if (sourceIsTransparent)
            media.backgroundRemoved = true
    }

    /** A sticker of the SVG source [svg]; with [bitmapOnly] it draws a bitmap of it instead of the picture. */
    constructor(svg: String, media: Media, type: Type, bitmapOnly: Boolean) : this(svgDrawable(svg, bitmapOnly), media, type)

    override fun draw(canvas: Canvas) {
        drawable?.let { drawable ->
            canvas.save()
            canvas.concat(matrix)
            // The drawable keeps its left and top while its size is forced to the sticker's width
            // and height.
            val rect = drawable.bounds

            rect.right = rect.left + width
            rect.bottom = rect.top + height
            drawable.bounds = rect

            // Shifting by the bounds' origin makes the drawable paint from the sticker's own
            // origin, in matrix space.
            canvas.translate(drawable.bounds.left * -1f, drawable.bounds.top * -1f)
            drawable.draw(canvas)
            canvas.restore()
        }
    }

    override fun onRelease() {
        // After release, draw does nothing, and setAlpha must not be called, because it
        // dereferences both drawables with !!.
        originalDrawable = null
        drawable = null
    }

    override fun setAlpha(alpha: Int) {
        currentAlpha = alpha

        // For example, alpha 200 at opacity 0.5 gives 100.
        originalDrawable!!.alpha = (alpha * opacity).roundToInt()
        drawable!!.alpha = (alpha * opacity).roundToInt()
    }

    /** Applies [cropRect] to the shown drawable (the name the sticker loaders call it by). */
    fun applyCrop(target: Any?, andDo: ((target: Any) -> Unit)?) = invalidate(target, andDo)

    fun invalidate(target: Any? = null, andDo: ((target: Any) -> Unit)? = null) {
        val cropRect = cropRect

        // For a crop of (10, 20, 110, 70), the sticker becomes 100 × 50. Without a crop it takes
        // the original's intrinsic size.
        width = cropRect?.width() ?: originalDrawable?.intrinsicWidth ?: media.size.width.toInt()
        height = cropRect?.height() ?: originalDrawable?.intrinsicHeight ?: media.size.height.toInt()

        // With no crop, or with a non-bitmap original, the original itself is shown. When a
        // callback is given here, it runs at once on the calling thread.
        if (cropRect == null || originalDrawable !is BitmapDrawable) {
            (originalDrawable as? CroppedPictureDrawer)?.let { cp ->
                if (cropRect == null)
                    cp.cropRect = null
                else {
                    // An existing RectF is reused; otherwise a copy of the crop is stored.
                    cp.cropRect?.set(cropRect) ?: run { cp.cropRect = RectF(cropRect) }
                }

                cp.invalidateSelf()
            }
            drawable = originalDrawable

            if (target != null && andDo != null)
                andDo(target)
        } else {
            fun crop() {
                val bitmap = (originalDrawable as BitmapDrawable).bitmap
                val d = resources!!
                val transformation =
                    CropTransformation(
                        cropRect.left,
                        cropRect.top,
                        cropRect.width(),
                        cropRect.height()
                    )

                drawable = BitmapDrawable(d, transformation.transform(bitmap, false))
                // A new BitmapDrawable starts fully opaque, so the remembered alpha is applied
                // again.
                drawable!!.alpha = (currentAlpha * opacity).roundToInt()
            }

            // Only when both target and andDo are given does the crop run in the background, with
            // andDo called on the UI thread. Otherwise the crop runs inline and andDo is not
            // called.
            if (andDo != null && target != null)
                target.doAsyncDefault {
                    crop()
                    uiThread { andDo(it) }
                }
            else
                crop()
        }
    }

    /** Takes the fill and stroke colours and the stroke width of [element]. */
    fun copyPropertiesFrom(element: EditorElement) {
        svgCache = element.fillColor
        svgSource = element.strokeColor
        aspectRatio = element.strokeWidth
    }

    fun replace(drawable: Drawable, media: Media, type: Type) {
        // The lock also covers applyDrawable's matrix and size changes, so a replacement is not
        // interleaved with another one.
        synchronized(this) {
            this.media = media
            this.type = type
            vectorFills = null
            svgCache = null
            svgSource = null
            aspectRatio = null
            applyDrawable(drawable, false)
        }
    }

    fun applyDrawable(drawable: Drawable, scaleIndependently: Boolean = false) {
        synchronized(this) {
            val intrinsicWidth = drawable.intrinsicWidth.toFloat()
            val intrinsicHeight = drawable.intrinsicHeight.toFloat()
            // The old sizes must be read before originalDrawable and media.size are overwritten
            // below.
            val expectedWidth = originalDrawable?.intrinsicWidth?.toFloat() ?: media.size.width
            val expectedHeight = originalDrawable?.intrinsicHeight?.toFloat() ?: media.size.height
            // If the old original was 400 wide and the new one is 800, sx is 0.5, so the doubled
            // drawable is halved and looks the same size. Unless scaleIndependently is set, sy
            // equals sx to keep the aspect ratio.
            val sx = expectedWidth / intrinsicWidth
            val sy = if (scaleIndependently) expectedHeight / intrinsicHeight else sx
            val orientationCenter = getCenterPoint(this)

            matrix.postScale(sx, sy, orientationCenter.x, orientationCenter.y)

            this.originalDrawable = drawable

            drawable.alpha = (currentAlpha * opacity).roundToInt()

            media.size.width = intrinsicWidth
            media.size.height = intrinsicHeight

            // The crop moves into the new drawable's pixels; at sx 0.5, a left edge of 100 becomes
            // 200.
            cropRect?.let { rect ->
                rect.set(
                    (rect.left / sx).toInt(),
                    (rect.top / sy).toInt(),
                    (rect.right / sx).toInt(),
                    (rect.bottom / sy).toInt(),
                )
            }

            // Rebuilds width, height and the shown drawable from the new original and the rescaled
            // crop.
            invalidate()
        }
    }

    /**
     * Returns the alpha last set, not the value multiplied by opacity.
     */
    override fun getAlpha() = currentAlpha

    companion object {
        /** The picture of an SVG source, or with [bitmapOnly] that picture drawn into a bitmap. */
        private fun svgDrawable(svg: String, bitmapOnly: Boolean): Drawable {
            val picture = Sharp.loadString(svg).pictureOrNull()!!

            if (!bitmapOnly)
                return picture.drawable

            // Bitmap.createBitmap rejects a zero width or height, so a picture with an empty size
            // still gets a 1 × 1 bitmap.
            val bitmap = Bitmap.createBitmap(max(1, picture.picture.width), max(1, picture.picture.height), Bitmap.Config.ARGB_8888)
            Canvas(bitmap).drawPicture(picture.picture)

            return BitmapDrawable(resources, bitmap)
        }

        @JvmStatic
        fun modifySvgIfSvg(sticker: DrawableSticker, view: StickerView, andDo: ((view: StickerView, source: String) -> Unit)? = null, modify: ((String) -> String)) {
            // Stickers that are not SVG are left unchanged and andDo is never called.
            if (sticker.type == DrawableSticker.Type.SVG)
                view.doAsyncDefault {
                    try {
                        val file = File(sticker.media.fileUrl!!)
                        val source = modify(FileInputStream(file).readStream(true))

                        // andDo gets the modified source on the UI thread. It is posted before the
                        // file is written.
                        if (andDo != null) uiThread { andDo(it, source) }

                        source.byteInputStream().use { input ->
                            file.outputStream().use { output ->
                                input.copyTo(output)
                            }
                        }

                        val sharp = Sharp.loadString(source)
                        val d = sharp.pictureOrNull()!!

                        // Scaling each axis separately maps the new picture onto the sticker's
                        // previous width and height.
                        sticker.applyDrawable(d.drawable, true)

                        uiThread { it.invalidate() }
                    } catch (t: Throwable) {
                        t.log(6)

                        uiThread { showError(it.context) }
                    }
                }
        }
    }

    data class VectorFill(val index: Int, var color: String, val originalOpacity: Float?, val originalStrokeOpacity: Float?)
}
