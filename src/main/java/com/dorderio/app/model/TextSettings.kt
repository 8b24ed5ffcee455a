/*
 * Holds mutable text styling: a font variant and size plus flags, spacing, outline, margin and
 * alignment with defaults, and a clone copying every field into a new instance.
 */
package com.dorderio.app.model

import app.model.FontVariant

class TextSettings(
    var font: FontVariant?,
    var fontSize: Float
) : Cloneable {
    var bold           = false
    var italic         = false
    var underlined     = false
    var wordSpacing    = 0f
    var letterSpacing  = 0f
    var lineHeight     = 0f
    var paragraphSpacing     = 0f
    var outlineWidth   = 0f
    var alignment      = Alignment.left
    var uppercase      = false
    var margin         = 0f
    var bulletPoints   = false


    /**
     * The font must be non-null; the copied variant clones the font family, keeps style and
     * synthetic, and passes false as its fourth argument.
     */
    public override fun clone(): TextSettings {
        return TextSettings(
            FontVariant(font!!.fontFamily.clone(), font!!.style, font!!.synthetic, false),
            fontSize
        ).also {
            it.bold = bold
            it.italic = italic
            it.underlined = underlined
            it.letterSpacing = letterSpacing
            it.lineHeight = lineHeight
            it.wordSpacing = wordSpacing
            it.outlineWidth = outlineWidth
            it.paragraphSpacing = paragraphSpacing
            it.alignment = alignment
            it.uppercase = uppercase
            it.margin = margin
            it.bulletPoints = bulletPoints
        }
    }

    /**
     * Several names share a value: unknown and left both map to start.
     */
    enum class Alignment(val value: String) {
        unknown("start"),
        left("start"),
        right("end"),
        center("middle"),
        justifiedLeft("justify_start"),
        justifiedRight("justify_end"),
        justifiedCenter("justify_middle"),
        justifiedFull("justify_all");
    }
}
