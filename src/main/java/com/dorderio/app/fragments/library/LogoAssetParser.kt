/*
 * Builds a BrandKitLogo from a JSON element only when its type equals LOGO, ignoring case. A
 * missing or different type gives null.
 */
package com.dorderio.app.fragments.library

import app.model.BrandKitLogo
import org.json.JSONObject

object LogoAssetParser : (JSONObject) -> BrandKitLogo? {
    override fun invoke(joElement: JSONObject) = if (joElement.optString("type").equals("LOGO", true)) BrandKitLogo(joElement) else null
}
