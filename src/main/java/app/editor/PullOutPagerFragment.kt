/*
 * Pager screen that remembers the last selected tab for each screen in preferences and logs tab
 * switches. It also hands its scroll lock flag and restrictions to every page fragment. The flag
 * and restrictions are read from arguments in onCreate. An override from a toggle event is stored
 * and re-posted each time a page is added.
 */
package app.editor

import android.os.Bundle
import app.billing2.AnalyticsLogger
import com.dorderio.app.model.Event
import app.search.ensureArguments
import app.util.FragmentScreen
import app.util.Prefs
import com.dorderio.app.utilities.httpClient
import com.dorderio.app.utilities.prefs
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.withArgs
import com.dorderio.core.util.toLowerUs
import org.json.JSONObject

abstract class PullOutPagerFragment : PagerScreenFragment() {

    private var scrollLockOverride: Boolean? = null

    init {
        httpClient
    }

    var restrictions = JSONObject()

    var scrollLockEnabled = false
    /**
     * Uses the saved tab for this screen, falling back to defaultTabIndex.
     */
    override val defaultPage: Int
        get() = prefs.getInt("prefsKeyLastTabFor_$screen", defaultTabIndex)

    /**
     * Starts at pageLimit and is replaced by scrollToPage, which records the index rather than
     * scrolling.
     */
    private var defaultTabIndex = pageLimit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        scrollLockEnabled = arguments?.getBoolean("cmdToggleNestedScrollingLock", true) ?: true

        arguments?.apply {
            if (containsKey("argRestrictions")) restrictions = JSONObject(ensureArguments().getString("argRestrictions")!!)
        }
    }

    open fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdToggleNestedScrollingLock" -> scrollLockOverride = event.enabled!!
        }
    }

    override fun onPageSelected(index: Int) {
        // A switch is logged only when the index differs from currentPage, checked before super
        // runs. For a screen name "Pull Out Video Picker", the message reads "Switched Video
        // Picker tab".
        if (index != currentPage) {
            val message = "Switched ${screenName!!.removePrefix("Pull Out ")} tab"
            AnalyticsLogger.logEvent(
                message, mapOf("tab" to (pages[index] as FragmentScreen).name.toLowerUs())
            )
        }
        super.onPageSelected(index)
        // Persists the selection so defaultPage reopens on it next time.
        Prefs.putInt(prefs, "prefsKeyLastTabFor_$screen", index)
    }

    override fun addPageFragment(index: Int, pageId: FragmentScreen, fragment: ScreenFragment) {
        // Every page receives the lock flag and restrictions under the same keys this class reads
        // in onCreate.
        fragment.withArgs(
            "cmdToggleNestedScrollingLock" to scrollLockEnabled,
            "argRestrictions" to restrictions.toString()
        )

        scrollLockOverride?.let {
            Event("cmdToggleNestedScrollingLock", enabled = it).post(200)
        }
    }

    override fun scrollToPage(index: Int) {
        defaultTabIndex = index
    }

}
