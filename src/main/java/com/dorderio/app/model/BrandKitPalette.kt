/*
 * Represents a named colour palette that parses and writes its colours as JSON and adds itself to
 * a BrandKitContext. Every parsed colour is tagged with the palette's own id, which is separate
 * from the asset id.
 */
package com.dorderio.app.model

import app.model.BrandKitAsset
import app.model.BrandKitColor
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.forEach
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BrandKitPalette : BrandKitAsset {

    var paletteId = 0L

    var colors: MutableList<BrandKitColor> = ArrayList()

    constructor() : super(BrandKitAssetType.PALETTE.toString())

    @Throws(JSONException::class)
    constructor(joItem: JSONObject) : super(joItem) {
        joItem.getJSONObject("data").apply {
            name = optString("name")
            paletteId = optLong("id")
            optJSONArray("colors").forEach<JSONObject>(colors) {
                // Each colour gets the palette id read from "data", which ties it back to this
                // palette.
                BrandKitColor(it).apply { this.paletteId = this@BrandKitPalette.paletteId }
            }
        }
    }

    @Throws(JSONException::class)
    override fun writeJson(jo: JSONObject): JSONObject {
        val array = JSONArray()
        for (color in colors) {
            array.put(color.toJson())
        }
        return jo.put("colors", array)
    }

    override fun addToContext(context: BrandKitContext, productId: Long, wide: Boolean): BrandKitAssetType? {
        with (getBrandKitPalettes(context)) {
            // Wide mode refuses a missing palette list or an id already in it.
            if (wide && (this == null || any { it.id == id }))
                return null

            this?.add(0, this@BrandKitPalette)
            return BrandKitAssetType.PALETTE
        }
    }

    public override fun clone() = BrandKitPalette(toJson().put("id", id))

    /**
     * Expects the output of toJson to contain a "data" object, where the palette id is placed
     * beside the top-level asset id.
     */
    fun toJsonWithId(): JSONObject {
        val jo = toJson()
        jo.put("id", id)
        jo.getJSONObject("data").put("id", paletteId)
        return jo
    }
}
