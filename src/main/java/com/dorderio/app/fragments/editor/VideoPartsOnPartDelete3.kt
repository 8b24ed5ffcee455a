package com.dorderio.app.fragments.editor

import ca.a_2
import com.stripe.android.R

internal class VideoPartsOnPartDelete3(private val parts: VideoParts, private val position: Int) : (a_2<*>) -> Unit {
  override fun invoke(alert: a_2<*>) {
    // Remove deletes the part at the captured list position; cancel does nothing.
    alert.i(R.string.remove, VideoPartsOnPartDelete3Remove(parts,position))
    alert.e(android.R.string.cancel, VideoPartsOnPartDelete3Cancel)
  }
}
