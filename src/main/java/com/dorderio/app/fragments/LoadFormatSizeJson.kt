/*
 * Builds a width, height and unit JSON object from the format; with a null format those keys are
 * left out.
 */
package com.dorderio.app.fragments

import app.model.DesignFormat as Format
import org.json.JSONObject

internal class LoadFormatSizeJson(private val format: Format?) : () -> JSONObject {
    override fun invoke() = JSONObject()
        .put("width", format?.width)
        .put("height", format?.height)
        .put("unit", format?.unit)
}
