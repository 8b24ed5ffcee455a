/*
 * Dialog button listener whose body is empty; the finish-editing alert uses it for no.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

object AskIfOkToFinishNoListener : (DialogInterface) -> Unit {
  override fun invoke(dialog: DialogInterface) { }
}
