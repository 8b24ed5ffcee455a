/*
 * Runs when an add request finishes: a non-null asset puts content at the front of the cached list
 * for the placeholders' context, adds thisAdd to the list, then runs andDo or refreshes. A null
 * asset refreshes the list and reports the failure.
 */
package com.dorderio.app.fragments.library

import app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitContent
import com.dorderio.app.model.cachedContent

internal class AddContentAction(
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    private val content: BrandKitContent,
    private val thisAdd: BrandKitContent,
    private val andDo: (() -> Unit)?
) : (BrandKitAsset?) -> Unit {
    override fun invoke(it: BrandKitAsset?) {
        if (it != null) {
            cachedContent(placeholders.brandKitContext)?.add(0, content)
            placeholders.addItem(thisAdd)

            // When andDo is given, refreshList is not called here.
            if (andDo != null)
                andDo.invoke()
            else
                placeholders.refreshList()
        } else {
            placeholders.refreshList()
            placeholders.onRequestFailed(true)
        }
    }
}
