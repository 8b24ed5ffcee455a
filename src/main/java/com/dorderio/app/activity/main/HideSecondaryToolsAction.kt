/*
 * Detaches the given view from its parent, if it has one, then clears the activity's tool list.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.view.ViewGroup

class HideSecondaryToolsAction(
  private val view: View,
  private val activity: EditorActivity
) : () -> Unit {
  override fun invoke() {
    (view.parent as? ViewGroup)?.removeView(view)
    activity.toolList.clear()
  }
}
