/*
 * A stateless singleton shared by every Google reactivation dialog; declining sends no request.
 */
package com.dorderio.app

import android.content.DialogInterface

/**
 * No-button action. It does nothing, so the dialog just closes.
 */
internal object GoogleReactivationDeclined : (DialogInterface) -> Unit {
    override fun invoke(ignore: DialogInterface) = Unit
}
