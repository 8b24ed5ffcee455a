package com.dorderio.app.activity.main

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.test.editor
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.alertCompatResource
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.view.ImageView
import app.search.FragmentUtils
import helpers.FragmentArgs
import helpers.ViewUtils
import org.json.JSONObject
import app.resources.ViewIds
import app.util.ThemeUtils

abstract class EditorActivity : RecyclerActivity() {

    @JvmField
    var editorOverlay: View? = null

    @JvmField
    var toolMenuDuration = 0

    @JvmField
    var editingElementId: String? = null

    @JvmField
    var pickingYouTube = false

    lateinit var restrictions: JSONObject

    @JvmField
    val pullOutState = PullOutState()

    fun layoutElementActionsBar() {
        // Only an overlay laid out inside a RelativeLayout can be repositioned. With no overlay or
        // other params this does nothing.
        val params = editorOverlay?.layoutParams as? RelativeLayout.LayoutParams ?: return
        if (isLandscape()) {
            // Rule 12 is ALIGN_PARENT_BOTTOM and rule 2 is ABOVE. In landscape the overlay sits on
            // the parent's bottom edge instead of above the bottom bar, so the stale ABOVE rule
            // has to be dropped.
            params.addRule(12)
            params.removeRule(2)
            // Rule 16 is START_OF. addRule replaces any earlier anchor for the same verb, so
            // switching orientation never leaves two START_OF anchors.
            params.addRule(16, R.id.rlElementActionsBar)
        } else {
            // In portrait the overlay stacks above the bottom bar and starts before the right bar.
            params.removeRule(12)
            params.addRule(2, R.id.llEditorBottomBar)
            params.addRule(16, R.id.llEditorRightBar)
        }
    }

    fun openElementPicker(element: EditorElement?, silentUpdate: Boolean) {
        // Set before the pull-out is built so that a null element also clears the previous id.
        editingElementId = element?.id
        val fragment = Screen.PULL_OUT_ELEMENT_PICKER.create()
        if (element != null) {
            // The type travels as its enum ordinal, so reordering the element types changes what
            // the picker receives.
            FragmentUtils.getOrCreateArguments(fragment).putInt("argElementType", element.type.ordinal)
        }
        // An already shown picker only gets its arguments refreshed
        if (silentUpdate) {
            // A silent update sends the refreshed arguments, including the current restrictions,
            // through an event instead of showing a new pull-out. Reading restrictions here throws
            // if it was never initialised.
            FragmentUtils.getOrCreateArguments(fragment).putString("argRestrictions", restrictions.toString())
            Event("cmdSilentUpdate", fragment.arguments).send(0L)
        } else {
            // The second argument is true only when no element is being edited.
            showPullOut(fragment, element == null)
        }
    }

