package com.dorderio.app.fragments.editor

import android.content.DialogInterface
import logging.Logger

    /**
     * Declining the change-template prompt only logs the choice.
     */
    internal object PageOrderChangeTemplateDeclined : (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) {
            Logger.log("PageOrder: Change template reset msg pressed no")
        }
    }
