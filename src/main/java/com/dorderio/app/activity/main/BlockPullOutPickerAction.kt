/*
 * Sets up the coordinator behavior, but only while the pull-out state is unlocked.
 */
package com.dorderio.app.activity.main

class BlockPullOutPickerAction(
  private val activity: EditorActivity
) : () -> Unit {
  override fun invoke() {
    if (!activity.pullOutState.locked)
      activity.setupCoordinatorBehavior()
  }
}
