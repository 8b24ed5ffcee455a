/*
 * Draws the base shape, then erases a cutout from it with a DST_OUT paint, leaving transparent
 * pixels. preDraw first isolates the erase, using either the host View's hardware layer or an
 * offscreen canvas layer, and postDraw restores only the canvas layer. setCutout stores stretched
 * bounds and requests a redraw.
 */
package com.google.android.material.textfield

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View

import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

/**
 * This is the class implements RoundedCutout.
 */
// Material 1.9 keeps CutoutDrawable's constructors private, so this extends its public base.
class RoundedCutoutDrawable(shapeAppearanceModel: ShapeAppearanceModel? = null) :
    MaterialShapeDrawable(shapeAppearanceModel ?: ShapeAppearanceModel()) {

    /**
     * DST_OUT clears existing pixels wherever this opaque paint draws.
     */
    private val cutoutPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL_AND_STROKE
        color = Color.WHITE
        xfermode = PorterDuffXfermode(
            PorterDuff.Mode.DST_OUT
        )
    }
    private val cutoutBounds: RectF = RectF()
    /**
     * This is only set on the saveLayer path, and postDraw repeats the same callback test, so it
     * restores only a layer that preDraw saved.
     */
    private var savedLayer = 0

    private fun postDraw(canvas: Canvas) {
        if (!useHardwareLayer(callback)) {
            canvas.restoreToCount(savedLayer)
        }
    }

    private fun preDraw(canvas: Canvas) {
        val callback = callback
        if (useHardwareLayer(callback)) {
            callback as View
            if (callback.layerType != View.LAYER_TYPE_HARDWARE) {
                callback.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }
        } else {
            saveCanvasLayer(canvas)
        }
    }

    private fun saveCanvasLayer(canvas: Canvas) {
        savedLayer = canvas.saveLayer(
            0f,
            0f,
            canvas.width.toFloat(),
            canvas.height.toFloat(),
            null
        )
    }

    override fun draw(canvas: Canvas) {
        preDraw(canvas)
        super.draw(canvas)
        // The plain rect squares the top half's corners, while the round rect with half-height
        // radius rounds the bottom; for bounds 0,0,100,50 the radius is 25 and the square part
        // spans y 0 to 25.
        canvas.drawRect(cutoutBounds.left, cutoutBounds.top, cutoutBounds.right, cutoutBounds.centerY(), cutoutPaint)
        canvas.drawRoundRect(
            cutoutBounds,
            cutoutBounds.height() / 2f,
            cutoutBounds.height() / 2f,
            cutoutPaint
        )
        postDraw(canvas)
    }

    fun setCutout(left: Float, top: Float, right: Float, bottom: Float) {
        // The height is stretched by 5/4, so top 10 and bottom 50 give 10 + 40 * 5/4 = 60.
        val bottomMoved = top + (bottom - top) * 5 / 4
        if (left != cutoutBounds.left || top != cutoutBounds.top || right != cutoutBounds.right || bottomMoved != cutoutBounds.bottom) {
            cutoutBounds.set(left, top, right, bottomMoved)
            invalidateSelf()
        }
    }

    fun hasCutout(): Boolean {
        // This is false before any setCutout call, since the RectF starts empty.
        return !cutoutBounds.isEmpty
    }

    private fun useHardwareLayer(callback: Drawable.Callback?): Boolean {
        return callback is View
    }
}
