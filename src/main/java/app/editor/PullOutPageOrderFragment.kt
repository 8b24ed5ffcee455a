/*
 * Adapts the editor's page-order screen for a pull-out panel. It hides the options strip, pins the
 * page list to the bottom, and switches the root between side-by-side and stacked layouts as the
 * device orientation changes. Page commands arrive as element-action events and go to the
 * inherited page handlers. Delete, copy and animation requests are posted as events instead of
 * being handled here. Whenever the inherited button state is refreshed, the visible buttons are
 * copied into an action list and posted. Views are looked up through a per-fragment cache that is
 * emptied when the view is destroyed.
 */
package app.editor

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.dorderio.app.Screen
import com.dorderio.app.fragments.editor.PageOrder
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.certificates.R
import com.dorderio.core.view.ImageView
import app.model.DesignPage
import app.model.ElementActionItem
import app.resources.ViewIds
import app.search.FragmentUtils
import java.util.ArrayList

class PullOutPageOrderFragment : PageOrder() {
    /**
     * Switches between landscape (true) and portrait (false) arrangements. It shows or hides the
     * shadow strip, swaps which dimension of the two panes is 0 and which is MATCH_PARENT,
     * repositions the list, sets the root orientation and requests a new layout pass.
     */
    fun setHorizontalLayout(horizontal: Boolean) {
        findViewCached(ViewIds.vShadow)!!.visibility = if (horizontal) View.VISIBLE else View.GONE

        // Both panes are children of a LinearLayout, so their params are LinearLayout params. The
        // list sits inside a RelativeLayout, so its params are RelativeLayout params. A view with
        // a different parent would throw a ClassCastException here.
        val lpCurrentPage = (findViewCached(ViewIds.rlCurrentPage) as RelativeLayout).layoutParams as LinearLayout.LayoutParams
        val lpPages = (findViewCached(ViewIds.rlPages) as RelativeLayout).layoutParams as LinearLayout.LayoutParams
        val lpRecycler = recyclerView.layoutParams as RelativeLayout.LayoutParams

        if (horizontal) {
            // In horizontal mode the width, which runs along the root's orientation, becomes 0 and
            // the height fills the parent.
            lpCurrentPage.width = 0
            lpCurrentPage.height = LinearLayout.LayoutParams.MATCH_PARENT

            lpPages.width = 0
            lpPages.height = LinearLayout.LayoutParams.MATCH_PARENT

            // The list is anchored below the shadow strip, which is visible only in this mode. The
            // old top rule is removed first so the two rules do not both apply.
            lpRecycler.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
            lpRecycler.addRule(RelativeLayout.BELOW, R.id.vShadow)
        } else {
            lpCurrentPage.width = LinearLayout.LayoutParams.MATCH_PARENT
            lpCurrentPage.height = 0

            lpPages.width = LinearLayout.LayoutParams.MATCH_PARENT
            lpPages.height = 0

            // In vertical mode the shadow is GONE, so the list is aligned to the parent's top
            // instead of to the shadow.
            lpRecycler.removeRule(RelativeLayout.BELOW)
            lpRecycler.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        }

        (findViewCached(ViewIds.llRoot) as LinearLayout).orientation =
            if (horizontal) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL

        (findViewCached(ViewIds.rlPages) as RelativeLayout).requestLayout()
    }

    /**
     * Both screen identifiers return the same pull-out value.
     */
    override val screen: Screen
        get() = Screen.PULL_OUT_PAGE_ORDER

    override val pageOrderScreen: Screen
        get() = Screen.PULL_OUT_PAGE_ORDER

    /**
     * A fixed false; this property does not override anything.
     */
    val hasOptions: Boolean
        get() = false

    /**
     * The options scroll view is hidden before the base setup runs. The cast to a non-null View
     * throws if the fragment has no view or lacks that id.
     */
    override fun loadData2(args: Bundle?) {
        (view?.findViewById<View>(R.id.svOptions) as View).visibility = View.GONE

        // The rule changes below come after the base setup. They replace any ABOVE anchoring of
        // the list and of the unlocked icon with bottom alignment.
        super.loadData2(args)

        (recyclerView.layoutParams as RelativeLayout.LayoutParams).run {
            removeRule(RelativeLayout.ABOVE)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }

        ((findViewCached(ViewIds.ivPageOrderUnlocked) as ImageView).layoutParams as RelativeLayout.LayoutParams).run {
            removeRule(RelativeLayout.ABOVE)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }

        // The initial arrangement follows isLandscape. Later rotations go through
        // onConfigurationChanged.
        setHorizontalLayout(isLandscape)
    }

