/*
 * Handles the negative button of the delete-page dialog; dismissing leaves all pages untouched.
 */
package com.dorderio.app.fragments.editor

import android.content.DialogInterface

    internal object PageOrderDeleteDeclined : (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) {
            // Do nothing
        }
    }
