package com.dorderio.app.utilities

import com.dorderio.certificates.R

internal class CommonErrorAlert(private val handler: PurchaseHandler, private val message: String, private val notLocalized: Boolean) : (ca.a) -> Unit {
    override fun invoke(builder: ca.a) {
        // A translate button is offered only for untranslated server text when the device language
        // isn't English.
        if (notLocalized && getLocale().language != "en")
            builder.a(R.string.translate, TranslateErrorAction(handler, message))

        builder.i(android.R.string.ok, PaymentDismissAction)
    }
}
