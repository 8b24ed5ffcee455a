/*
 * Holds left, top, right and bottom values with a unit string, serializable. Equality compares all
 * five fields.
 */
package com.dorderio.app.model

import com.google.android.gms.common.annotation.KeepName
import java.io.Serializable

data class Margins(
    @KeepName
    private val left: Double,
    @KeepName
    private val top: Double,
    @KeepName
    private val right: Double,
    @KeepName
    private val bottom: Double,
    @KeepName
    val unit: String
) : Serializable {
    override fun equals(other: Any?): Boolean {
        return other is Margins &&
                left == other.left &&
                top == other.top &&
                right == other.right &&
                bottom == other.bottom &&
                unit == other.unit
    }

    /**
     * Hashes the text "left top right bottom unit", so two equal instances give the same string
     * and the same hash.
     */
    override fun hashCode(): Int = "$this $unit".hashCode()

    /**
     * The unit is left out of this text, and the numbers are separated by single spaces.
     */
    override fun toString(): String = "$left $top $right $bottom"
}
