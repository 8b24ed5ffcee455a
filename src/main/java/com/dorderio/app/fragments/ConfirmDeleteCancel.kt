/*
 * Cancel handler with an empty body, so cancelling leaves the schedule unchanged.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface

object ConfirmDeleteCancel : (DialogInterface) -> Unit {

  override fun invoke(i: DialogInterface) {
  }
}
