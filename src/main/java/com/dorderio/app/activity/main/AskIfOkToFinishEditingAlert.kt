/*
 * Fills an Anko alert with yes and no buttons: yes runs the stored action through its listener,
 * and no uses a listener that does nothing.
 */
package com.dorderio.app.activity.main

import org.jetbrains.anko.AlertBuilder
import com.dorderio.certificates.R

class AskIfOkToFinishEditingAlert(
  private val action: () -> Unit
) : (AlertBuilder<*>) -> Unit {

  override fun invoke(alertCompat: AlertBuilder<*>) {
    alertCompat.positiveButton(R.string.yes, AskIfOkToFinishEditingYesListener(action))
    alertCompat.negativeButton(R.string.no, AskIfOkToFinishNoListener)
  }
}
