/*
 * Adapts the video part-order grid for a pull-out panel. The column count comes from screen width
 * and orientation, and ADD placeholder items are added after the real parts before they go to the
 * base list. The onboarding showcase depends on a saved preference status and on the number of
 * non-transition parts.
 */
package app.editor

import android.os.Bundle
import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.fragments.editor.VideoParts
import com.dorderio.app.model.VideoPart
import com.dorderio.certificates.R
import app.search.TapTargetHelper

class PullOutVideoPartsFragment : VideoParts() {
    override val itemOffset get() = 1

    override val spanCount: Int
        get() {
            // There is one column per 100 px of width, and the count is halved in landscape. For
            // example, 1080 px in portrait gives 10.8, which becomes 10, and 2400 px in landscape
            // gives 12.
            val d = screenSizeWithBars.x / 100f / (if (isLandscape) 2 else 1)
            return if (d > 0) d.toInt() else 2
        }

    override val screen get() = Screen.PULL_OUT_PART_ORDER

    override fun addItems(part: Collection<VideoPart>?) {
        val actualParts = if (part != null) {
            // one extra ADD item for each type up to and including the last FADE type
            val typeForLastLoopedPart = VideoPart.Type.values().dropLastWhile { it != VideoPart.Type.FADE }

            val parts = Array(typeForLastLoopedPart.size) { VideoPart(VideoPart.Type.ADD) }

            part + parts
        } else
            part

        super.addItems(actualParts)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // For example, three parts of which one is a transition leave two non-transition parts,
        // which is enough for the showcase if the preference status is also true.
        showShowcase = TapTargetHelper.wasShownStatus(R.string.prefsShowcaseVideoOrder)
                && project.parts.count { !it.isTransition } > 1
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    private var viewCache = mutableMapOf<Int, View>()

    /**
     * Only views that are found get cached. A missing view returns null without caching.
     */
    override fun findViewCached(id: Int): View? =
        viewCache.getOrPut(id) { view?.findViewById(id) ?: return null }

    override fun clearCache() {
        viewCache.clear()
    }
}
