/*
 * Shows a screen fragment in the editor's pull-out picker, either docked at an optional height or
 * fullscreen. It writes flags into the fragment's argument bundle, may toggle the tool menu, adds
 * the fragment, and then recolors the element, image, text, video and page shortcuts. It then
 * opens the picker, sets toolbar visibility, and shows either a header title or the expand
 * chevron. The arguments are written before the fragment is added.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.RelativeLayout
import com.dorderio.app.Screen
import com.dorderio.app.utilities.isCreditsEnabled
import com.dorderio.app.utilities.isSubscriber
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.view.ImageView
import com.dorderio.core.view.TextView
import app.util.ThemeUtils
import app.search.FragmentUtils
import ui.setImageTint

class LoadAndShowInPulloutPickerAction(
  private val fragment: ScreenFragment,
  private val desiredHeight: Int?,
  private val fullscreen: Boolean
) : (EditorActivity) -> Unit {
  override fun invoke(activity: EditorActivity) {
    // A fullscreen picker clears the selected action, and a docked picker keeps it.
    if (fullscreen)
      activity.selectedAction = null

    // The editor action panel is hidden in every case, whatever the screen or mode.
    activity.findViewById<RelativeLayout>(R.id.rlEditorAction).visibility = View.GONE

    // The flag is true only for a docked picker with no requested height: fullscreen false with
    // desiredHeight null gives true, and desiredHeight 400 or fullscreen true gives false.
    FragmentUtils.getArgs(fragment).putBoolean("cmdToggleNestedScrollingLock", !fullscreen && desiredHeight == null)

    // Only the element, photo and text pickers receive the two extra arguments below.
    if (fragment.screen == Screen.PULL_OUT_ELEMENT_PICKER
      || fragment.screen == Screen.PULL_OUT_PHOTO_PICKER
      || fragment.screen == Screen.PULL_OUT_TEXT_PICKER
    ) {
      // These pass the activity's picker lock state and fullscreen state into the picker's
      // arguments.
      FragmentUtils.getArgs(fragment).putBoolean("argAddOwnElements", activity.isPickerLocked)
      FragmentUtils.getArgs(fragment).putBoolean("argDelegateShapeRequests", activity.isFullscreen())
    }

    with(activity.pullOutState) {
      // When a pull-out is already shown and pulled out, toggleToolMenu(true, false) runs first,
      // unless the screen being opened is the animations screen.
      if (shown && isPulledOut() && fragment.screen != Screen.PULL_OUT_ANIMATIONS)
        activity.toggleToolMenu(true, false)
    }

    // The fragment is added only after all of the argument writes above.
    activity.addPullOutFragment(32, fragment)

    // Page order, part order and audio manager all share the Pages shortcut highlight.
    val editBoardScreen = fragment.screen == Screen.PULL_OUT_PAGE_ORDER
                  || fragment.screen == Screen.PULL_OUT_PART_ORDER
                  || fragment.screen == Screen.PULL_OUT_AUDIO_MANAGER

    // Each shortcut has two image views and two text views with L and P suffixes. All four get the
    // accent color only when fullscreen and this screen matches the shortcut; otherwise they get
    // the normal colors, so a docked picker highlights none.
    activity.findViewById<ImageView>(R.id.ivElementsL).setImageTint(if (fullscreen && fragment.screen == Screen.PULL_OUT_ELEMENT_PICKER) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getColorOnPrimary(activity))
    activity.findViewById<ImageView>(R.id.ivElementsP).setImageTint(if (fullscreen && fragment.screen == Screen.PULL_OUT_ELEMENT_PICKER) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getColorOnPrimary(activity))
    activity.findViewById<TextView>(R.id.tvElementsL).setTextColor(if (fullscreen && fragment.screen == Screen.PULL_OUT_ELEMENT_PICKER) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getSecondaryIconColor(activity))
    activity.findViewById<TextView>(R.id.tvElementsP).setTextColor(if (fullscreen && fragment.screen == Screen.PULL_OUT_ELEMENT_PICKER) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getSecondaryIconColor(activity))

    // The image shortcuts light up only for a fullscreen photo picker.
    activity.findViewById<ImageView>(R.id.ivImagesL).setImageTint(if (fullscreen && fragment.screen == Screen.PULL_OUT_PHOTO_PICKER) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getColorOnPrimary(activity))
    activity.findViewById<ImageView>(R.id.ivImagesP).setImageTint(if (fullscreen && fragment.screen == Screen.PULL_OUT_PHOTO_PICKER) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getColorOnPrimary(activity))
    activity.findViewById<TextView>(R.id.tvImagesL).setTextColor(if (fullscreen && fragment.screen == Screen.PULL_OUT_PHOTO_PICKER) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getSecondaryIconColor(activity))
    activity.findViewById<TextView>(R.id.tvImagesP).setTextColor(if (fullscreen && fragment.screen == Screen.PULL_OUT_PHOTO_PICKER) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getSecondaryIconColor(activity))

    // The text shortcuts light up only for a fullscreen text picker.
    activity.findViewById<ImageView>(R.id.ivTextsL).setImageTint(if (fullscreen && fragment.screen == Screen.PULL_OUT_TEXT_PICKER) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getColorOnPrimary(activity))
    activity.findViewById<ImageView>(R.id.ivTextsP).setImageTint(if (fullscreen && fragment.screen == Screen.PULL_OUT_TEXT_PICKER) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getColorOnPrimary(activity))
    activity.findViewById<TextView>(R.id.tvTextsL).setTextColor(if (fullscreen && fragment.screen == Screen.PULL_OUT_TEXT_PICKER) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getSecondaryIconColor(activity))
    activity.findViewById<TextView>(R.id.tvTextsP).setTextColor(if (fullscreen && fragment.screen == Screen.PULL_OUT_TEXT_PICKER) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getSecondaryIconColor(activity))

    // The video shortcuts light up only for a fullscreen video picker.
    activity.findViewById<ImageView>(R.id.ivVideosL).setImageTint(if (fullscreen && fragment.screen == Screen.PULL_OUT_VIDEO_PICKER) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getColorOnPrimary(activity))
    activity.findViewById<ImageView>(R.id.ivVideosP).setImageTint(if (fullscreen && fragment.screen == Screen.PULL_OUT_VIDEO_PICKER) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getColorOnPrimary(activity))
    activity.findViewById<TextView>(R.id.tvVideosL).setTextColor(if (fullscreen && fragment.screen == Screen.PULL_OUT_VIDEO_PICKER) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getSecondaryIconColor(activity))
    activity.findViewById<TextView>(R.id.tvVideosP).setTextColor(if (fullscreen && fragment.screen == Screen.PULL_OUT_VIDEO_PICKER) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getSecondaryIconColor(activity))

    // Any of the three editBoardScreen screens, opened fullscreen, highlights the Pages shortcut.
    activity.findViewById<ImageView>(R.id.ivPagesL).setImageTint(if (fullscreen && editBoardScreen) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getColorOnPrimary(activity))
    activity.findViewById<ImageView>(R.id.ivPagesP).setImageTint(if (fullscreen && editBoardScreen) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getColorOnPrimary(activity))
    activity.findViewById<TextView>(R.id.tvPagesL).setTextColor(if (fullscreen && editBoardScreen) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getSecondaryIconColor(activity))
    activity.findViewById<TextView>(R.id.tvPagesP).setTextColor(if (fullscreen && editBoardScreen) ThemeUtils.getDefaultAccentColor(activity) else ThemeUtils.getSecondaryIconColor(activity))

    // Opens the picker with the requested height, which may be null, and with the fullscreen flag.
    activity.togglePullOutPicker(true, desiredHeight, false, fullscreen)
    // Toolbars are hidden when fullscreen or when a tools fragment exists, and are shown
    // otherwise.
    activity.setEditorToolbarsHidden(fullscreen || activity.toolsFragment != null)

    // Fullscreen screens get a fixed string by screen type, and unlisted ones get null. The
    // animations screen gets a built label only when docked, so fullscreen animations has no
    // title, and a docked photo picker has none either.
    val fragmentTitle = if (fullscreen) {
      when (fragment.screen) {
        Screen.PULL_OUT_ELEMENT_PICKER -> ThemeUtils.getString(R.string.add_elements)
        Screen.PULL_OUT_PHOTO_PICKER -> ThemeUtils.getString(R.string.add_images)
        Screen.PULL_OUT_TEXT_PICKER -> ThemeUtils.getString(R.string.add_text)
        Screen.PULL_OUT_VIDEO_PICKER -> ThemeUtils.getString(R.string.add_videos)
        Screen.PULL_OUT_PAGE_ORDER -> ThemeUtils.getString(R.string.manage_pages)
        Screen.PULL_OUT_PART_ORDER -> ThemeUtils.getString(R.string.manage_segments)
        Screen.PULL_OUT_AUDIO_MANAGER -> ThemeUtils.getString(R.string.manage_audio)
        // Being a subscriber or having credits enabled selects the confirm-and-pay text; otherwise
        // the premium image text is used.
        Screen.PULL_OUT_MEDIA_LICENSE_PAYMENT -> ThemeUtils.getString(
          if (isSubscriber() || isCreditsEnabled())
            R.string.confirm_and_pay
          else
            R.string.shutterstock_premium_image
        )
        else -> null
      }
    } else if (fragment.screen == Screen.PULL_OUT_ANIMATIONS) {
      activity.buildAnimationsLabel()
    } else
      null
    // A null title clears any earlier header text.
    activity.findViewById<TextView>(R.id.tvPickerTitle).text = fragmentTitle

    // The header shows exactly one of title and chevron: a non-null title hides the chevron, and a
    // null title shows it.
    if (fragmentTitle != null) {
      activity.findViewById<ImageView>(R.id.ivExpandChevron).visibility = View.GONE
      activity.findViewById<TextView>(R.id.tvPickerTitle).visibility = View.VISIBLE
    } else {
      activity.findViewById<ImageView>(R.id.ivExpandChevron).visibility = View.VISIBLE
      activity.findViewById<TextView>(R.id.tvPickerTitle).visibility = View.GONE
    }

    // The editor bars are flagged visible only for the media license payment and animations
    // screens; every other screen passes false.
    activity.updateEditorBarsVisibility(
      isEditorVisible = fragment.screen == Screen.PULL_OUT_MEDIA_LICENSE_PAYMENT
            || fragment.screen == Screen.PULL_OUT_ANIMATIONS
    )
  }
}
