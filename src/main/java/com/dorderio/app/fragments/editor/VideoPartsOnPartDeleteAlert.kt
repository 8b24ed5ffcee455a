/*
 * Fills the delete confirmation dialog for one video part. It only sets the two buttons, so the
 * title and message come from the caller's alert builder.
 */
package com.dorderio.app.fragments.editor

import org.jetbrains.anko.AlertBuilder
import com.stripe.android.R

internal class VideoPartsOnPartDeleteAlert(private val parts: VideoParts, private val position: Int) : (AlertBuilder<*>) -> Unit {
  override fun invoke(alert: AlertBuilder<*>) {
    // Remove deletes the part at the captured list position; cancel does nothing.
    alert.positiveButton(R.string.remove, VideoPartsOnPartDelete3Remove(parts,position))
    alert.negativeButton(android.R.string.cancel, VideoPartsOnPartDelete3Cancel)
  }
}
