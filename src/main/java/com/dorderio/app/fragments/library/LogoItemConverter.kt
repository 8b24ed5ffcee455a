package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitImage
import org.json.JSONObject

/**
 * Reads one logo of the brand kit logos page; a logo that does not parse is logged and left out,
 * so one broken entry does not fail the page.
 */
internal object LogoItemConverter : (JSONObject) -> BrandKitImage? {
    /**
     * Any Throwable, not only a JSON error, turns this entry into null.
     */
    override fun invoke(jo: JSONObject): BrandKitImage? = try {
        BrandKitImage(jo)
    } catch (tr: Throwable) {
        BrandKitContext.logBrokenItem(jo, tr)
        null
    }
}