    /**
     * Swaps every control between its portrait ("P") and landscape ("L") twin. The unused twin
     * loses its content description, so accessibility services do not announce a hidden duplicate.
     * The editor test handles are pointed at the visible twin.
     */
    fun setupEditorLayout() {
        val rlElementActionsBar = ViewIds.rlElementActionsBar
        val barParams = (findCachedView(rlElementActionsBar) as RelativeLayout).layoutParams as RelativeLayout.LayoutParams
        val recyclerParams = recyclerView.layoutParams as RelativeLayout.LayoutParams
        val vActionsFadeLeft = ViewIds.vActionsFadeLeft
        val fadeLeftParams = findCachedView(vActionsFadeLeft)!!.layoutParams as RelativeLayout.LayoutParams
        val vActionsFadeRight = ViewIds.vActionsFadeRight
        val fadeRightParams = findCachedView(vActionsFadeRight)!!.layoutParams as RelativeLayout.LayoutParams
        val ivScrollHintLeft = ViewIds.ivScrollHintLeft
        val hintLeftParams = (findCachedView(ivScrollHintLeft) as ImageView).layoutParams as RelativeLayout.LayoutParams
        val ivScrollHintRight = ViewIds.ivScrollHintRight
        val hintRightParams = (findCachedView(ivScrollHintRight) as ImageView).layoutParams as RelativeLayout.LayoutParams

        // These handles are the same in both orientations and are set before the branch.
        editor.toolMenu.addNew.set(findCachedView(ViewIds.bAdd) as FrameLayout)
        editor.toolMenu.scrollStart.set(findCachedView(ivScrollHintLeft) as ImageView)
        editor.toolMenu.scrollEnd.set(findCachedView(ivScrollHintRight) as ImageView)
        editor.button.closePicker.set(findCachedView(ViewIds.bClose) as ImageView)
        editor.button.expandCollapse.set(findCachedView(ViewIds.ivExpandChevron) as ImageView)

        // Portrait puts the element actions bar under the toolbar as a horizontal strip. Landscape
        // turns it into a vertical column.
        if (!isLandscape()) {
            (findCachedView(ViewIds.bElementsL) as RelativeLayout).contentDescription = null
            editor.tabBar.elements.set(findCachedView(ViewIds.bElementsP) as FrameLayout)
            (findCachedView(ViewIds.bImagesL) as RelativeLayout).contentDescription = null
            editor.tabBar.images.set(findCachedView(ViewIds.bImagesP) as FrameLayout)
            (findCachedView(ViewIds.bTextsL) as RelativeLayout).contentDescription = null
            editor.tabBar.text.set(findCachedView(ViewIds.bTextsP) as FrameLayout)
            (findCachedView(ViewIds.bVideosL) as RelativeLayout).contentDescription = null
            editor.tabBar.videos.set(findCachedView(ViewIds.bVideosP) as FrameLayout)
            (findCachedView(ViewIds.bPagesL) as RelativeLayout).contentDescription = null
            editor.tabBar.pages.set(findCachedView(ViewIds.bPagesP) as FrameLayout)
            (findCachedView(ViewIds.bAnimationL) as ImageView).contentDescription = null
            editor.tabBar.animations.set(findCachedView(ViewIds.bAnimationP) as ImageView)
            (findCachedView(ViewIds.bLayersL) as ImageView).contentDescription = null
            editor.tabBar.layers.set(findCachedView(ViewIds.bLayersP) as ImageView)
            (findCachedView(ViewIds.bShareL) as ImageView).contentDescription = null
            editor.button.export.set(findCachedView(ViewIds.bShareP) as ImageView)
            (findCachedView(ViewIds.bDownloadL) as ImageView).contentDescription = null
            editor.button.download.set(findCachedView(ViewIds.bDownloadP) as ImageView)
            (findCachedView(ViewIds.bMoreL) as ImageView).contentDescription = null
            editor.button.options.set(findCachedView(ViewIds.bMoreP) as ImageView)
            (findCachedView(ViewIds.bUndoL) as ImageView).contentDescription = null
            editor.button.undo.set(findCachedView(ViewIds.bUndoP) as ImageView)
            (findCachedView(ViewIds.bRedoL) as ImageView).contentDescription = null
            editor.button.redo.set(findCachedView(ViewIds.bRedoP) as ImageView)
            // Open tool menus are re-toggled so they match the new orientation's layout.
            if (hasToolbarMenu()) {
                toggleToolMenu(true, true)
            }

            // Visibility 0 is VISIBLE and 8 is GONE. The bottom bar is hidden while a tool menu is
            // open or while the licence-payment or animations pull-out is showing.
            val llEditorBottomBar = ViewIds.llEditorBottomBar
            (findCachedView(llEditorBottomBar) as LinearLayout).visibility =
                if (!hasToolbarMenu() && pullOutFragment?.screen != Screen.PULL_OUT_MEDIA_LICENSE_PAYMENT &&
                    pullOutFragment?.screen != Screen.PULL_OUT_ANIMATIONS
                ) 0 else 8
            (findCachedView(ViewIds.rlEditorTopBar) as RelativeLayout).visibility =
                if (!hasToolbarMenu() && (!pullOutState.shown || !pullOutState.fullscreen) && getToolsFragment() == null) 0 else 8
            (findCachedView(ViewIds.llEditorRightBar) as LinearLayout).visibility = 8
            (findCachedView(ViewIds.rlEditorLeftBar) as RelativeLayout).visibility = 8

            // -1 is MATCH_PARENT, so the bar spans the full width at a fixed bar-size height.
            barParams.width = -1
            barParams.height = ThemeUtils.getDimensionPixels(R.dimen.editor_bar_size)
            (findCachedView(rlElementActionsBar) as RelativeLayout).elevation =
                (findCachedView(llEditorBottomBar) as LinearLayout).elevation
            // Rule 3 is BELOW and 17 is END_OF. In portrait the list follows the add button
            // horizontally instead of sitting under it.
            recyclerParams.removeRule(3)
            recyclerParams.addRule(17, R.id.bAdd)
            recyclerView.requestLayout()

            // The fade keeps its thickness when rotated. A full-width fade takes its old height as
            // the new width before its height becomes MATCH_PARENT.
            if (fadeLeftParams.width == -1) {
                fadeLeftParams.width = fadeLeftParams.height
            }
            fadeLeftParams.height = -1
            fadeLeftParams.removeRule(6)
            // Rule 6 is ALIGN_TOP and 18 is ALIGN_START. The left fade now hugs the list's start
            // edge rather than its top.
            fadeLeftParams.addRule(18, R.id.rv)
            findCachedView(vActionsFadeLeft)!!.background = ThemeUtils.getDrawable(R.drawable.gradient_left, this)
            if (fadeRightParams.width == -1) {
                fadeRightParams.width = fadeRightParams.height
            }
            fadeRightParams.height = -1
            findCachedView(vActionsFadeRight)!!.background = ThemeUtils.getDrawable(R.drawable.gradient_right, this)

            // Rule 14 is CENTER_HORIZONTAL. The hints stop centring and move to the list's start
            // and the parent's end (rule 21), 11 dp from the top.
            hintLeftParams.topMargin = ThemeUtils.dpToPxInt(11)
            hintLeftParams.removeRule(14)
            hintLeftParams.addRule(18, R.id.rv)
            (findCachedView(ivScrollHintLeft) as ImageView).setImageResource(R.drawable.ic_keyboard_arrow_start_24dp)
            hintRightParams.topMargin = ThemeUtils.dpToPxInt(11)
            hintRightParams.removeRule(14)
            // Rule 12 (ALIGN_PARENT_BOTTOM) comes from the landscape layout and would otherwise
            // pin the end hint to the bottom.
            hintRightParams.removeRule(12)
            hintRightParams.addRule(21)
            (findCachedView(ivScrollHintRight) as ImageView).setImageResource(R.drawable.ic_keyboard_arrow_end_24dp)

            (findCachedView(ViewIds.flTopLoadingBar) as FrameLayout?)?.visibility = 0
            (findCachedView(ViewIds.flBottomLoadingBar) as FrameLayout?)?.visibility = 0
            (findCachedView(ViewIds.flLeftLoadingBar) as FrameLayout?)?.visibility = 8
            (findCachedView(ViewIds.flRightLoadingBar) as FrameLayout?)?.visibility = 8
        } else {
            (findCachedView(ViewIds.bElementsP) as FrameLayout).contentDescription = null
            // The landscape branch mirrors the portrait one: the side bars show and the top and
            // bottom bars hide.
            editor.tabBar.elements.set(findCachedView(ViewIds.bElementsL) as RelativeLayout)
            (findCachedView(ViewIds.bImagesP) as FrameLayout).contentDescription = null
            editor.tabBar.images.set(findCachedView(ViewIds.bImagesL) as RelativeLayout)
            (findCachedView(ViewIds.bTextsP) as FrameLayout).contentDescription = null
            editor.tabBar.text.set(findCachedView(ViewIds.bTextsL) as RelativeLayout)
            (findCachedView(ViewIds.bVideosP) as FrameLayout).contentDescription = null
            editor.tabBar.videos.set(findCachedView(ViewIds.bVideosL) as RelativeLayout)
            (findCachedView(ViewIds.bPagesP) as FrameLayout).contentDescription = null
            editor.tabBar.pages.set(findCachedView(ViewIds.bPagesL) as RelativeLayout)
            (findCachedView(ViewIds.bAnimationP) as ImageView).contentDescription = null
            editor.tabBar.animations.set(findCachedView(ViewIds.bAnimationL) as ImageView)
            (findCachedView(ViewIds.bLayersP) as ImageView).contentDescription = null
            editor.tabBar.layers.set(findCachedView(ViewIds.bLayersL) as ImageView)
            (findCachedView(ViewIds.bShareP) as ImageView).contentDescription = null
            editor.button.export.set(findCachedView(ViewIds.bShareL) as ImageView)
            (findCachedView(ViewIds.bDownloadP) as ImageView).contentDescription = null
            editor.button.download.set(findCachedView(ViewIds.bDownloadL) as ImageView)
            (findCachedView(ViewIds.bMoreP) as ImageView).contentDescription = null
            editor.button.options.set(findCachedView(ViewIds.bMoreL) as ImageView)
            (findCachedView(ViewIds.bUndoP) as ImageView).contentDescription = null
            editor.button.undo.set(findCachedView(ViewIds.bUndoL) as ImageView)
            (findCachedView(ViewIds.bRedoP) as ImageView).contentDescription = null
            editor.button.redo.set(findCachedView(ViewIds.bRedoL) as ImageView)
            if (hasToolbarMenu()) {
                toggleToolMenu(false, false)
            }

            (findCachedView(ViewIds.llEditorBottomBar) as LinearLayout).visibility = 8
            (findCachedView(ViewIds.rlEditorTopBar) as RelativeLayout).visibility = 8
            val llEditorRightBar = ViewIds.llEditorRightBar
            (findCachedView(llEditorRightBar) as LinearLayout).visibility =
                if (!hasToolbarMenu() && pullOutFragment?.screen != Screen.PULL_OUT_MEDIA_LICENSE_PAYMENT &&
                    pullOutFragment?.screen != Screen.PULL_OUT_ANIMATIONS
                ) 0 else 8
            (findCachedView(ViewIds.rlEditorLeftBar) as RelativeLayout).visibility =
                if (!hasToolbarMenu() && (!pullOutState.shown || !pullOutState.fullscreen) && getToolsFragment() == null) 0 else 8

            // The bar becomes a full-height column of bar-size width.
            barParams.width = ThemeUtils.getDimensionPixels(R.dimen.editor_bar_size)
            barParams.height = -1
            (findCachedView(rlElementActionsBar) as RelativeLayout).elevation =
                (findCachedView(llEditorRightBar) as LinearLayout).elevation
            // Rules 0 (LEFT_OF), 1 (RIGHT_OF) and 17 (END_OF) are cleared so that only BELOW the
            // add button positions the list.
            recyclerParams.removeRule(0)
            recyclerParams.removeRule(1)
            recyclerParams.removeRule(17)
            recyclerParams.addRule(3, R.id.bAdd)
            recyclerView.requestLayout()

            // Same thickness swap as in portrait, in the other direction: the width is carried
            // into the height.
            if (fadeLeftParams.height == -1) {
                fadeLeftParams.height = fadeLeftParams.width
            }
            fadeLeftParams.width = -1
            // Rules 5 (ALIGN_LEFT), 7 (ALIGN_RIGHT) and 18 (ALIGN_START) are dropped so that only
            // ALIGN_TOP on the list remains.
            fadeLeftParams.removeRule(5)
            fadeLeftParams.removeRule(7)
            fadeLeftParams.removeRule(18)
            fadeLeftParams.addRule(6, R.id.rv)
            findCachedView(vActionsFadeLeft)!!.background = ThemeUtils.getDrawable(R.drawable.gradient_top, this)
            if (fadeRightParams.height == -1) {
                fadeRightParams.height = fadeRightParams.width
            }
            fadeRightParams.width = -1
            findCachedView(vActionsFadeRight)!!.background = ThemeUtils.getDrawable(R.drawable.gradient_bottom, this)

            // The hints centre horizontally and lose their horizontal anchors, rules 9
            // (ALIGN_PARENT_LEFT), 11 (ALIGN_PARENT_RIGHT) and 21 (ALIGN_PARENT_END). The end hint
            // drops to the parent's bottom.
            hintLeftParams.topMargin = 0
            hintLeftParams.addRule(14)
            hintLeftParams.removeRule(5)
            hintLeftParams.removeRule(7)
            hintLeftParams.removeRule(18)
            (findCachedView(ivScrollHintLeft) as ImageView).setImageResource(R.drawable.ic_keyboard_arrow_up_24dp)
            hintRightParams.topMargin = 0
            hintRightParams.addRule(14)
            hintRightParams.removeRule(9)
            hintRightParams.removeRule(11)
            hintRightParams.removeRule(21)
            hintRightParams.addRule(12)
            (findCachedView(ivScrollHintRight) as ImageView).setImageResource(R.drawable.ic_keyboard_arrow_down_24dp)

            (findCachedView(ViewIds.flTopLoadingBar) as FrameLayout?)?.visibility = 8
            (findCachedView(ViewIds.flBottomLoadingBar) as FrameLayout?)?.visibility = 8
            (findCachedView(ViewIds.flLeftLoadingBar) as FrameLayout?)?.visibility = 0
            (findCachedView(ViewIds.flRightLoadingBar) as FrameLayout?)?.visibility = 0
        }

        // Centre the toolbar vertically when the action bar is taller than the editor bar
        val actionBarHeight = ToolbarActivity.actionBarHeight
        // The toolbar is pushed down by half the height difference, so a 56 px action bar over a
        // 40 px value here moves it 8 px. When the action bar is not taller, nothing moves.
        val barHeight = toolMenuDuration
        if (actionBarHeight > barHeight) {
            toolbar?.let {
                ViewUtils.translateDown((actionBarHeight - barHeight) / 2, it)
                it.requestLayout()
            }
        }
        // Runs last because it reads the current orientation and rewrites the overlay's rules on
        // top of the bar layout set above.
        layoutElementActionsBar()
    }

