/*
 * Handles declining the change-template prompt by only logging it and doing nothing else.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.core.util.Logger2

object HandleChangeTemplateDeclined : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        Logger2.log("Editor: Change template reset msg pressed no")
    }
}
