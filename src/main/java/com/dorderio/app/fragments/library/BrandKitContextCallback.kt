/*
 * Receives the context picked in BrandAssets.showBrandKitPicker, stores it on the fragment and in
 * showCompanyAssets, relabels the context button, and reloads so new pages get the context.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.utilities.showCompanyAssets
import com.dorderio.certificates.R
import com.dorderio.core.view.Button

class BrandKitContextCallback(private val brandAssets: BrandAssets) : (BrandKitContext) -> Unit {
    override fun invoke(input: BrandKitContext) {
        brandAssets.brandKitContext = input

        showCompanyAssets = input.isCompany
        brandAssets.view?.findViewById<Button>(R.id.bContext)?.setText(if (input.isCompany) R.string.workspace_assets else R.string.my_assets)

        brandAssets.reload(true, false)
    }
}