    open fun openPhotoPicker(elementId: String?, background: Boolean, silentUpdate: Boolean) {
        this.editingElementId = elementId
        val fragment = Screen.PULL_OUT_PHOTO_PICKER.create()
        // The background picker is disabled when backgrounds cannot change at all, or when an
        // existing element (a non-null id) is being replaced by an image.
        FragmentArgs.withArgs(
            fragment,
            "argMediaPickingFlow" to (if (background) MediaPickingFlow.EDITOR_BACKGROUND else MediaPickingFlow.EDITOR_IMAGE).name,
            "argDisableBackgroundPicker" to (!canChangeBackground() || !background && elementId != null)
        )
        if (silentUpdate) {
            FragmentUtils.getOrCreateArguments(fragment).putString("argRestrictions", restrictions.toString())
            Event("cmdSilentUpdate", fragment.arguments).send(0L)
        } else {
            // The second argument is true only when adding a new image, not when editing one or
            // picking a background.
            showPullOut(fragment, elementId == null && !background)
        }
    }

    fun askIfOkToFinishEditingAndDoOnYes(messageRes: Int?, onYes: () -> Unit) {
        // Falls back to the generic finish-editing question when no message is given. onYes runs
        // only on the positive button.
        alertCompatResource(this, messageRes ?: R.string.finish_editing_and_go_back_q, null) { onYes() }
            .showAlertDialog()
    }

    open fun openVideoPicker(elementId: String?, youTube: Boolean?, silentUpdate: Boolean) {
        this.editingElementId = elementId
        // A null youTube counts as false here, but the argument is then left out so the picker
        // keeps its own default.
        pickingYouTube = youTube == true
        val fragment = Screen.PULL_OUT_VIDEO_PICKER.create()
        FragmentArgs.withArgs(fragment, "argMediaPickingFlow" to "EDITOR_VIDEO")
        if (youTube != null) {
            FragmentUtils.getOrCreateArguments(fragment).putBoolean("argYouTube", youTube)
        }
        if (silentUpdate) {
            FragmentUtils.getOrCreateArguments(fragment).putString("argRestrictions", restrictions.toString())
            Event("cmdSilentUpdate", fragment.arguments).send(0L)
        } else {
            // The second argument is true only when no existing video element is being edited.
            showPullOut(fragment, elementId == null)
        }
    }
}
