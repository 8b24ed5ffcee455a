/*
 * Handles the result of picking media for a video part. It closes the progress dialog and then
 * reports a failure or cancellation, or places the part by replacing the current item or inserting
 * it.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoPart
import com.dorderio.app.utilities.showError
import com.dorderio.certificates.R
import com.dorderio.core.util.showFragmentToastRes
import kotlin.jvm.internal.Ref
import java.io.IOException

internal class VideoPartsOnMediaSelectedCallback(
  private val heavyProcessing: Ref.BooleanRef,
  private val parts: VideoParts,
  private val replace: Boolean,
  private val currentItem: VideoPart?
) : ((VideoPart?, Throwable?) -> Unit) {
  override operator fun invoke(part: VideoPart?, error: Throwable?) {
    // When the heavy-processing handler installed a CancelOnDismissListener, it is cleared first
    // so this dismissal does not cancel the work.
    if (heavyProcessing.element)
      parts.progressDialog?.setOnDismissListener(null)

    parts.dismissProgressDialog()

    if (part == null) {
      if (error is IOException)
        showFragmentToastRes(parts, R.string.the_selected_file_seems_to_be_missing)
      else if (error != null)
        showError(parts.activity)
      else
        showFragmentToastRes(parts, R.string.request_cancelled)
    } else if (replace) {
      if (parts.replaceItem(part, VideoPartsOnMediaSelectedCallbackItem(currentItem))) {
        parts.showElementActions(showNow = true)
        if (parts.isHorizontalList) {
          parts.refreshList()
        }
      }
    } else {
      // The list position is the part's project index minus indexOffset: index 5 with offset 2
      // goes to position 3.
      parts.add(parts.project.parts.indexOf(part) - parts.indexOffset, part)
      if (parts.isHorizontalList) {
        parts.updateShowcaseOrder()
        parts.refreshList()
      }
    }
  }
}
