/*
 * Adds a delete button wired to ConfirmDeleteCompatAction and a no-op cancel button to an Anko
 * alert builder, binding the captured schedule and post.
 */
package com.dorderio.app.fragments

import app.model.ScheduledPost
import org.jetbrains.anko.AlertBuilder
import com.dorderio.certificates.R

class ConfirmDeleteCompatBuilder(
  private val schedule: Schedule,
  private val post: ScheduledPost
) : (AlertBuilder<*>) -> Unit {

  override fun invoke(b: AlertBuilder<*>) {
    with(b) {
      positiveButton(R.string.action_delete, ConfirmDeleteCompatAction(schedule, post))
      negativeButton(android.R.string.cancel, ConfirmDeleteCompatCancel)
    }

  }
}
