/*
 * Stores the chosen brand kit context on the payment and relabels the add-to-assets button, if it
 * exists. The label names workspace assets for a company context and my assets otherwise.
 */
package com.dorderio.app.utilities

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.certificates.R
import app.util.ThemeUtils

internal class LicensePaymentContextHandler(private val payment: LicensePayment) : (BrandKitContext) -> Unit {
    override fun invoke(context: BrandKitContext) {
        payment.brandKitContext = context
        payment.addToAssetsButton?.text = ThemeUtils.formatString(
            R.string.add_to_s,
            ThemeUtils.getString(if (context.isCompany) R.string.workspace_assets else R.string.my_assets)
        )
    }
}
