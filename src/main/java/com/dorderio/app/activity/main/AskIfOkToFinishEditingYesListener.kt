/*
 * Dialog button listener that runs the given action and ignores the dialog argument.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

class AskIfOkToFinishEditingYesListener(
  private val action: () -> Unit
) : (DialogInterface) -> Unit {
  override fun invoke(dialog: DialogInterface) {
    action()
  }
}
