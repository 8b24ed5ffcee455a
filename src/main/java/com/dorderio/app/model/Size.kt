/*
 * A mutable width and height pair in floats, defaulting to 300 x 300, used for media dimensions;
 * the int and double constructors convert to float.
 */
package com.dorderio.app.model

import com.google.android.gms.common.annotation.KeepName
import java.io.Serializable

class Size : Serializable {
    companion object {
        /**
         * Returns a separate instance, so later edits to the copy leave the source alone.
         */
        @JvmStatic
        fun copy(size: Size) = Size(size.width, size.height)
    }

    @KeepName
    var width: Float = 300f

    @KeepName
    var height: Float = 300f

    constructor(width: Int, height: Int) : this(width.toFloat(), height.toFloat())

    constructor(width: Double, height: Double) : this(width.toFloat(), height.toFloat())

    constructor(width: Float, height: Float) {
        this.width = width
        this.height = height
    }

    override fun equals(other: Any?) =
        other is Size && this.width == other.width && this.height == other.height

    /**
     * Hashes the "width x height" text, for example Size(2, 3) hashes "2.0 x 3.0".
     */
    override fun hashCode() = toString().hashCode()

    override fun toString() = "$width x $height"
}
