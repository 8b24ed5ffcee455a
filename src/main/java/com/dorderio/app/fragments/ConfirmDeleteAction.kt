/*
 * Dialog button handler that deletes the captured post from the captured Schedule, ignoring the
 * dialog passed in.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import app.model.ScheduledPost

class ConfirmDeleteAction(
  private val schedule: Schedule,
  private val post: ScheduledPost
) : (DialogInterface) -> Unit {

  override fun invoke(i: DialogInterface) =
      schedule.deletePost(post)
}
