/*
 * Hosts three search pages in a pull-out search box: photos and illustrations both use the online
 * photo picker screen, and elements use the element picker. Because two pages share one screen,
 * both the hint text and the search type argument tell them apart by comparing the page position
 * with indexOfPage for that screen. While the fragment is visible on resume, it posts events that
 * show the add-image action and, when allowed, the floating button. On pause it hides the action
 * again.
 */
package app.fragments

import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import app.editor.PullOutSearchBoxFragment
import com.dorderio.app.model.Event
import app.search.FragmentUtils
import app.util.FragmentScreen
import com.dorderio.app.utilities.isBackgroundRemover
import com.dorderio.app.utilities.isFabEnabled
import com.dorderio.app.utilities.isFabSuppressed
import com.dorderio.app.utilities.test.TestKey
import com.dorderio.app.utilities.test.discoverImages
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import helpers.IntentFactory

class ImagePickerFragment : PullOutSearchBoxFragment() {
  override val screen = Screen.IMAGES

  override fun getHintResId(position: Int, screen: FragmentScreen): Int {
    return when {
      // Any photo-picker page other than the one at indexOfPage gets the illustrations hint, so
      // the illustrations page gets it.
      screen == Screen.ONLINE_PHOTO_PICKER && position != indexOfPage(Screen.ONLINE_PHOTO_PICKER) -> R.string.search_illustrations
      screen == Screen.ONLINE_PHOTO_PICKER -> R.string.search_photos
      else -> super.getHintResId(position, screen)
    }
  }

  override fun loadPages() {
    // Photos and illustrations share a screen, so only their positions tell them apart later.
    addPageWithIcon(Screen.ONLINE_PHOTO_PICKER, R.string.photos, testKey = discoverImages.button.photos.key)
    addPageWithIcon(Screen.ONLINE_PHOTO_PICKER, R.string.illustrations, testKey = discoverImages.button.illustrations.key)
    addPageWithIcon(Screen.ONLINE_ELEMENT_PICKER, R.string.elements, testKey = discoverImages.button.vectors.key)
  }

  override fun onEventMainThread(event: Event) {
    when (event.command) {
      "cmdFabPressed" -> startActivity(activity?.let {
        IntentFactory.create(it, PhotoPickerActivity::class.java, *arrayOf("argMediaPickingFlow" to MediaPickingFlow.ADD_IMAGE.name))
      })
      else -> super.onEventMainThread(event)
    }
  }

  override fun onResume() {
    super.onResume()

    // The title is set only when this fragment is visible and the back stack is not empty.
    if (FragmentUtils.isCurrentlyVisible(this) && parentFragmentManager.backStackEntryCount > 0)
      activity?.setTitle(R.string.images)

    if (FragmentUtils.isCurrentlyVisible(this)) {
      val key: TestKey = discoverImages.button.addImage
      // The add-image action is shown on every visible resume. The button is shown only when it is
      // enabled and not suppressed.
      Event("cmdToggleAddImageActionVisibility", key.key, booleanValue = true).post(0L)
      if (isFabEnabled() && !isFabSuppressed())
        Event("cmdShowFab", key.key).post(0L)
    }
  }

  override fun onPause() {
    // This is posted before super.onPause, and without the key that the show event carries.
    Event("cmdToggleAddImageActionVisibility", booleanValue = false).post(0L)
    super.onPause()
  }

  override fun addPageFragment(position: Int, screen: FragmentScreen, pageFragment: ScreenFragment) {
    super.addPageFragment(position, screen, pageFragment)

    // Background removal is checked first, so in that mode even the elements page gets
    // REMOVE_BACKGROUND.
    pageFragment.requireArguments().putString(
      "argMediaPickingFlow",
      when {
        isBackgroundRemover() -> MediaPickingFlow.REMOVE_BACKGROUND
        screen == Screen.ONLINE_ELEMENT_PICKER -> MediaPickingFlow.LIBRARY_ICON
        else -> MediaPickingFlow.LIBRARY_IMAGE
      }.name
    )
    // The elements screen is checked first. A photo-picker page not at indexOfPage then gets the
    // illustration path, and the remaining page gets the image path.
    pageFragment.requireArguments().putString("argSearchType",
      when {
        screen == Screen.ONLINE_ELEMENT_PICKER -> "business/marketplace/search/Vector"
        position != indexOfPage(Screen.ONLINE_PHOTO_PICKER) -> "business/marketplace/search/Illustration"
        else -> "business/marketplace/search/Image"
      }
    )
  }

}
