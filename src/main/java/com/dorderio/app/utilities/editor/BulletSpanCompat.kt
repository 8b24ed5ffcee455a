/*
 * Draws a filled circular bullet in a paragraph's leading margin and writes its settings to a
 * Parcel. The margin is the bullet's diameter plus the gap.
 */
package com.dorderio.app.utilities.editor

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Parcel
import android.text.Layout
import android.text.ParcelableSpan
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import androidx.annotation.ColorInt
import androidx.annotation.IntRange
import androidx.annotation.Px

class BulletSpanCompat(
    @Px
    val gapWidth: Int,
    @ColorInt
    val bulletColor: Int,
    @IntRange(from = 0)
    @Px
    val bulletRadius: Int
) : LeadingMarginSpan, ParcelableSpan {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(gapWidth)
        // The fixed 1 sits between gap width and colour, so anything reading this parcel must read
        // the four ints in this order.
        dest.writeInt(1)
        dest.writeInt(bulletColor)
        dest.writeInt(bulletRadius)
    }

    override fun getSpanTypeId(): Int = 8

    // The framework's own forms of the two above (hidden in the SDK, but abstract in the jar built against).
    override fun getSpanTypeIdInternal(): Int = spanTypeId

    override fun writeToParcelInternal(dest: Parcel, flags: Int) = writeToParcel(dest, flags)

    /**
     * Example: radius 4 and gap 2 give 10 px, on every line.
     */
    override fun getLeadingMargin(first: Boolean): Int = 2 * bulletRadius + gapWidth

    /**
     * Built once, on the first hardware-accelerated draw, and then reused.
     */
    var circlePath: Path? = null

    override fun drawLeadingMargin(
        canvas: Canvas, paint: Paint,
        x: Int, dir: Int,
        top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int,
        first: Boolean,
        layout: Layout?
    ) {
        // Draws only on the span's first line, so a wrapped paragraph gets one bullet.
        if ((text as Spanned).getSpanStart(this) != start) return

        val style = paint.style
        val oldColor = paint.color

        paint.color = bulletColor
        paint.style = Paint.Style.FILL

        val yPosition = (top + bottom) / 2f
        // With x=0, dir=1 and radius 4, the centre is at 4, so the circle touches the margin edge.
        val xPosition = x + dir * bulletRadius

        if (canvas.isHardwareAccelerated) {
            if (circlePath == null) circlePath = Path().apply { addCircle(0.0f, 0.0f, bulletRadius.toFloat(), Path.Direction.CW) }
            // Save and restore keep the translation off later drawing.
            canvas.save()
            canvas.translate(xPosition.toFloat(), yPosition)
            canvas.drawPath(circlePath!!, paint)
            canvas.restore()
        } else {
            canvas.drawCircle(xPosition.toFloat(), yPosition, bulletRadius.toFloat(), paint)
        }

        // Restores the shared paint so the text draws with its own colour and style.
        paint.color = oldColor
        paint.style = style
    }
}
