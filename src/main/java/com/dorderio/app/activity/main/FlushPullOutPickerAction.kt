package com.dorderio.app.activity.main

import com.dorderio.app.Screen

/**
 * Removes every pull-out screen, then resets the current main screen.
 */
object FlushPullOutPickerAction : (EditorActivity) -> Unit {
  override fun invoke(activity: EditorActivity) {
    with(activity) {
      removeScreen(Screen.PULL_OUT_HISTORY)
      removeScreen(Screen.PULL_OUT_ELEMENT_PICKER)
      removeScreen(Screen.PULL_OUT_PHOTO_PICKER)
      removeScreen(Screen.PULL_OUT_TEXT_PICKER)
      removeScreen(Screen.PULL_OUT_VIDEO_PICKER)
      removeScreen(Screen.PULL_OUT_COLOR_PICKER)
      removeScreen(Screen.PULL_OUT_FONT_PICKER)
      removeScreen(Screen.PULL_OUT_TEXT_EDITOR)
      removeScreen(Screen.PULL_OUT_ANIMATIONS)
      removeScreen(Screen.PULL_OUT_PAGE_ORDER)
      removeScreen(Screen.PULL_OUT_PART_ORDER)
      removeScreen(Screen.PULL_OUT_AUDIO_MANAGER)
      removeScreen(Screen.PULL_OUT_PRINT_IMAGES)
      removeScreen(Screen.PULL_OUT_PRINT_BLEED)
      removeScreen(Screen.PULL_OUT_PRINT_PROOF)
      removeScreen(Screen.PULL_OUT_MEDIA_LICENSE_PAYMENT)

      // Runs after all removals so the reset does not land on a pull-out that is about to go.
      resetCurrentMainScreen()
    }
  }
}
