/*
 * Handles the negative button of the change-template reset dialog; it only logs the refusal and
 * opens no picker.
 */
package com.dorderio.app.fragments.editor

import android.content.DialogInterface
import com.dorderio.core.util.Logger2
    internal object PageOrderChangeTemplateDeclined : (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) {
            Logger2.log("PageOrder: Change template reset msg pressed no")
        }
    }
