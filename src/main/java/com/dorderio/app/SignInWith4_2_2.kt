package com.dorderio.app

import android.content.DialogInterface

/**
 * No-button action. It does nothing, so the dialog just closes.
 */
internal object SignInWith4_2_2 : (DialogInterface) -> Unit {
    override fun invoke(ignore: DialogInterface) = Unit
}