    /**
     * The layout is switched before the base handler runs, using the new configuration instead of
     * the old one.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        setHorizontalLayout(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)

        super.onConfigurationChanged(newConfig)
    }

    override fun deleteDesign(design: DesignPage) {
        // The design is removed by posting a script command for the editor to run. The design id
        // is placed directly in the script text, and the silent and quiet flags are set.
        Event("cmdEditorRunJs", "AppBridge.project.call('design', 'remove', {'design_id': ${design.designId}, 'silent': true, 'quiet': true} );").post(0L)
    }

    override fun duplicateDesign(design: DesignPage) {
        // Duplicates the design through the same script-event route as deleteDesign, using the
        // copy call.
        Event("cmdEditorRunJs", "AppBridge.project.call('design', 'copy', {'design_id': ${design.designId}} );").post(0L)
    }

    /**
     * Only "cmdElementActionSelected" is handled here, and only while this fragment is active.
     * Other commands, inactive states and action types not listed all go to the base handler.
     */
    override fun onEventMainThread(e: Event) {
        when (e.command) {
            "cmdElementActionSelected" -> when {
                // The payload must be an ElementActionType; any other payload type throws a
                // ClassCastException.
                FragmentUtils.isActive(this) -> when (e.payload as ElementActionType) {
                    // A new page is inserted right after the current one. For example, with
                    // currentPage 2 the call is onPageAdd(3).
                    ElementActionType.PageAdd -> onPageAdd(currentPage + 1)
                    ElementActionType.PageDelete -> onPageDelete()
                    ElementActionType.PageDuplicate -> onPageDuplicate()
                    ElementActionType.PageResize -> onPageResize()
                    ElementActionType.PageChangeTemplate -> onPageChangeTemplate()
                    ElementActionType.PageAnimation -> onPageAnimation()
                    else -> super.onEventMainThread(e)
                }
                else -> super.onEventMainThread(e)
            }
            else -> super.onEventMainThread(e)
        }
    }

    /**
     * Opening the animation editor is delegated by posting an event instead of opening it here.
     * For example, page 0 is sent as 1.
     */
    override fun openEditorAnimation(page: Int) {
        Event("cmdShowAnimation", page + 1).post(0L) // sends a 1-based page number
    }

    /**
     * Copies the base fragment's buttons into an action menu. Each button that is VISIBLE after
     * super.updateButtons adds one action, in a fixed order: add, delete, duplicate, resize,
     * change template, animation.
     */
    override fun updateButtons(enableRemove: Boolean, enableRotate: Boolean) {
        super.updateButtons(enableRemove, enableRotate)

        // All actions share one "page" element, so they act on the page as a whole.
        val element = EditorElement("page", ElementType.page)
        val actions = ArrayList<ElementActionItem>()

        if ((findViewCached(ViewIds.bAdd) as LinearLayout).visibility == View.VISIBLE)
            actions.add(ElementActionItem(activity, ElementActionType.PageAdd, element, 0))
        if ((findViewCached(ViewIds.bDelete) as LinearLayout).visibility == View.VISIBLE)
            actions.add(ElementActionItem(activity, ElementActionType.PageDelete, element, 0))
        if ((findViewCached(ViewIds.bDuplicate) as LinearLayout).visibility == View.VISIBLE)
            actions.add(ElementActionItem(activity, ElementActionType.PageDuplicate, element, 0))
        if ((findViewCached(ViewIds.bResize) as LinearLayout).visibility == View.VISIBLE)
            actions.add(ElementActionItem(activity, ElementActionType.PageResize, element, 0))
        if ((findViewCached(ViewIds.bChangeTemplate) as LinearLayout).visibility == View.VISIBLE)
            actions.add(ElementActionItem(activity, ElementActionType.PageChangeTemplate, element, 0))
        if ((findViewCached(ViewIds.bAnimation) as LinearLayout).visibility == View.VISIBLE)
            actions.add(ElementActionItem(activity, ElementActionType.PageAnimation, element, 0))

        // The menu event is posted only when rotation is disabled and the fragment is both active
        // and resumed. In every other case the list is built and then discarded.
        if (!enableRotate && FragmentUtils.isActive(this) && isResumed)
            Event("cmdShowElementActions", null, 0, null, actions, null, null, null, null, enableRemove, null).post(0L)
    }

    /**
     * Maps a view id to its found view for the current view hierarchy.
     */
    private var viewCache = mutableMapOf<Int, View>()

    /**
     * If the fragment has no view, or the id is not found, the non-local return gives null and
     * nothing is cached. That id will be searched again on the next call.
     */
    override fun findViewCached(id: Int): View? =
        viewCache.getOrPut(id) { view?.findViewById(id) ?: return null }

    /**
     * The cache is cleared once the view hierarchy is gone, so later lookups do not return views
     * from the destroyed layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun clearCache() {
        viewCache.clear()
    }
}
