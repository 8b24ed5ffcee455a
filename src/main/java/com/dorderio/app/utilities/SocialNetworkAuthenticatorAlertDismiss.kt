package com.dorderio.app.utilities

import android.content.DialogInterface

/** No-op click action for the OK button of [SocialNetworkAuthenticatorAlertConfig] */
internal object SocialNetworkAuthenticatorAlertDismiss : (DialogInterface) -> Unit {
    /**
     * The alert closes on click by itself; no extra work is needed here.
     */
    override fun invoke(dlg: DialogInterface) {}
}
