/*
 * Click handler for the failure alert's OK button; its body is empty.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

object ForgotPasswordFailOk : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
    }
}
