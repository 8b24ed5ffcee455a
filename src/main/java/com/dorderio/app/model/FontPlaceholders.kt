package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext

/**
 * The brand kit fonts chosen for the font placeholders ("font_primary", "font_secondary", ...).
 */
object FontPlaceholders {
    /**
     * Gives [callback] the font set for each of [keys] in [brandKitContext], by key; keys with no
     * font are left out. With [cachedOnly] it answers at once from the loaded brand kit, otherwise
     * it loads the content and the fonts first, and answers null when that fails.
     */
    fun fetchFonts(
        keys: List<String>,
        context: Context?,
        brandKitContext: BrandKitContext,
        cachedOnly: Boolean,
        callback: (Map<String, BrandKitFont>?) -> Unit
    ) {
        // Each key's latest content names a font by libraryResourceId. A key without content, or
        // whose font is not loaded, is dropped, so the map may be empty.
        fun fontsByKey() = keys.mapNotNull { key ->
            brandKitContext.findLatestContent(key)?.let { content ->
                brandKitContext.bkfonts?.firstOrNull { it.id == content.libraryResourceId }?.let { key to it }
            }
        }.toMap()

        // Content loads before fonts because fontsByKey needs both. Either failure answers null,
        // never a partial map.
        if (cachedOnly)
            callback(fontsByKey())
        else
            brandKitContext.fetchAssetsWithoutPagination(BrandKitAssetType.CONTENT, context) { contentLoaded ->
                if (!contentLoaded)
                    callback(null)
                else
                    brandKitContext.fetchAssetsWithoutPagination(BrandKitAssetType.FONT, context) { fontsLoaded ->
                        callback(if (fontsLoaded) fontsByKey() else null)
                    }
            }
    }
}
