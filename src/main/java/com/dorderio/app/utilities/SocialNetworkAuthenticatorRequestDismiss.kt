package com.dorderio.app.utilities

import android.content.DialogInterface

/** No-op click action for the OK button of [SocialNetworkAuthenticatorRequestAlertConfig] */
internal object SocialNetworkAuthenticatorRequestDismiss : (DialogInterface) -> Unit {
    /**
     * The alert closes on click by itself; no extra work is needed here.
     */
    override fun invoke(dlg: DialogInterface) {}
}
