/*
 * Configures an Anko alert builder with a delete button that removes the captured post and a
 * cancel button that does nothing.
 */
package com.dorderio.app.fragments

import app.model.ScheduledPost
import org.jetbrains.anko.AlertBuilder
import com.dorderio.certificates.R

class ConfirmDeleteBuilderAction(
  private val schedule: Schedule,
  private val post: ScheduledPost
) : (AlertBuilder<*>) -> Unit {

  override fun invoke(b: AlertBuilder<*>) {
    with(b) {
      positiveButton(R.string.action_delete, ConfirmDeleteAction(schedule, post))
      negativeButton(android.R.string.cancel, ConfirmDeleteCancel)
    }
  }
}
