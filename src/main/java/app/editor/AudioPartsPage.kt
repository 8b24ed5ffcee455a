package app.editor

import com.dorderio.core.util.logError
import app.search.ensureArguments
import app.util.FragmentScreen
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.getPreferences
import com.dorderio.app.utilities.test.audioPicker
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.fromJsonSafely
import com.google.gson.reflect.TypeToken
import kotlin.math.max

/**
 * Pager for picking audio for a video project.
 *
 * @property argProjectId [String] (arg, optional)
 *      The id of the video project, passed on to the page of currently added audio.
 * @property argDisableOnlineOptions [Boolean] (arg, optional, default = false)
 *      Passed on to every page.
 */
class AudioPartsPage : BasePickerFragment() {
    /**
     * Subclass so Gson can read the VideoProject type when parsing stored JSON.
     */
    private class ProjectTypeToken : TypeToken<VideoProject>()

    override val screen = Screen.PULL_OUT_AUDIO_MANAGER

    override var mediaPickingFlow = MediaPickingFlow.EDITOR_AUDIO

    override fun loadPages() {
        addPageWithIcon(Screen.AUDIO_PARTS, R.string.currently_added, testKey = audioPicker.button.currentlyAdded.key)
        addPageWithIcon(Screen.DEVICE_AUDIO_PICKER, R.string.gallery, testKey = audioPicker.button.gallery.key)
        addPageWithIcon(Screen.MEDIA_SOURCE_PICKER, R.string.more, testKey = audioPicker.button.more.key)
    }

    override fun addPageFragment(index: Int, fragmentScreen: FragmentScreen, pageFragment: ScreenFragment) {
        super.addPageFragment(index, fragmentScreen, pageFragment)

        if (fragmentScreen == Screen.AUDIO_PARTS)
            // Only the currently added page needs the project id; every page gets the
            // online-options flag.
            pageFragment.ensureArguments().putString("argProjectId", arguments?.getString("argProjectId"))
        pageFragment.ensureArguments().putBoolean(
            "argDisableOnlineOptions",
            arguments?.getBoolean("argDisableOnlineOptions") == true
        )
    }

    override val isTabModeScrollable get() = isTablet && hasRoomForPages()
    override val offscreenPageLimit get() = 10
    /**
     * Holds the last page asked for through scrollToPage, and starts from the inherited default.
     */
    private var defaultCount = super.defaultPage
    override val defaultPage: Int get() {
        val preferences = getPreferences()
        // With no project id the key ends in "null", so that lookup finds no stored project.
        val key = "prefsKeyVideoProjectForId_${arguments?.getString("argProjectId")}"
        // A missing, "{}" or unreadable entry all yield null, and null counts as having
        // placeholders.
        val project = try {
            preferences.getString(key, null)
                ?.takeIf { it != "{}" }
                ?.fromJsonSafely<VideoProject>(ProjectTypeToken(), "")
        } catch (t: Throwable) {
            // Parse errors are logged and swallowed so picking the default page never throws.
            logError(t, 6)
            null
        }

        // A stored project without placeholder parts starts at least on the second page
        val noPlaceholders = project?.parts?.count { it.isPlaceholder } == 0

        // Example: defaultCount 0 and a stored project with no placeholder parts returns page 1.
        return if (noPlaceholders) max(defaultCount, 1) else defaultCount
    }

    override fun scrollToPage(page: Int) {
        // Only records the page for the next getDefaultPage call; nothing scrolls here.
        defaultCount = page
    }
}
