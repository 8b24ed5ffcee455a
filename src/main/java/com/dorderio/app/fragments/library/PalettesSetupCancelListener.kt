/*
 * Dialog listener that does nothing, kept as one shared instance for cancel buttons.
 */
package com.dorderio.app.fragments.library

import android.content.DialogInterface

internal class PalettesSetupCancelListener : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {

    }

    companion object {
        val noOpListener = PalettesSetupCancelListener()
    }
}
