/*
 * Defines the kinds of brand kit asset and ties each one to a server path and to the model class
 * that reads its JSON. parse turns a type string back into a constant. buildEndpoint builds the
 * path from the current company key and an optional list of ids. createAsset builds the model
 * object for one JSON record and flags whether it was just uploaded.
 */
package com.dorderio.app.fragments.library

import app.model.BrandKitAsset
import app.model.BrandKitColor
import app.model.BrandKitFolder
import app.model.BrandKitIcon
import app.model.BrandKitLogo
import app.model.TextAsset
import app.model.VideoAsset
import com.dorderio.app.model.BrandKitContent
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.utilities.getCompanyKey
import com.dorderio.app.utilities.getLibraryCompanyId
import com.dorderio.app.utilities.isUsingCompanyLibrary
import com.dorderio.core.util.enumName
import com.dorderio.core.util.toDisplayName
import com.dorderio.core.util.toUpperUs
import common.Nameable
import app.billing2.Defaults
import com.dorderio.core.util.Logger2
import org.json.JSONObject

/**
 * Only COLOR, FONT, PALETTE and CONTENT pass true for cacheable.
 */
enum class BrandKitAssetType(
    val cacheable: Boolean
) : Nameable {

    COLOR(true),
    IMAGE(false),
    LOGO(false),
    ICON(false) {
        override fun pluralName(): String = "elements"
    },
    VIDEO(false),
    TEXT(false),
    FONT(true),
    FOLDER(false),
    PALETTE(true),
    CONTENT(true) {
        // CONTENT's string form puts "Placeholder" in front of its display name, so parse has to
        // check for that form itself, since valueOf would reject it.
        override fun toString(): String = "Placeholder${displayName()}"

        override fun pluralName(): String = "fields"
    };

    companion object {
        const val SECTION = "SECTION"
        const val ADD = "ADD"
        const val ADD_EXTRA = "ADD_EXTRA"

        fun buildEndpointFor(type: BrandKitAssetType, idPath: LongArray): String =
            type.buildEndpoint(isUsingCompanyLibrary(), *idPath)

        /**
         * Other strings are upper-cased before valueOf; an unknown name is reported through
         * Logger2 and gives null instead of throwing.
         */
        fun parse(type: String) =
            if (type == CONTENT.toString())
                CONTENT
            else {
                try {
                    valueOf(type.toUpperUs())
                } catch (e: Throwable) {
                    Logger2.report(
                        Exception("Unknown brand asset type $type")
                    )

                    null
                }
            }
    }

    override fun displayName() = name.toDisplayName()

    open fun pluralName(): String = "${enumName()}s"

    override fun toString(): String = displayName()

    fun endpoint(forCompanyLibrary: Boolean = isUsingCompanyLibrary()) = buildEndpoint(forCompanyLibrary)

    /**
     * The path names the type as enumName plus "s", not pluralName, so ICON still maps to the icon
     * path. With ids 5 and 9 the path ends in "?in[]=5&in[]=9"; with no ids it has no query
     * string.
     */
    fun buildEndpoint(forCompanyLibrary: Boolean, vararg getIds: Long) =
        getCompanyKey().let { companyKey ->
            // Other companies use their own assets; the default company reads from the library
            if (forCompanyLibrary && companyKey != "dorderio" && companyKey != "1" &&
                companyKey != Defaults.companyKeys()?.firstOrNull()
            ) {
                "brand/companies/%1\$s/assets/%2\$ss".format(
                    companyKey,
                    enumName()
                )
            } else {
                "brand/companies/%1\$s/library/%2\$ss".format(
                    getLibraryCompanyId(),
                    enumName()
                )
            }
        }.let { endpoint ->
            StringBuilder(endpoint).apply {
                // Only the first id starts the query with '?'; each later id is joined with '&'.
                getIds.forEachIndexed { i, asset ->
                    val firstParam = i == 0
                    val separator =
                        if (firstParam)
                            '?'
                        else
                            '&'

                    append("${separator}in[]=$asset")
                }
            }.toString()
        }

    /**
     * The when has no else branch, so a new constant needs its own branch here. A constructor that
     * throws is logged with the JSON, and null is returned.
     */
    fun createAsset(joAsset: JSONObject, justUploaded: Boolean): BrandKitAsset? {
        return try {
            when (this) {
                COLOR -> BrandKitColor(joAsset)
                IMAGE -> BrandKitImage(joAsset)
                LOGO -> BrandKitLogo(joAsset)
                ICON -> BrandKitIcon(joAsset)
                VIDEO -> VideoAsset(joAsset)
                TEXT -> TextAsset(joAsset)
                FONT -> BrandKitFont(joAsset)
                FOLDER -> BrandKitFolder(joAsset)
                PALETTE -> BrandKitPalette(joAsset)
                CONTENT -> BrandKitContent(joAsset)
            }.apply {
                // Set on every new asset, so callers can tell fresh uploads from fetched ones.
                this.justCreated = justUploaded
            }
        } catch (e: Throwable) {
            BrandKitContext.logBrokenItem(joAsset, e)

            null
        }
    }
}
