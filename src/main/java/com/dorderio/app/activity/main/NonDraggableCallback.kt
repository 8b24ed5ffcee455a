/*
 * App bar drag callback whose canDrag always returns false, so every drag attempt is refused.
 */
package com.dorderio.app.activity.main

import com.google.android.material.appbar.AppBarLayout

class NonDraggableCallback : AppBarLayout.Behavior.DragCallback() {
  override fun canDrag(appBarLayout: AppBarLayout): Boolean = false
}
