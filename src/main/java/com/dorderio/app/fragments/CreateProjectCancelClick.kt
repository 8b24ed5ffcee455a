/*
 * Cancel-button handler for the retry dialog; clicking it does nothing.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface

object CreateProjectCancelClick : Function1<DialogInterface, Unit> {
    override fun invoke(p1: DialogInterface) {
        // Do nothing
    }
}
