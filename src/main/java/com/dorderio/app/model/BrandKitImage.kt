/*
 * Represents a brand-kit image or background identified by a source URL. It reads and writes its
 * JSON data, adds itself to the per-product image cache of a BrandKitContext, and derives
 * size-specific URLs and a Media object from that source.
 */
package com.dorderio.app.model

import android.content.Context
import app.model.BrandKitAsset
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.withSizeFolder
import com.dorderio.core.activity.ToolbarActivity
import org.json.JSONException
import org.json.JSONObject

class BrandKitImage : BrandKitAsset {

    /**
     * Stored in JSON as ordinal plus one, so IMAGE is 1 and BACKGROUND is 2.
     */
    enum class Type {
        IMAGE, BACKGROUND
    }

    var imageType: Type = Type.IMAGE
    var size = Size(100, 100)
    var source: String? = null

    constructor() : this(BrandKitAssetType.IMAGE.toString())

    constructor(type: String) : super(type)

    @Throws(JSONException::class)
    constructor(joItem: JSONObject) : super(joItem) {
        joItem.getJSONObject("data").apply {
            name = optString("name")
            source = optString("source")
            (optInt("type") - 1).takeIf { it > -1 }?.let {
                imageType = Type.values()[it]
            }
        }
    }

    @Throws(JSONException::class)
    override fun writeJson(jo: JSONObject) =
        jo.apply {
            put("type", imageType.ordinal + 1)
            put("source", source)
        }

    override fun addToContext(context: BrandKitContext, productId: Long, wide: Boolean): BrandKitAssetType? {
        // Images are cached per product. Wide mode refuses a missing list or an id that is already
        // present.
        with (getBrandKitCacheMap(context)[productId]) {
            if (wide && (this == null || any { it.id == id }))
                return null

            @Suppress("UNCHECKED_CAST")
            (this as MutableList<BrandKitAsset>?)?.add(0, this@BrandKitImage)
            return BrandKitAssetType.IMAGE
        }
    }

    override fun getDescription(): String? = if (isPlatformUseOnly) null else source

    override fun getTitle(context: Context?): String? {
        val url = source ?: return null

        // Tablet hosts get the "/tab/" folder, and every other context gets "/mobile/".
        return url.withSizeFolder(if ((context as? ToolbarActivity)?.isTablet == true) "/tab/" else "/mobile/")
    }

    /**
     * Yields an empty string when there is no source.
     */
    override fun getThumbUrl(): String = source?.withSizeFolder("/thumb/") ?: ""

    public override fun clone(): Any = BrandKitImage(toJson().put("id", id))

    override fun toMedia() =
        super.toMedia().apply {
            url = this@BrandKitImage.source

            if (versions == null)
                versions = this@BrandKitImage.entries?.let { it.toMutableList() }

            // The "thumb" version's size is preferred, then the image's own size.
            size = Size.copy(versions?.find { it.key == "thumb" }?.size ?: this@BrandKitImage.size)
        }

}
