/*
 * Removes sixteen pull-out screens from the editor activity, one remove call per screen type, and
 * then resets the current main screen.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.Screen

object FlushPullOutPickerAction : (EditorActivity) -> Unit {
  override fun invoke(activity: EditorActivity) {
    with(activity) {
      remove(Screen.PULL_OUT_HISTORY)
      remove(Screen.PULL_OUT_ELEMENT_PICKER)
      remove(Screen.PULL_OUT_PHOTO_PICKER)
      remove(Screen.PULL_OUT_TEXT_PICKER)
      remove(Screen.PULL_OUT_VIDEO_PICKER)
      remove(Screen.PULL_OUT_COLOR_PICKER)
      remove(Screen.PULL_OUT_FONT_PICKER)
      remove(Screen.PULL_OUT_TEXT_EDITOR)
      remove(Screen.PULL_OUT_ANIMATIONS)
      remove(Screen.PULL_OUT_PAGE_ORDER)
      remove(Screen.PULL_OUT_PART_ORDER)
      remove(Screen.PULL_OUT_AUDIO_MANAGER)
      remove(Screen.PULL_OUT_PRINT_IMAGES)
      remove(Screen.PULL_OUT_PRINT_BLEED)
      remove(Screen.PULL_OUT_PRINT_PROOF)
      remove(Screen.PULL_OUT_MEDIA_LICENSE_PAYMENT)

      // The reset runs only after every remove call above, and a new pull-out screen type is
      // cleared here only if it gets its own remove line.
      resetCurrentMainScreen()
    }
  }
}
