package com.dorderio.app.activity.main

import analytics.Analytics
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentContainerView
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.test.editor
import com.dorderio.app.widget.NestedScrollViewBehavior
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.fadeIn

import com.dorderio.core.base.fadeOut
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.formatTestKey
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.Helpers
import it.beppi.balloonpopuplibrary.BalloonPopup
import app.model.ElementActionItem
import java.io.File
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import org.json.JSONObject
import app.ui.tour.TapTargetBase as ShowcaseTarget
import app.search.TapTargetHelper
import android.annotation.SuppressLint
import android.view.animation.OvershootInterpolator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Screen
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.onPullOutChanged
import com.dorderio.app.utilities.youTubeIdFromUrl
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.Logger2
import com.dorderio.core.util.withArgs
import ui.args
import helpers.fromHtml
import ui.isActive
import com.dorderio.app.utilities.openUrl
import app.util.ThemeUtils
import android.widget.LinearLayout
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.alertCompatResource
import com.dorderio.core.util.showAlertDialog
import app.search.FragmentUtils
import com.dorderio.core.util.FragmentArgs
import app.resources.ViewIds
import android.text.Spanned
import com.dorderio.app.utilities.tintFillColor
import app.search.AppUtils
import app.search.ViewListenerHolder
import app.search.removeListeners
import com.dorderio.app.model.TextSettings
import app.listeners3.OrdinalComparator
import app.listeners3.OrdinalSortComparator
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.WindowManager
import com.dorderio.app.utilities.setBarsColorMode
import com.dorderio.app.utilities.showContactErrorDialog
import com.dorderio.app.utilities.showSuggestContactDialog
import extensions.setFamilyArgument
import fragments.putFontSize
import fragments.putSearchQuery
import kotlinx.android.synthetic.main.activity_editor.*
import com.dorderio.app.utilities.hideKeyboard
import ui.isChromeOs
import ui.isTablet
import kotlin.math.roundToInt
import android.os.Bundle
import androidx.core.view.ViewCompat
import com.dorderio.app.utilities.appLogoMonotone
import com.dorderio.app.utilities.flagUserAsActive
import com.dorderio.app.utilities.loadCompanyLogo
import com.dorderio.app.utilities.showCompanyLogo
import com.dorderio.core.util.trimmedText
import app.search.ResourceToastListener
import app.listeners3.ActivityTouchListener
import app.listeners3.EditorActionClickListener
import app.listeners3.EditorButtonClickListener
import app.listeners3.EditorInsetsListener
import app.listeners3.EditorToolbarClickListener
import app.listeners3.ActivityTouchListener as EditorTouchListener
import app.listeners3.SystemUiVisibilityListener
import app.resources.ViewIds as Ids
import com.dorderio.app.fragments.editor.RestrictedContentType
import com.dorderio.app.fragments.library.BrandKitContext
import app.model.FontVariant as FontSettings
import com.dorderio.app.utilities.handleEvent
import com.dorderio.app.utilities.handleLicenseFailure
import com.dorderio.app.utilities.updateSystemUi
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.TapTargetAction
import com.dorderio.core.util.union
import com.dorderio.core.view.ProgressBar
import com.google.android.material.appbar.AppBarLayout
import com.dorderio.app.utilities.canExport
import com.dorderio.app.utilities.restoreWindowInsets
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.isBackgroundPermissionsEnabled
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.enumName
import com.dorderio.core.util.toHexColor
import com.getkeepsafe.taptargetview.TapTargetView
import com.dorderio.core.util.onGlobalLayout
import ui.setImageTint
import kotlin.math.min
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.widget.ArrayAdapter
import android.widget.EditText
import com.dorderio.core.util.inflateView
import com.dorderio.core.util.toKey
import app.util.ThemeUtils.getColor
import resources.dpToPx
import resources.dpToPxInt
import resources.getString
import app.util.ThemeUtils.getString
import helpers.isDarkMode
import kotlinx.android.synthetic.main.activity_editor.rlEditorView
import java.util.Locale

/**
 * Subclasses supply the editing engine through the abstract members: handleElementAction runs
 * actions this class doesn't handle, sendError reports problems, and the on... hooks receive
 * editor lifecycle calls.
 */
abstract class EditorActivity : RecyclerActivity<ElementActionItem>() {
    var pendingCallback: (() -> Unit)? = null

    var primaryShowcase: ShowcaseTarget? = null

    var pagesLoaded = false

    var secondaryShowcase: ShowcaseTarget? = null

    var isRestoring = false

    var editorReady = false

    var secondaryToolsView: View? = null

    var toolMenuOn = false

    var closingLayers = false

    var pageChangeListener: ((Int) -> Unit)? = null

    var toolMenuAnimator: Animator? = null

    var scrollBehavior: NestedScrollViewBehavior? = null

    var currentPage = 0

    var pageCount = 0

    var lastScrollY = 0

    var editingElement: EditorElement? = null

    var lastElementId: String? = null

    var unsavedChanges = false

    var designId: String? = null

    var selectedAction: ElementActionItem? = null

    /**
     * The elements an action applies to. processElementAction filters it per action,
     * onElementsSelected and clearSelection replace it, and closeLayers restores it from
     * selectionBeforeLayers.
     */
    var selectedElements: List<EditorElement> = ArrayList<EditorElement>()

    // Selection to restore once the layers screen is closed
    var selectionBeforeLayers: List<EditorElement> = ArrayList<EditorElement>()

    var designJson = JSONObject()

    var lastQuery = ""

    val taskQueue = ConcurrentLinkedQueue<Any>()

    /**
     * Balloon of sub-actions per action item. Its keys are held weakly, so an entry disappears
     * once its item is no longer referenced elsewhere; dismissBalloonPopups locks on this map
     * while it walks it.
     */
    val actionPopups = WeakHashMap<ElementActionItem, BalloonPopup>()

    /**
     * Preference key resource passed with the pages tap target in showPagesAndExportShowcase.
     */
    val pagesShowcasePrefKey = R.string.prefsShowcaseEditorPages

    companion object {
        /** The request code the editor is started with. */
        const val EDITOR_REQUEST = 9100

        /**
         * Both loggers send one analytics event named for the kind of control, with the action or
         * button name as its only property.
         */
        @JvmStatic
        fun logActionClicked(action: String) {
            Analytics.logEvent("Editor action clicked", mapOf("action" to action))
        }

        @JvmStatic
        fun logButtonClicked(button: String) {
            Analytics.logEvent("Editor button clicked", mapOf("button" to button))
        }

        /**
         * The actions for [elements] (the selection when null) as the callers' default-argument
         * form passes them: bit 1 of [mask] leaves [fromPicker] at false, bit 2 uses the selection.
         */
        @JvmStatic
        fun getElementsDefault(mask: Int, activity: EditorActivity, elements: List<EditorElement>?, fromPicker: Boolean): List<ElementActionItem> =
            activity.getElementsDefault(if (mask and 2 != 0) null else elements, mask and 1 == 0 && fromPicker)
    }

    /**
     * Waits until the activity is running, then LoadAndShowInPulloutPickerAction opens [screen] in
     * the pull-out; [height] and [fullscreen] pass through unchanged.
     */
    fun loadAndShowInPulloutPicker(screen: ScreenFragment, fullscreen: Boolean = false, height: Int? = null) {
        doWhenRunning { LoadAndShowInPulloutPickerAction(screen, height, fullscreen)(this@EditorActivity) }
    }

    /**
     * Selecting one element goes through the same path as a tap selection, never as a double tap.
     */
    fun selectElement(element: EditorElement) {
        onElementsSelected(listOf(element), false)
    }

    /**
     * Runs one action item chosen from the tool menu, a balloon or an event. [position] is the
     * item's row in the list, used to find an anchor view when [view] is null; [parent] is the
     * item whose balloon the sub-action came from; [offset] and [silentRefresh] are passed on to
     * handleElementAction. Nothing happens when no element of the selection can take the action.
     */
    fun processElementAction(
        item: ElementActionItem,
        position: Int,
        parent: ElementActionItem? = null,
        view: View? = null,
        offset: Int = 0,
        silentRefresh: Boolean = false
    ) {
        var anchor = view
        var handled = true
        // Page and video part actions act only on their own element. Otherwise Delete keeps the
        // elements that permit element_deletion, Layers and ManageLayers take the whole selection,
        // and any other action keeps elements that offer it as an action or a part: with three
        // selected and only two offering Crop, Crop acts on those two.
        val elements: List<EditorElement> =
            if (item.element.type != ElementType.page && item.element.type != ElementType.videoPart) {
                val action = item.action
                if (action == ElementActionType.Delete)
                    selectedElements.filter { it.permitted("element_deletion") }
                else if (action != ElementActionType.Layers && action != ElementActionType.ManageLayers)
                    selectedElements.filter { element ->
                        element.applicableActions.any { applicable ->
                            applicable.action == item.action || applicable.parts.any { it.action == item.action }
                        }
                    }
                else
                    selectedElements
            } else
                listOf(item.element)

        if (elements.isNotEmpty()) {
            // Only three parts are coloured, so only the first three colours are used; any failure
            // in building this debug line is logged and never stops the action.
            val parts = arrayOf(item.element.type.name, item.element.id, item.title)
            try {
                val colors = arrayOf(
                    "#90CAF9", "salmon", "#FFC300", "#DAF7A6", "#FF5733", "#C6FF00", "#F9A825", "#546E7A",
                    "#0288D1"
                )
                val coloredParts = parts.mapIndexed { i, part -> "<font color='${colors[i]}'>$part</font>" }
                Analytics.debugLog(coloredParts.joinToString(" "), null)
            } catch (t: Throwable) {
                Helpers.logThrowable(t)
            }

            // Remembered so updateExistingPickers can reopen the matching picker after the
            // selection changes.
            selectedAction = item

            when (item.action) {
                ElementActionType.Layers,
                ElementActionType.ManageLayers -> handled = showLayers(false)

                ElementActionType.TextStyleAll,
                ElementActionType.TextAlignmentAll,
                ElementActionType.LetterCaseAll,
                ElementActionType.FlipAll,
                ElementActionType.RotateAll,
                ElementActionType.LayerOrderAll -> {
                    // Every other balloon closes first; this item's own balloon stays in the map
                    // so it can be reused instead of rebuilt.
                    dismissBalloonPopups(item)
                    val popup = actionPopups[item]

                    // An existing balloon for this item is reused: showAgain brings it back when
                    // its window is not showing, and the other branch manages its hide timer.
                    if (popup != null) {
                        val window = popup.hostedPopup
                        if (window == null || !window.isShowing) {
                            if (popup.hostedPopup.isShowing) {
                                if (popup.hostedPopup.isShowing) {
                                    // A time to live of 0 cancels any pending hide so the balloon
                                    // stays until dismissed; any other value restarts the
                                    // countdown, and a balloon with no hider gets one that
                                    // dismisses it.
                                    val timer = popup.hider
                                    if (timer != null) {
                                        val timeToLive = popup.timeToLive
                                        if (timeToLive == 0)
                                            timer.handler?.removeCallbacksAndMessages(null)
                                        else
                                            timer.restart(timeToLive)
                                    } else
                                        popup.hider = BalloonPopup.Hider(popup.timeToLive) { popup.dismiss() }
                                }
                            } else
                                popup.showAgain()
                        }
                    } else {
                        // First use of this item: a row of sub-action views is inflated. Each
                        // view's click re-enters processElementAction with this item as parent, so
                        // after the sub-action is handled the parent item is processed again and
                        // its cached balloon comes back.
                        val group = layoutInflater.inflate(R.layout.popup_sub_actions, recyclerView, false) as ViewGroup
                        val subActions: List<ElementActionItem> =
                            if (item.action == ElementActionType.RotateAll && item.element.rotation % 360f == 0f)
                                item.parts.filter { it.action != ElementActionType.RotateClear }
                            else if (item.action == ElementActionType.LayerOrderAll && findLayersScreen() != null)
                                item.parts.filter { it.action != ElementActionType.ManageLayers }
                            else
                                item.parts

                        for (subAction in subActions) {
                            val actionView = layoutInflater.inflate(R.layout.item_element_action, group, false)
                            // Each sub-action view is registered under the parent action's
                            // formatted key, not its own.
                            editor.toolMenu.set(actionView, item.action.name.formatTestKey())
                            val icon = actionView.findViewById<ImageView>(R.id.ivActionImage)
                            bindElementAction(subAction, icon, actionView.findViewById<TextView>(R.id.tvActionText))
                            actionView.setOnClickListener { processElementAction(subAction, position, item) }
                            group.addView(actionView)
                        }

                        // Without a clicked view, as for calls from events, the anchor is the list
                        // row at [position], found through the layout manager; findViewByPosition
                        // gives null for a row that isn't laid out.
                        if (anchor == null)
                            anchor = layoutManager!!.findViewByPosition(toAdapterPosition(position))

                        val builder = BalloonPopup.Builder(this, anchor)
                        // The when is on a fixed shape, so the square background drawable is the
                        // one set.
                        when (BalloonPopup.BalloonShape.square) {
                            BalloonPopup.BalloonShape.oval ->
                                builder.bgDrawable = builder.ctx.resources.getDrawable(R.drawable.bg_circle)
                            BalloonPopup.BalloonShape.rounded_square ->
                                builder.bgDrawable = builder.ctx.resources.getDrawable(R.drawable.bg_rounded_square)
                            BalloonPopup.BalloonShape.little_rounded_square ->
                                builder.bgDrawable = builder.ctx.resources.getDrawable(R.drawable.bg_little_rounded_square)
                            BalloonPopup.BalloonShape.square ->
                                builder.bgDrawable = builder.ctx.resources.getDrawable(R.drawable.bg_square)
                            else -> {}
                        }
                        builder.layoutView = group
                        builder.gravity = BalloonPopup.BalloonGravity.alltop_center
                        builder.animation = BalloonPopup.BalloonAnimation.instantin_fade75_and_popout
                        // A time to live of 0 keeps the balloon up until something dismisses it;
                        // the timer branch above treats 0 the same way. The balloon may extend
                        // past the screen edges.
                        builder.timeToLive = 0
                        builder.stayWithinScreenBounds = false

                        // A failure to show is logged and then reported to the user through
                        // logError; no balloon is cached for the item, so the next tap builds it
                        // again.
                        val error: Throwable? = try {
                            actionPopups[item] = builder.show()
                            null
                        } catch (t: Throwable) {
                            Helpers.logException(t, 6)
                            t
                        }

                        if (error != null)
                            logError("editor_error", error, null)
                    }
                }

                else -> handled = handleElementAction(item, offset, silentRefresh, elements) {
                    if (parent != null)
                        processElementAction(parent, position)
                }
            }

            // Listeners hear only of handled actions; showLayers returns false when no layers
            // screen could be opened, and the subclass decides for the rest.
            if (handled)
                Event("cmdElementActionSelected", null, offset, null, item.action).post(0L)
        }
    }

    /**
     * Sends [reason] with the stack trace of [t] as the details, or with no details when [t] is
     * null.
     */
    fun notifyEditorError(reason: String, t: Throwable?) {
        val details = if (t != null) Helpers.stackTraceOf(t) else null
        sendError(reason, details, null)
    }

    /**
     * Shows the layout [id] as the secondary tools panel over the editor, tagged with its id. With
     * a panel open: the same id returns it when [keepExisting] and otherwise returns null without
     * change; a different id with [keepExisting] closes the open panel and returns null; a
     * different id without it swaps panels. Example: with A open, (B, true) closes A and returns
     * null, then (B, false) opens B.
     */
    fun showSecondaryTools(id: Int, keepExisting: Boolean): View? {
        // Boxed so the tag comparisons below compare an Integer tag with equals.
        val tag: Int? = id
        dismissBalloonPopups(null)
        val current = secondaryToolsView

        if (current != null) {
            if (keepExisting && current.tag == tag)
                return current
            if (current.tag == tag)
                return null
            if (keepExisting) {
                closeSecondaryToolsIfOpen()
                return null
            }
            // The old panel is removed at once, without the fade that closeSecondaryToolsIfOpen
            // uses.
            secondaryToolsView = null
            (current.parent as ViewGroup).removeView(current)
        }

        val view = layoutInflater.inflate(id, findCachedView(R.id.rlEditorView) as RelativeLayout, false)
        secondaryToolsView = view
        // The id tag is what later calls compare to tell which panel is open.
        view!!.tag = tag
        // Hints and the pull-out close so only the new panel shows; it starts transparent and
        // fades in.
        dismissHints()
        closePullOutPicker()
        secondaryToolsView!!.alpha = 0f
        (findCachedView(R.id.rlEditorView) as RelativeLayout).addView(secondaryToolsView)
        secondaryToolsView!!.fadeIn()
        // Once the panel is measured, the app bar is adjusted by its height, or by 0 if the panel
        // is gone by then.
        secondaryToolsView!!.onLaidOut(null) {
            appBarLayout?.let { Helpers.adjustAppBar(secondaryToolsView?.height ?: 0, it) }
        }
        return secondaryToolsView!!
    }

    /**
     * Closes the layers screen and restores the editor around it; returns false and does nothing
     * when no layers screen is shown. [restoreFullscreen] defaults to the pull-out's state at the
     * moment of the call, since Kotlin evaluates defaults per call; [exceptTools] keeps a
     * secondary tools panel open.
     */
    fun closeLayers(
        exceptTools: Boolean = false,
        restoreFullscreen: Boolean = pullOutState.shown && pullOutState.fullscreen
    ): Boolean {
        val screen = findLayersScreen() ?: return false

        // closingLayers is true only while this method runs, so code reached from the removals
        // below can tell that the layers screen is closing.
        closingLayers = true
        remove(screen)
        hideKeyboard(this, null)
        (findCachedView(R.id.layersContainer) as FragmentContainerView).visibility = View.GONE

        val state = pullOutState
        if (state.shown)
            // An open pull-out is toggled again with its own saved height and flags, forcing an
            // update so it lays out again without the layers container.
            togglePullOutPicker(true, state.height, true, state.fullscreen, state.forceHeight)

        if (!exceptTools)
            closeSecondaryToolsIfOpen()

        dismissBalloonPopups(null)

        // The selection from before the layers screen opened comes back; each element's actions
        // are recomputed and the tool menu refilled. Nothing changes when both lists are empty.
        if (selectedElements.isNotEmpty() || selectionBeforeLayers.isNotEmpty()) {
            selectedElements = selectionBeforeLayers
            for (element in selectedElements)
                element.updateApplicableActions(this)
            addAll(getElementsDefault())
        }

        setEditorToolbarsHidden(restoreFullscreen)
        // Thumbnails in the editor_thumbnails cache folder go with the screen; deleteRecursively
        // returns false rather than throwing when it can't delete everything.
        File(ThemeUtils.cacheDir, "editor_thumbnails").deleteRecursively()
        closingLayers = false

        // With the tool menu closed, the main bars are shown again.
        if (!toolMenuOn)
            refreshMainMenu()

        return true
    }

    /**
     * Records the toolbar state in pullOutState before the base class hides or shows it. Insets
     * are requested again only on a real change: hidden equal to wasShown means a shown toolbar is
     * being hidden or a hidden one shown.
     */
    override fun setToolbarHidden(hidden: Boolean) {
        val state = pullOutState
        val wasShown = state.toolbarShown
        state.toolbarShown = !hidden
        super.setToolbarHidden(hidden)

        if (hidden == wasShown)
            updateEditorInsets()
    }

    /**
     * Shows or hides the element actions bar and returns whether its on/off state changed. Turning
     * it on is refused, returning false, while the activity is finishing. Example: calling on
     * while already on returns false but still plays the pulse when [animate] is true.
     */
    fun toggleToolMenu(on: Boolean, animate: Boolean): Boolean {
        val disabled = isToolMenuDisabled()
        if (disabled && on)
            return false

        val wasOn = toolMenuOn
        toolMenuOn = on
        dismissBalloonPopups(null)
        Helpers.logDebug("toggling tool menu " + if (on) "on" else "off")
        // A running pulse is cancelled and the list scale reset to 1 first, so an interrupted
        // pulse never leaves the list enlarged.
        toolMenuAnimator?.cancel()
        recyclerView.scaleX = 1f
        recyclerView.scaleY = 1f

        if (!on) {
            val layout = findCachedView(R.id.rlElementActionsBar) as RelativeLayout
            // If the menu is turned on again before the fade ends, the end action makes the bar
            // visible again.
            layout.fadeOut(hide = true) {
                if (toolMenuOn) {
                    (findCachedView(R.id.rlElementActionsBar) as RelativeLayout).visibility = View.VISIBLE
                }
            }
        } else if (!animate) {
            (findCachedView(R.id.rlElementActionsBar) as RelativeLayout).alpha = 1f
            (findCachedView(R.id.rlElementActionsBar) as RelativeLayout).visibility = View.VISIBLE
        } else if (!wasOn) {
            val layout = findCachedView(R.id.rlElementActionsBar) as RelativeLayout
            // From off to on with animation: the bar fades in over 300 ms. The first callback
            // pulses the list to 1.2x and back (200 ms each way through one reverse repeat, 400 ms
            // in all); the second, if the menu is still on and the add button visible, shows the
            // add-button tap target with its preference key and refreshes the main menu after it.
            layout.fadeIn(300, {
                val animator = ObjectAnimator.ofPropertyValuesHolder(
                    recyclerView,
                    PropertyValuesHolder.ofFloat("scaleX", 1.2f), PropertyValuesHolder.ofFloat("scaleY", 1.2f)
                )
                animator.duration = 200L
                animator.repeatCount = 1
                animator.repeatMode = ValueAnimator.REVERSE
                animator.start()
                toolMenuAnimator = animator
            }, {
                if (toolMenuOn) {
                    if ((findCachedView(R.id.bAdd) as FrameLayout).visibility == View.VISIBLE) {
                        val addButton = findCachedView(R.id.bAdd) as FrameLayout
                        TapTargetHelper.showTapTarget(
                            this,
                            TapTargetHelper.createTapTarget(
                                addButton, R.string.add_more_content, R.string.editor_add_button_hint
                            ),
                            R.string.prefsShowcaseEditorAdd,
                            false
                        ) { refreshMainMenu() }
                    }
                }
            })
        } else {
            // Already on: only the pulse plays, and it is kept so the next toggle can cancel it.
            val animator = ObjectAnimator.ofPropertyValuesHolder(
                recyclerView,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f), PropertyValuesHolder.ofFloat("scaleY", 1.2f)
            )
            animator.duration = 200L
            animator.repeatCount = 1
            animator.repeatMode = ValueAnimator.REVERSE
            animator.start()
            toolMenuAnimator = animator
        }

        // The app bar follows the secondary panel's height, or 0 without one.
        appBarLayout?.let { Helpers.adjustAppBar(secondaryToolsView?.height ?: 0, it) }

        return on != wasOn
    }

    /**
     * Set by markFinishing; the next onElementsSelected call clears it and returns without
     * touching the selection or posting an event.
     */
    var finishing = false

    /**
     * Another name for secondaryToolsView; closeSecondaryToolsIfOpen and addPullOutFragment use it
     * to test for an open panel. The setter has its own JVM name.
     */
    var contentView: View?
        get() = secondaryToolsView
        @JvmName("setSecondaryContentView") set(value) { secondaryToolsView = value }

    var elementActionsPending = false

    abstract val elementsMax: Int

    /**
     * Receives the colour chosen in the colour picker, from cmdColorSelected or from
     * onActivityResult; showColorPicker replaces it on each call.
     */
    var colorSelectedCallback: ((Int) -> Unit)? = null

    var animator: Animator? = null

    /**
     * Returned by getSelectedTag; showTextPicker clears it before opening the picker.
     */
    var pendingText: String? = null

    /**
     * Restrictions handed to pull-out screens as the argRestrictions string. showFontPicker and
     * showTextEditor put an element's permissions under its type key before opening;
     * canChangeBackground reads the background entry.
     */
    var restrictionsJson = JSONObject()

    /**
     * Locks the pull-out at its limited height, or unlocks it so it moves with the app bar.
     * Nothing happens when it is already in that state. Locking collapses the app bar and removes
     * its coordinator behavior so scrolling can't move it; unlocking expands it and installs the
     * behavior again.
     */
    fun lockPullOut(lock: Boolean) {
        if (pullOutState.locked == lock) return

        Logger2.debug("Locking pullout picker: $lock")

        if (!lock) {
            setAppBarExpanded(true)
            setupCoordinatorBehavior()
        } else {
            setAppBarExpanded(false)
            Logger2.debug("clearCoordinatorBehavior")
            (appBarLayout?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior = null
        }

        pullOutState.locked = lock

        // The divider only shows while the locked height is below the maximum height
        val showDivider = lock && pullOutState.limitedHeight != null && pullOutState.maxHeight != null &&
                pullOutState.limitedHeight!! < pullOutState.maxHeight!!

        findViewById<View>(R.id.vDividerLimitedHeight)?.visibility = if (showDivider) View.VISIBLE else View.GONE

        // Locked with a limited height, the container gets that height less the fake scroll view
        // and, when shown, the 0.5 dp divider: 900 px limited, a 60 px scroll view and a divider
        // of 1 px at 3x density (1.5 px truncated) give 839 px. Unlocked, or without a limit, it
        // wraps its content.
        findViewById<FragmentContainerView>(R.id.rlPullOutContainer)?.layoutParams?.let { layoutParams ->
            layoutParams.height = (if (lock) pullOutState.limitedHeight else null)?.let { limitedHeight ->
                limitedHeight - findViewById<NestedScrollView>(R.id.nsvExpandFakeScrollView).measuredHeight -
                        (if (showDivider) ThemeUtils.dpToPx(0.5f).toInt() else 0)
            } ?: ViewGroup.LayoutParams.WRAP_CONTENT
        }

        findViewById<FragmentContainerView>(R.id.rlPullOutContainer)?.requestLayout()

        updateExpandChevron()
    }

    /**
     * Keeps an open picker in step with a new selection. It does nothing on the licence payment
     * and animations screens or when [update] is false. Without a remembered selectedAction, or
     * when the new actions [elements] lack it, or for Duplicate and VectorFillColor, or when the
     * old and new elements differ in type (two text types count as the same), the pull-out resets.
     */
    fun updateExistingPickers(element: EditorElement, update: Boolean, elements: List<ElementActionItem>) {
        val screen = getCurrentScreen()?.screen

        if (screen != Screen.PULL_OUT_MEDIA_LICENSE_PAYMENT &&
            screen != Screen.PULL_OUT_ANIMATIONS && update
        ) {
            val action = selectedAction
            if (action != null) {
                // The match is the first new item that is the action or holds it as a part;
                // subAction is set only when it matched through a part.
                elements.firstOrNull {
                    it.action == action.action || it.parts.any { part -> part.action == action.action }
                }.let { match ->
                    match?.takeIf { match.action != action.action }?.parts?.find { it.action == action.action }
                        .let { subAction ->
                            if (match != null && action.action != ElementActionType.Duplicate &&
                                action.action != ElementActionType.VectorFillColor &&
                                (action.element.type == element.type || action.element.type.isText && element.type.isText)
                            ) {
                                // The check runs through runDelayed with no delay, and reads the
                                // current screen when it runs rather than now.
                                runDelayed(0L) {
                                    val fragment = getCurrentScreen()
                                    // The pull-out resets only when no secondary panel is open and
                                    // the active screen is not already the picker for this action.
                                    // A picker counts as matching only while the element has no
                                    // fixed option list, so an element with imageOptions,
                                    // videoOptions or colorOptions gets its picker reset.
                                    // Otherwise the action runs again silently, as a part of its
                                    // parent when it matched through one.
                                    if (contentView == null && !(fragment != null && fragment.isActive() &&
                                                when (fragment.screen) {
                                                    Screen.PULL_OUT_ELEMENT_PICKER -> {
                                                        match.action == ElementActionType.ReplaceElement &&
                                                                (element.type == ElementType.logo || element.type == ElementType.icon ||
                                                                        element.type == ElementType.elementSticker || element.type == ElementType.svgSticker) &&
                                                                element.imageOptions() == null
                                                    }
                                                    Screen.PULL_OUT_PHOTO_PICKER -> {
                                                        match.action == ElementActionType.ReplaceImage &&
                                                                (element.type == ElementType.image || element.type == ElementType.imageSticker) &&
                                                                element.imageOptions() == null
                                                    }
                                                    Screen.PULL_OUT_TEXT_PICKER -> {
                                                        match.action == ElementActionType.ReplaceText
                                                    }
                                                    Screen.PULL_OUT_VIDEO_PICKER -> {
                                                        match.action == ElementActionType.ReplaceVideo &&
                                                                element.videoOptions() == null
                                                    }
                                                    Screen.PULL_OUT_FONT_PICKER -> {
                                                        match.action == ElementActionType.TextFont
                                                    }
                                                    Screen.PULL_OUT_COLOR_PICKER -> {
                                                        match.action == ElementActionType.HighlightColor ||
                                                                ((match.action == ElementActionType.TextColor || match.action == ElementActionType.FillColor ||
                                                                        match.action == ElementActionType.StrokeColor) && element.colorOptions() == null)
                                                    }
                                                    else -> {
                                                        fragment.screen == Screen.PULL_OUT_ANIMATIONS &&
                                                                match.action == ElementActionType.Animate
                                                    }
                                                })
                                    ) {
                                        resetPullOutPicker()
                                    } else {
                                        elements.indexOf(match).let { matchIndex ->
                                            if (subAction != null)
                                                processElementAction(subAction, matchIndex, match, silentRefresh = true)
                                            else
                                                processElementAction(match, matchIndex, silentRefresh = true)
                                        }
                                    }
                                }
                            } else resetPullOutPicker()
                        }
                }
            } else resetPullOutPicker()
        }
    }

    /**
     * The chevron turns to 0° while expanded or locked and to 180° otherwise, after 300 ms, with
     * an overshoot.
     */
    fun updateExpandChevron() {
        findViewById<ImageView>(R.id.ivExpandChevron).animate().rotation(
            if (pullOutState.expanded || pullOutState.locked) 0f else 180f
        ).setStartDelay(300L).setInterpolator(OvershootInterpolator())
    }

    /**
     * Works as a toggle: when the photo picker is current it closes; if it isn't current, or
     * closing finds nothing open, the photo picker opens for a new image.
     */
    fun dismissPhotoPicker() {
        val fragment = getCurrentScreen()
        if (fragment?.screen != Screen.PULL_OUT_PHOTO_PICKER || !closePullOutPicker())
            openPhotoPicker(null, false, false)
    }

    /**
     * Called when a touch on the pull-out ends. Not fullscreen, it closes when under 16 dp of the
     * app bar remains: an 800 px app bar at offset -790 leaves 10 px, below 16 dp at any density
     * of 1 or more. Fullscreen, it always closes. Then the layers screen closes, or, when none was
     * open, canShowPicker(false) closes the pull-out once more.
     */
    fun onTouchFinished() {
        if (!pullOutState.fullscreen) {
            if ((appBarLayout?.height ?: 0) + verticalOffset < ThemeUtils.dpToPxInt(16))
                closePullOutPicker()
        } else closePullOutPicker()
        if (!closeLayers())
            canShowPicker(false)
    }

    /**
     * Hides the add button when the new actions include a page item, or a video part that can't
     * add parts; null or empty input shows it.
     */
    override fun addAll(elements: Collection<ElementActionItem>?) {
        val thereAreAll = elements?.any {
            it.element.type == ElementType.page ||
                    (it.element.type == ElementType.videoPart &&
                            it.element.applicableActions.none { it.action == ElementActionType.PartAdd })
        } == true
        findViewById<FrameLayout>(R.id.bAdd).visibility = if (thereAreAll) View.GONE else View.VISIBLE
        super.addAll(elements)
    }

    /**
     * In portrait the actions run horizontally; in landscape the layout manager keeps the
     * orientation it had.
     */
    override fun reloadItems() {
        super.reloadItems()

        if (!isLandscape())
            (recyclerView.layoutManager as LinearLayoutManager).orientation = RecyclerView.HORIZONTAL
    }

    /**
     * Applies a selection from the canvas. A non-empty one becomes elements, elements2 and
     * selectedElements, all the same list object. A double tap on one element (two for a sticker
     * text) edits text, closes the picker for a group, or opens a YouTube video; any other
     * selection opens the tool menu, or retitles the animations screen when that is showing. An
     * empty selection clears unless the animations screen or toolbar-menu mode keeps it.
     */
    @SuppressLint("SetTextI18n")
    fun onElementsSelected(elements: List<EditorElement>, doubleTap: Boolean) {
        if (finishing) {
            finishing = false
            return
        }

        val isSelected = elements.isNotEmpty()

        if (isSelected) {
            var selection = elements.toMutableList()
            val firstElement = elements.firstOrNull()
            // A sticker whose inner element is a text selects that text, taken from stickerTexts
            // at the inner index, followed by the sticker. While the text editor is active the
            // text is dropped and only the sticker stays. Example: inner index 1, no editor:
            // [stickerTexts[1], sticker].
            val selectingStickerText = firstElement?.type == ElementType.sticker &&
                    firstElement.stickerTexts?.isNotEmpty() == true &&
                    firstElement.innerElementDict?.optString("type") == "text"
            if (selectingStickerText) {
                selection = listOf(
                    firstElement!!.stickerTexts!![firstElement.innerElementDict!!.getInt("index")],
                    firstElement
                ).drop(if (activeEditorFragment() != null) 1 else 0).toMutableList()
            }
            this.elements2 = selection
            this.elements = selection
            selectedElements = selection
            val element = selection.first()

            if (!hasToolbarMenu() && !doubleTap)
                // With mask 2 the companion form ignores the null list and uses the selection, and
                // since bit 1 is clear fromPicker stays true. Skipped on a double tap and in
                // toolbar-menu mode.
                addAll(getElementsDefault(2, this, null, true))

            // The limit is 2 for a sticker text because the selection then holds the text and its
            // sticker.
            if (doubleTap && this.elements.size <= (if (selectingStickerText) 2 else 1)) {
                if (element.type.isText) {
                    closeSecondaryToolsIfOpen()
                    Analytics.track(
                        "Tapped editor action",
                        mapOf("action" to "EditText", "from_double_tap" to "true")
                    )
                    editElement(element, true)
                } else if (element.type == ElementType.group) {
                    canShowPicker(false)
                } else if (element.type == ElementType.video && element.isYouTubeVideo) {
                    toggleToolMenu(true, true)

                    // The element's url is joined to a short youtu.be host so youTubeIdFromUrl can
                    // take the id out; the YouTube app scheme is used when the app is installed,
                    // the watch page otherwise. An id that can't be found opens nothing.
                    youTubeIdFromUrl("www.youtu.be/${element.url}")?.let { youtubeVideoId ->
                        openUrl("${if (App.YOUTUBE.isInstalled(this)) "vnd.youtube:" else "https://www.youtube.com/watch?v="}$youtubeVideoId")
                    }
                }
            } else {
                Analytics.track("Selected editor element", mapOf("type" to element.type.name))

                if (getCurrentScreen()?.screen == Screen.PULL_OUT_ANIMATIONS) {
                    findViewById<TextView>(R.id.tvPickerTitle).setText(buildAnimationsLabel())
                } else {
                    toggleToolMenu(true, true)
                }
            }
        } else {
            // Clearing on the animations screen keeps the screen and switches its title to page
            // animations with a small beta tag in the accent colour.
            if (getCurrentScreen()?.screen == Screen.PULL_OUT_ANIMATIONS) {
                this.elements = ArrayList()
                findViewById<TextView>(R.id.tvPickerTitle).setText(
                    fromHtml(
                        ThemeUtils.getString(R.string.page_animations) +
                                " <small><font color='" +
                                toHexColor(ThemeUtils.getDefaultAccentColor(this)) +
                                "'>" + ThemeUtils.getString(R.string.beta) + "</font></small>"
                    )
                )
            } else if (!hasToolbarMenu()) {
                clearSelection()
            }
        }

        Event("cmdEditorElementsSelected", this.elements).post(0L)
    }

    /**
     * Toggles the text picker: it closes when already current, otherwise opens. pendingText is
     * cleared either way.
     */
    fun showTextPicker() {
        pendingText = null

        val screen = Screen.PULL_OUT_TEXT_PICKER
        if (getCurrentScreen()?.screen != screen || !closePullOutPicker())
            loadAndShowInPulloutPicker(screen.create())
    }

    /**
     * Puts [fragment] into the pull-out container. An open secondary panel closes first, the
     * pull-out unlocks and nested scrolling is released. Only the text editor sets
     * offsetFromKeyboard, to 96 dp, which makes pullOutState.isLocked true so the keyboard
     * observer sizes the pull-out over the keyboard.
     */
    fun addPullOutFragment(softInputMode: Int, fragment: ScreenFragment) {
        if (contentView != null)
            resetPullOutPicker()

        lockPullOut(false)
        // Unlock NestedScrollView
        Event("cmdToggleNestedScrollingLock", silentRefresh = false).post(0L)

        window.setSoftInputMode(softInputMode)

        pullOutState.offsetFromKeyboard =
            if (fragment.screen == Screen.PULL_OUT_TEXT_EDITOR) ThemeUtils.dpToPxInt(96) else null

        Logger2.info("Adding fragment to pullOutPicker: ${fragment.screenName}")

        // Every pull-out screen receives the current restrictions as a JSON string.
        fragment.args.putString("argRestrictions", restrictionsJson.toString())

        // Goes to the base show directly, not through the override that waits for the activity to
        // run.
        super.show(R.id.rlPullOutContainer, fragment, Transition.OPEN, false, false, true)

        onPullOutChanged()

        if (pullOutState.isVisible)
            togglePullOutPicker(true, forceUpdate = true)
    }

    /**
     * Opens or refreshes the colour picker. [callback] replaces colorSelectedCallback. The current
     * colour goes in as an int, 0 when colorHex can't be parsed, and non-empty [options] go in as
     * a string array. With [silentRefresh], or when the colour picker is already current, only
     * cmdSilentUpdate is posted with the new arguments and its silentRefresh set to the opposite
     * of [silentRefresh]; otherwise the picker opens at 90 dp.
     */
    fun showColorPicker(
        colorHex: String?,
        elementType: ElementType,
        options: List<String>?,
        silentRefresh: Boolean,
        callback: (Int) -> Unit
    ) {
        colorSelectedCallback = callback

        val fragment = Screen.PULL_OUT_COLOR_PICKER.create()
        fragment.withArgs(
            "item" to (ThemeUtils.parseColor(6, colorHex) ?: 0),
            "argElementType" to elementType.ordinal
        )

        if (!options.isNullOrEmpty())
            fragment.args.putStringArray("argOptions", options.toTypedArray())

        if (silentRefresh || fragment.screen == getCurrentScreen()?.screen) {
            fragment.args.putString("argRestrictions", restrictionsJson.toString())
            Event("cmdSilentUpdate", bundle = fragment.arguments, silentRefresh = !silentRefresh).post(0L)
        } else {
            loadAndShowInPulloutPicker(fragment, height = ThemeUtils.dpToPxInt(90))
        }
    }

    /**
     * View that layoutElementActionsBar anchors beside the element actions bar; that method does
     * nothing while it is null.
     */
    @JvmField
    var editorOverlay: View? = null

    /**
     * Holds the action bar height read in onCreate; setupEditorLayout compares the current action
     * bar height with it.
     */
    @JvmField
    var toolMenuDuration = 0

    /**
     * The element a picker replaces; null when the picker adds a new element.
     */
    @JvmField
    var editingElementId: String? = null

    @JvmField
    var pickingYouTube = false

    var restrictions: JSONObject
        get() = restrictionsJson
        set(value) { restrictionsJson = value }

    fun layoutElementActionsBar() {
        // Returns when there is no overlay or its parent isn't a RelativeLayout.
        val params = editorOverlay?.layoutParams as? RelativeLayout.LayoutParams ?: return
        if (isLandscape()) {
            // In landscape the overlay sits on the parent's bottom edge instead of above the bottom
            // bar, so the stale ABOVE rule has to be dropped.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.removeRule(RelativeLayout.ABOVE)
            // addRule replaces any earlier anchor for the same verb, so switching orientation never
            // leaves two START_OF anchors.
            params.addRule(RelativeLayout.START_OF, R.id.rlElementActionsBar)
        } else {
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.ABOVE, R.id.llEditorBottomBar)
            params.addRule(RelativeLayout.START_OF, R.id.llEditorRightBar)
        }
    }

    /**
     * Opens or silently refreshes the element picker, fullscreen when adding a new element (null
     * [element]). The element's type goes in as argElementType.
     */
    fun showElementPicker(element: EditorElement?, silentUpdate: Boolean) {
        editingElementId = element?.id
        val fragment = Screen.PULL_OUT_ELEMENT_PICKER.create()
        if (element != null) {
            FragmentUtils.getOrCreateArguments(fragment).putInt("argElementType", element.type.ordinal)
        }
        // An already shown picker only gets its arguments refreshed
        if (silentUpdate) {
            FragmentUtils.getOrCreateArguments(fragment).putString("argRestrictions", restrictions.toString())
            Event("cmdSilentUpdate", fragment.arguments).post(0L)
        } else {
            loadAndShowInPulloutPicker(fragment, element == null)
        }
    }

    /**
     * Binds the portrait or landscape twin of each editor control and moves the actions bar, its
     * list, edge fades and scroll hints between a horizontal strip (portrait) and a vertical
     * column (landscape). Each branch removes rules the other adds, since it runs on every create,
     * resume and configuration change on the same layout params.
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

        // These five views exist once and are registered the same way in both orientations.
        editor.toolMenu.addNew.set(findCachedView(ViewIds.bAdd) as FrameLayout)
        editor.toolMenu.scrollStart.set(findCachedView(ivScrollHintLeft) as ImageView)
        editor.toolMenu.scrollEnd.set(findCachedView(ivScrollHintRight) as ImageView)
        editor.button.closePicker.set(findCachedView(ViewIds.bClose) as ImageView)
        editor.button.expandCollapse.set(findCachedView(ViewIds.ivExpandChevron) as ImageView)

        // Portrait: the P views are registered with the editor helper and each L twin loses its
        // content description.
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
            // In toolbar-menu mode the menu opens at once, with animation.
            if (hasToolbarMenu()) {
                toggleToolMenu(true, true)
            }

            // The bottom bar is hidden while a tool menu is
            // open or while the licence-payment or animations pull-out is showing.
            val llEditorBottomBar = ViewIds.llEditorBottomBar
            (findCachedView(llEditorBottomBar) as LinearLayout).visibility =
                if (!hasToolbarMenu() && pullOutFragment?.screen != Screen.PULL_OUT_MEDIA_LICENSE_PAYMENT &&
                    pullOutFragment?.screen != Screen.PULL_OUT_ANIMATIONS
                ) View.VISIBLE else View.GONE
            (findCachedView(ViewIds.rlEditorTopBar) as RelativeLayout).visibility =
                if (!hasToolbarMenu() && (!pullOutState.shown || !pullOutState.fullscreen) && toolsFragment == null) View.VISIBLE else View.GONE
            (findCachedView(ViewIds.llEditorRightBar) as LinearLayout).visibility = View.GONE
            (findCachedView(ViewIds.rlEditorLeftBar) as RelativeLayout).visibility = View.GONE

            // The bar spans the full width at a fixed bar-size height.
            barParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            barParams.height = ThemeUtils.getDimensionPixels(R.dimen.editor_bar_size)
            (findCachedView(rlElementActionsBar) as RelativeLayout).elevation =
                (findCachedView(llEditorBottomBar) as LinearLayout).elevation
            // In portrait the list follows the add button
            // horizontally instead of sitting under it.
            recyclerParams.removeRule(RelativeLayout.BELOW)
            recyclerParams.addRule(RelativeLayout.END_OF, R.id.bAdd)
            recyclerView.requestLayout()

            // A fade that was a full-width strip becomes as wide as it was thick, then full
            // height: 24 px tall by MATCH_PARENT wide becomes 24 px wide by MATCH_PARENT tall.
            if (fadeLeftParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                fadeLeftParams.width = fadeLeftParams.height
            }
            fadeLeftParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            fadeLeftParams.removeRule(RelativeLayout.ALIGN_TOP)
            // The left fade now hugs the list's start
            // edge rather than its top.
            fadeLeftParams.addRule(RelativeLayout.ALIGN_START, R.id.rv)
            findCachedView(vActionsFadeLeft)!!.background = ThemeUtils.getDrawable(R.drawable.gradient_left, this)
            if (fadeRightParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                fadeRightParams.width = fadeRightParams.height
            }
            fadeRightParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            findCachedView(vActionsFadeRight)!!.background = ThemeUtils.getDrawable(R.drawable.gradient_right, this)

            // The hints stop centring and move to the list's start
            // and the parent's end, 11 dp from the top.
            hintLeftParams.topMargin = ThemeUtils.dpToPxInt(11)
            hintLeftParams.removeRule(RelativeLayout.CENTER_HORIZONTAL)
            hintLeftParams.addRule(RelativeLayout.ALIGN_START, R.id.rv)
            (findCachedView(ivScrollHintLeft) as ImageView).setImageResource(R.drawable.ic_keyboard_arrow_start_24dp)
            hintRightParams.topMargin = ThemeUtils.dpToPxInt(11)
            hintRightParams.removeRule(RelativeLayout.CENTER_HORIZONTAL)
            // ALIGN_PARENT_BOTTOM comes from the landscape layout and would otherwise
            // pin the end hint to the bottom.
            hintRightParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            hintRightParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            (findCachedView(ivScrollHintRight) as ImageView).setImageResource(R.drawable.ic_keyboard_arrow_end_24dp)

            (findCachedView(ViewIds.flTopLoadingBar) as FrameLayout?)?.visibility = View.VISIBLE
            (findCachedView(ViewIds.flBottomLoadingBar) as FrameLayout?)?.visibility = View.VISIBLE
            (findCachedView(ViewIds.flLeftLoadingBar) as FrameLayout?)?.visibility = View.GONE
            (findCachedView(ViewIds.flRightLoadingBar) as FrameLayout?)?.visibility = View.GONE
        } else {
            (findCachedView(ViewIds.bElementsP) as FrameLayout).contentDescription = null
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
            // Landscape closes the toolbar menu without animation.
            if (hasToolbarMenu()) {
                toggleToolMenu(false, false)
            }

            (findCachedView(ViewIds.llEditorBottomBar) as LinearLayout).visibility = View.GONE
            (findCachedView(ViewIds.rlEditorTopBar) as RelativeLayout).visibility = View.GONE
            val llEditorRightBar = ViewIds.llEditorRightBar
            (findCachedView(llEditorRightBar) as LinearLayout).visibility =
                if (!hasToolbarMenu() && pullOutFragment?.screen != Screen.PULL_OUT_MEDIA_LICENSE_PAYMENT &&
                    pullOutFragment?.screen != Screen.PULL_OUT_ANIMATIONS
                ) View.VISIBLE else View.GONE
            (findCachedView(ViewIds.rlEditorLeftBar) as RelativeLayout).visibility =
                if (!hasToolbarMenu() && (!pullOutState.shown || !pullOutState.fullscreen) && toolsFragment == null) View.VISIBLE else View.GONE

            // The bar becomes a column one bar-size wide and full height.
            barParams.width = ThemeUtils.getDimensionPixels(R.dimen.editor_bar_size)
            barParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            (findCachedView(rlElementActionsBar) as RelativeLayout).elevation =
                (findCachedView(llEditorRightBar) as LinearLayout).elevation
            // LEFT_OF, RIGHT_OF and END_OF are cleared so that only BELOW the
            // add button positions the list.
            recyclerParams.removeRule(RelativeLayout.LEFT_OF)
            recyclerParams.removeRule(RelativeLayout.RIGHT_OF)
            recyclerParams.removeRule(RelativeLayout.END_OF)
            recyclerParams.addRule(RelativeLayout.BELOW, R.id.bAdd)
            recyclerView.requestLayout()

            // The mirror of the portrait swap: a full-height fade takes its width as height and
            // then spans the width.
            if (fadeLeftParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                fadeLeftParams.height = fadeLeftParams.width
            }
            fadeLeftParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            // ALIGN_LEFT, ALIGN_RIGHT and ALIGN_START are dropped so that only
            // ALIGN_TOP on the list remains.
            fadeLeftParams.removeRule(RelativeLayout.ALIGN_LEFT)
            fadeLeftParams.removeRule(RelativeLayout.ALIGN_RIGHT)
            fadeLeftParams.removeRule(RelativeLayout.ALIGN_START)
            fadeLeftParams.addRule(RelativeLayout.ALIGN_TOP, R.id.rv)
            findCachedView(vActionsFadeLeft)!!.background = ThemeUtils.getDrawable(R.drawable.gradient_top, this)
            if (fadeRightParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                fadeRightParams.height = fadeRightParams.width
            }
            fadeRightParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            findCachedView(vActionsFadeRight)!!.background = ThemeUtils.getDrawable(R.drawable.gradient_bottom, this)

            // The hints centre horizontally and lose their horizontal anchors,
            // ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT and ALIGN_PARENT_END. The end hint
            // drops to the parent's bottom.
            hintLeftParams.topMargin = 0
            hintLeftParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            hintLeftParams.removeRule(RelativeLayout.ALIGN_LEFT)
            hintLeftParams.removeRule(RelativeLayout.ALIGN_RIGHT)
            hintLeftParams.removeRule(RelativeLayout.ALIGN_START)
            (findCachedView(ivScrollHintLeft) as ImageView).setImageResource(R.drawable.ic_keyboard_arrow_up_24dp)
            hintRightParams.topMargin = 0
            hintRightParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            hintRightParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            hintRightParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            hintRightParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
            hintRightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            (findCachedView(ivScrollHintRight) as ImageView).setImageResource(R.drawable.ic_keyboard_arrow_down_24dp)

            (findCachedView(ViewIds.flTopLoadingBar) as FrameLayout?)?.visibility = View.GONE
            (findCachedView(ViewIds.flBottomLoadingBar) as FrameLayout?)?.visibility = View.GONE
            (findCachedView(ViewIds.flLeftLoadingBar) as FrameLayout?)?.visibility = View.VISIBLE
            (findCachedView(ViewIds.flRightLoadingBar) as FrameLayout?)?.visibility = View.VISIBLE
        }

        // Centre the toolbar vertically when the action bar is taller than the editor bar
        val actionBarHeight = ToolbarActivity.actionBarHeight
        // Both values are the action bar height read in onCreate, so the toolbar moves only when
        // the current action bar height differs: 64 px against 56 px shifts it down by 4 px.
        val barHeight = toolMenuDuration
        if (actionBarHeight > barHeight) {
            toolbar?.let {
                ThemeUtils.translateDown((actionBarHeight - barHeight) / 2, it)
                it.requestLayout()
            }
        }
        // Runs last so the overlay follows the bar's new position.
        layoutElementActionsBar()
    }

    /**
     * Opens or silently refreshes the photo picker. Background mode picks the editor background,
     * otherwise an image. The background option is disabled when the background can't change, or
     * when an existing image (non-null [elementId]) is being replaced. It opens fullscreen only
     * when adding a new image.
     */
    open fun openPhotoPicker(elementId: String?, background: Boolean, silentUpdate: Boolean) {
        this.editingElementId = elementId
        val fragment = Screen.PULL_OUT_PHOTO_PICKER.create()
        FragmentArgs.withArgs(
            fragment,
            "argMediaPickingFlow" to (if (background) MediaPickingFlow.EDITOR_BACKGROUND else MediaPickingFlow.EDITOR_IMAGE).name,
            "argDisableBackgroundPicker" to (!canChangeBackground() || !background && elementId != null)
        )
        if (silentUpdate) {
            FragmentUtils.getOrCreateArguments(fragment).putString("argRestrictions", restrictions.toString())
            Event("cmdSilentUpdate", fragment.arguments).post(0L)
        } else {
            loadAndShowInPulloutPicker(fragment, elementId == null && !background)
        }
    }

    /**
     * Uses [messageRes] or, when null, the default finish-editing question, and passes [onYes] to
     * AskIfOkToFinishEditingAlert.
     */
    fun askIfOkToFinishEditingAndDoOnYes(messageRes: Int?, onYes: () -> Unit) {
        alertCompatResource(messageRes ?: R.string.finish_editing_and_go_back_q, null, AskIfOkToFinishEditingAlert(onYes)).showCompat()
    }

    /**
     * Opens or silently refreshes the video picker. pickingYouTube is true only for an explicit
     * true, and argYouTube is added only when [youTube] isn't null. It opens fullscreen only when
     * adding a new video.
     */
    open fun showVideoPicker(elementId: String?, youTube: Boolean?, silentUpdate: Boolean) {
        this.editingElementId = elementId
        pickingYouTube = youTube == true
        val fragment = Screen.PULL_OUT_VIDEO_PICKER.create()
        FragmentArgs.withArgs(fragment, "argMediaPickingFlow" to "EDITOR_VIDEO")
        if (youTube != null) {
            FragmentUtils.getOrCreateArguments(fragment).putBoolean("argYouTube", youTube)
        }
        if (silentUpdate) {
            FragmentUtils.getOrCreateArguments(fragment).putString("argRestrictions", restrictions.toString())
            Event("cmdSilentUpdate", fragment.arguments).post(0L)
        } else {
            loadAndShowInPulloutPicker(fragment, elementId == null)
        }
    }

    /**
     * Listener holders from initializeKeyboardHeightObserver, kept so updateEditorViews can remove
     * the listeners.
     */
    var editorOverlayHelper: ViewListenerHolder? = null

    var coordinatorLayoutListener: ViewListenerHolder? = null

    /**
     * The element the font picker or text editor works on; cmdShowFontPicker and cmdEditElement
     * compare against it.
     */
    var selectedElement: EditorElement? = null

    /**
     * Text of the element the font picker opened for, or empty; clearSelection resets it.
     */
    var currentTag: String = ""

    /**
     * Drops the whole selection. offsetFromKeyboard is cleared first so pullOutState no longer
     * counts as keyboard-locked during the reset. elements, elements2 and selectedElements end up
     * as one shared empty list, and cmdEditorElementsSelected is posted with it.
     */
    open fun clearSelection() {
        pullOutState.offsetFromKeyboard = null

        onScreenChanged(getCurrentScreen())

        currentTag = ""
        selectedElement = null
        elements = mutableListOf()
        elements2 = elements
        selectedElements = elements
        toggleToolMenu(false, false)
        resetPullOutPicker()

        refreshItems()

        Event("cmdEditorElementsSelected", elements).post(0L)
    }

    /**
     * Dismisses every balloon except the one for [except]. Only a null [except] empties the map;
     * otherwise dismissed balloons stay cached and processElementAction can show them again.
     */
    fun dismissBalloonPopups(except: ElementActionItem?) {
        synchronized(actionPopups) {
            for ((item, popup) in actionPopups)
                if (item != except) popup?.dismiss()

            if (except == null)
                actionPopups.clear()
        }
    }

    /**
     * Runs [action] on the element of every list item or part whose action is [elementActionType],
     * then recomputes the item's icon, title and colour and rebinds it. Parts are searched too, so
     * an action shown only inside a balloon is reached.
     */
    fun applyActionToElements(elementActionType: ElementActionType, action: (EditorElement) -> Unit) {
        items.map { item ->
                mutableListOf(item).apply { addAll(item.parts) }
            }
            .flatten()
            .filter { it.action == elementActionType }
            .forEach { item ->
                action(item.element)
                item.icon = item.computeIcon()
                item.title = item.computeTitle()
                item.color = item.computeColor(this)
                updateItem(item)
            }
    }

    /**
     * Shows [item]'s icon and title in a pair of views from the list or a balloon. Views are
     * reused, so padding is cleared for normal icons and set to 3 dp for the fill colour icon on
     * every bind. Normal icons are tinted with the item's colour, or the inactive icon colour when
     * it is 0. Any failure clears the image but the title is still set.
     */
    fun bindElementAction(item: ElementActionItem, ivFormatAction: ImageView, tvFormatAction: TextView) {
        val error = try {
            val isFillColor = item.icon == R.drawable.editor_fill_color

            if (!isFillColor) {
                if (ivFormatAction.paddingTop > 0) ivFormatAction.setPadding(0, 0, 0, 0)
                ivFormatAction.setImageResource(item.icon)
            }

            AppUtils.setImageTint(ivFormatAction, if (isFillColor)
                0
            else
                item.color.takeIf { it != 0 } ?: ThemeUtils.getColor(R.color.iconInactive, this)
            )

            // The fill color icon is colored through its drawable rather than an image tint
            if (isFillColor) {
                if (ivFormatAction.paddingTop == 0) {
                    val padding = ThemeUtils.dpToPxInt(3)
                    ivFormatAction.setPadding(padding, padding, padding, padding)
                }
                ivFormatAction.setImageDrawable(
                    ThemeUtils.getDrawable(item.icon, this).apply {
                        // The fill gets the item's colour, with the theme's primary colour,
                        // falling back to the primary colour resource, as the second colour.
                        tintFillColor(item.color, ThemeUtils.getThemeColor(this@EditorActivity, R.attr.colorPrimary, ThemeUtils.getColor(R.color.primary, this@EditorActivity)))
                    }
                )
            }
            null
        } catch (t: Throwable) {
            Logger2.log(t, 6)
            t
        }

        if (error != null) ivFormatAction.setImageDrawable(null)

        tvFormatAction.text = item.title
    }

    /**
     * Removes the two continuous layout listeners from initializeKeyboardHeightObserver; runs
     * before a configuration change registers new ones and on destroy.
     */
    fun updateEditorViews() {
        coordinatorLayoutListener?.removeListeners(coordinatorLayout)
        editorOverlayHelper?.removeListeners(rlEditorView)
    }

    open fun selectElements(elements: Set<EditorElement>) =
        onElementsSelected(elements.toList(), false)

    /**
     * Title for the animations screen: element animations when any selected element offers
     * Animate, page animations otherwise, followed by a small beta tag in the accent colour.
     */
    fun buildAnimationsLabel(): Spanned {
        val hasAnimationOnElements = elements.any { element ->
            element.applicableActions.any { it.action == ElementActionType.Animate }
        }

        return fromHtml((if (hasAnimationOnElements)
            ThemeUtils.getString(R.string.element_animations)
        else
            ThemeUtils.getString(R.string.page_animations)
        ).plus(" <small><font color='${toHexColor(ThemeUtils.getDefaultAccentColor(this))}'>${ThemeUtils.getString(R.string.beta)}</font></small>"))
    }

    /**
     * A throw from the action is reported with the element type and action, and the user gets the
     * error dialog instead of a crash.
     */
    final override fun onItemClick(position: Int, v: View) {
        val item = items[position]
        try {
            logActionClicked(item.action.name)

            processElementAction(item, position, view = v)
        } catch (t: Throwable) {
            Logger2.report(Exception("Error processing element ${item.element.type}, action ${item.action}", t))
            logError("editor_error", t, null)
        }
    }

    /**
     * Returns the actions offered for [editorElements]. Several elements are first merged into one
     * multi-select element whose properties and actions combine those of the selection.
     */
    @Suppress("SuspiciousIndentAfterControlFlowStatement")
    open fun getApplicableActionsForElements(editorElements: List<EditorElement>, fromPicker: Boolean): List<ElementActionItem> =
        when {
            editorElements.isEmpty() -> ArrayList()
            // One element: its own actions, with Layers put first for a group or a sticker with
            // texts unless the layers screen is open. The prepended form is a copy, so
            // element.applicableActions itself is unchanged. The list is also handed to
            // updateExistingPickers.
            editorElements.size == 1 -> editorElements.single().let { element ->
                (if (toolsFragment == null && (element.type == ElementType.group || element.stickerTexts?.isNotEmpty() == true)) element.applicableActions.toMutableList().apply { add(0, ElementActionItem(this@EditorActivity, ElementActionType.Layers, element, 0)) } else element.applicableActions).also { updateExistingPickers(element, fromPicker, it) }
            }
            else -> {
                // Two elements where the second's stickerTexts holds the first are a sticker text
                // with its sticker, the pair onElementsSelected builds.
                val isTextSticker = editorElements.run { size == 2 && last().stickerTexts?.contains(first()) == true }

                // Several elements merge into one multiSelect element. Each property takes the
                // most inclusive value: opacity the lowest, flags true when any element has them,
                // stroke width the largest or 0 when none has one.
                EditorElement("multiSelect", ElementType.multiSelect).apply {
                    subElements = editorElements.toMutableList()
                    opacity = editorElements.map(EditorElement::opacity).minOrNull()!!
                    // Rotation is the lowest when any is negative, the highest otherwise: [-30,
                    // 10] gives -30, [10, 40] gives 40.
                    rotation = editorElements.map(EditorElement::rotation).run { if (any { it < 0 }) minOrNull() else maxOrNull() }!!.toFloat()
                    imageLocked = editorElements.any { it.imageLocked }
                    flippedHorizontally = editorElements.any { it.flippedHorizontally }
                    flippedVertically = editorElements.any { it.flippedVertically }
                    strokeWidth = editorElements.mapNotNull { it.strokeWidth }.maxOrNull() ?: 0f

                    val firstElement = editorElements.first()

                    // A colour is kept only when every element shares it; mixed colours leave the
                    // merged element's default.
                    if (editorElements.all { it.strokeColor == firstElement.strokeColor })
                        strokeColor = firstElement.strokeColor

                    if (editorElements.all { it.fillColor == firstElement.fillColor })
                        fillColor = firstElement.fillColor

                    // Shape and stroke lists come from the element with the most of them. Each
                    // index keeps its colour only when every element that has that index agrees:
                    // fills [red, blue] and [red] give red at 0, and blue at 1 since only one
                    // element has it.
                    vectorShapes = editorElements.maxByOrNull { it.vectorShapes?.size ?: 0 }?.vectorShapes?.mapIndexed { index, vectorShape ->
                        EditorElement(vectorShape.id, vectorShape.type).apply {
                            if (editorElements.mapNotNull { it.vectorShapes?.getOrNull(index)?.fillColor }.all { it == vectorShape.fillColor })
                                fillColor = vectorShape.fillColor
                        }
                    }?.toMutableList()

                    vectorStrokes = editorElements.maxByOrNull { it.vectorStrokes?.size ?: 0 }?.vectorStrokes?.mapIndexed { index, vectorStroke ->
                        EditorElement(vectorStroke.id, vectorStroke.type).apply {
                            if (editorElements.mapNotNull { it.vectorStrokes?.getOrNull(index)?.strokeColor }.all { it == vectorStroke.strokeColor })
                                strokeColor = vectorStroke.strokeColor
                        }
                    }?.toMutableList()

                    textSettings = (editorElements.firstOrNull { it.textSettings?.font?.synthetic == true } ?: editorElements.firstOrNull { it.textSettings != null })?.textSettings?.clone()
                    textSettings?.bold = editorElements.any { it.textSettings?.bold == true }
                    textSettings?.italic = editorElements.any { it.textSettings?.italic == true }
                    textSettings?.underlined = editorElements.any { it.textSettings?.underlined == true }
                    textSettings?.uppercase = editorElements.any { it.textSettings?.uppercase == true }

                    // Any element whose alignment differs from the chosen settings makes the
                    // merged alignment unknown.
                    if (editorElements.any { it.textSettings?.let { settings -> settings.alignment != textSettings?.alignment } == true })
                        textSettings?.alignment = TextSettings.Alignment.unknown

                    val settings = editorElements.mapNotNull { it.textSettings }

                    // Spacings and widths take the minimum. A safe-call assignment evaluates its
                    // right side only when textSettings isn't null, and then at least one element
                    // has settings, so each !! finds a value.
                    textSettings?.wordSpacing = settings.minOfOrNull { it.wordSpacing }!!
                    textSettings?.paragraphSpacing = settings.minOfOrNull { it.paragraphSpacing }!!
                    textSettings?.lineHeight = settings.minOfOrNull { it.lineHeight }!!
                    textSettings?.letterSpacing = settings.minOfOrNull { it.letterSpacing }!!
                    textSettings?.outlineWidth = settings.minOfOrNull { it.outlineWidth }!!

                    autoPlay = editorElements.any { it.autoPlay }
                    moveToNext = editorElements.any { it.moveToNext }
                    videoControls = editorElements.any { it.videoControls }
                    fullscreen = editorElements.any { it.fullscreen }
                    loop = editorElements.any { it.loop }
                    mute = editorElements.any { it.mute }

                    // Each new action is added at once, so later elements don't repeat it
                    editorElements.forEach { element ->
                        element.applicableActions.mapNotNullTo(applicableActions) { action ->
                            if (!isTextSticker && (action.action in setOf(ElementActionType.EditText, ElementActionType.LayerOrderAll, ElementActionType.Filters, ElementActionType.UseAsBackground, ElementActionType.Crop, ElementActionType.RemoveBackground, ElementActionType.ReplaceImage, ElementActionType.ReplaceElement,
                                    ElementActionType.ConvertToImageBox, ElementActionType.Ungroup, ElementActionType.ReplaceVideo, ElementActionType.ViewVideo, ElementActionType.AddLink, ElementActionType.RemoveLink) ||
                                elements2.size < editorElements.size && action.action in setOf(ElementActionType.Group, ElementActionType.Delete, ElementActionType.Duplicate, ElementActionType.Unlock, ElementActionType.Lock, ElementActionType.Alignment))
                            )
                                // Outside a sticker text, actions that work on one element alone
                                // (edit text, crop, filters, replace, links, ungroup and the like)
                                // are dropped; when elements2 is smaller than the merged list,
                                // group, delete, duplicate, lock, unlock and alignment are dropped
                                // too.
                                null
                            else if (applicableActions.any { it.action == action.action && it.index == action.index }) {
                                null
                            } else {
                                // For a sticker text each action stays on the element that offered
                                // it; otherwise it acts on the merged element. Parts are copied
                                // the same way.
                                val actionElement = if (isTextSticker) element else this
                                ElementActionItem(this@EditorActivity, action.action, actionElement, action.index).apply {
                                    action.parts.mapTo(parts) {
                                        ElementActionItem(this@EditorActivity, it.action, actionElement, it.index)
                                    }
                                }
                            }
                        }
                    }

                    // With the combined text style present, the separate weight actions are
                    // removed.
                    if (applicableActions.any { it.action == ElementActionType.TextStyleAll })
                        applicableActions.removeAll { it.action == ElementActionType.TextStyleRegular || it.action == ElementActionType.TextStyleLight || it.action == ElementActionType.TextStyleBold || it.action == ElementActionType.TextStyleBlack }

                    // Items holding Arrange as a part are removed unless elements2 is non-empty
                    // and every element in it permits element_position.
                    if (elements2.isNotEmpty()) {
                        if (elements2.any { !it.permitted("element_position") })
                            applicableActions.removeAll { it.parts.any { it.action == ElementActionType.Arrange } }
                    } else
                        applicableActions.removeAll { it.parts.any { it.action == ElementActionType.Arrange } }

                    // A sticker text loses Animation and is ordered with OrdinalComparator.
                    if (isTextSticker) {
                        applicableActions.removeAll { it.action == ElementActionType.Animation }
                        if (applicableActions.size > 1)
                            applicableActions.sortWith(OrdinalComparator<ElementActionItem>())
                    } else {
                        // Full selection means elements2 holds as many elements as were merged.
                        val isFullSelection = elements2.size == editorElements.size
                        val isInSelectionMode = toolsFragment != null

                        // An existing Group entry is removed, with Layer and Ungroup, when any
                        // element in elements2 forbids grouping; without one, a full selection
                        // gets a Group item.
                        if (applicableActions.any { it.action == ElementActionType.Group }) {
                            if (elements2.isNotEmpty() && elements2.any { !it.permitted("element_grouping") })
                                applicableActions.removeAll { it.action == ElementActionType.Group || it.action == ElementActionType.Layer || it.action == ElementActionType.Ungroup }
                        } else if (isFullSelection) {
                            applicableActions += ElementActionItem(this@EditorActivity, ElementActionType.Group, this, 0)
                        }

                        // Layers is added for a full selection unless the layers screen is open.
                        if (isFullSelection && !isInSelectionMode)
                            applicableActions += ElementActionItem(this@EditorActivity, ElementActionType.Layers, this, 0)

                        if (applicableActions.size > 1)
                            applicableActions.sortWith(OrdinalSortComparator<ElementActionItem>())

                        // Group moves right behind Layers, or to the front
                        if (isFullSelection) {
                            // Group is taken out together with LayerOrderAll, Layer and Ungroup,
                            // then put back just after Layers, or first when Layers is missing or
                            // the layers screen is open: sorted [Layers, Align, Group] becomes
                            // [Layers, Group, Align].
                            applicableActions.firstOrNull { it.action == ElementActionType.Group }?.let { group ->
                                applicableActions.removeAll { it.action == ElementActionType.LayerOrderAll || it.action == ElementActionType.Group || it.action == ElementActionType.Layer || it.action == ElementActionType.Ungroup }
                                applicableActions.add(if (!isInSelectionMode) applicableActions.indexOfFirst { it.action == ElementActionType.Layers }.takeIf { it >= 0 }?.plus(1) ?: 0 else 0, group)
                            }
                        }
                    }
                }.apply {
                    // Pickers are synced against the text of a sticker text, or else the merged
                    // element.
                    updateExistingPickers(
                        if (isTextSticker) editorElements.first() else this,
                        fromPicker,
                        applicableActions
                    )
                }.applicableActions
            }
        }

    /**
     * Runs after super.finish().
     */
    var finishCallback: (() -> Unit)? = null
    /**
     * Created once by setupCoordinatorBehavior and put back on the app bar each time the pull-out
     * unlocks.
     */
    var nestedScrollBehavior: NestedScrollViewBehavior? = null

    /**
     * The bottom bar (portrait) or right bar (landscape) shows only while the editor panel isn't
     * visible and there is no toolbar menu.
     */
    fun updateEditorBarsVisibility(isEditorVisible: Boolean) {
        val visibility = if (!isEditorVisible && !hasToolbarMenu()) View.VISIBLE else View.GONE
        if (isLandscape()) llEditorRightBar.visibility = visibility
        else llEditorBottomBar.visibility = visibility
    }

    /**
     * Hides or shows the toolbar along with the top bar (portrait) or left bar (landscape). In
     * toolbar-menu mode a request to show is ignored, while hiding still works.
     */
    fun setEditorToolbarsHidden(hidden: Boolean) {
        if (hasToolbarMenu() && !hidden) return
        val visibility = if (hidden) View.GONE else View.VISIBLE
        toolbar?.visibility = visibility
        if (isLandscape()) rlEditorLeftBar.visibility = visibility
        else rlEditorTopBar.visibility = visibility
    }

    override fun finish() {
        super.finish()
        finishCallback?.invoke()
    }

    /**
     * 0 until the coordinator is measured; togglePullOutPicker waits for a positive value and
     * onOffsetChanged uses the screen height instead.
     */
    fun getBottomBarHeight() = coordinatorLayout?.measuredHeight ?: 0

    /**
     * Stops the app bar from being dragged by touch, so only nested scrolling moves it.
     */
    private class NonDraggableCallback : AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout) = false
    }

    /**
     * The behavior is built once around pullOutState, so it reads the live state, and is installed
     * on the app bar on every call; lockPullOut and cmdBlockPullOutPicker remove it.
     */
    fun setupCoordinatorBehavior() {
        Logger2.verbose("setupCoordinatorBehavior")
        if (nestedScrollBehavior == null) {
            nestedScrollBehavior = NestedScrollViewBehavior(pullOutState)
            nestedScrollBehavior?.setDragCallback(NonDraggableCallback())
        }

        (appBarLayout?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior =
            nestedScrollBehavior
    }

    /**
     * Titles the overlay and shows [fragment] in the container with the open transition;
     * onBackStackChanged hides the overlay once the back stack or container is empty.
     */
    fun openOptionFragment(fragment: ScreenFragment) {
        tvEditorOverlayTitle.setText(R.string.select_an_option)
        showFragment(fragment, R.id.container, Transition.OPEN, true)
    }

    /**
     * Shows a dialog for [reason]: the suggest-contact dialog when [json] is given, otherwise the
     * contact-error dialog with [t]. Each dialog's action calls logError again with the same
     * arguments, which shows the same dialog again.
     */
    fun logError(reason: String, t: Throwable, json: JSONObject?) {
        if (json != null)
            showSuggestContactDialog(reason, onAction1 = {
                logError(reason, t, json)
            })
        else showContactErrorDialog(reason, t, onAction3 = {
            logError(reason, t, null)
        })
    }

    /**
     * Returns null without an element. TextFont is remembered as the selected action unless it
     * already is, so updateExistingPickers can find it. The element's permissions go into
     * restrictionsJson under its type key, and its text, style, family, upload flag and rounded
     * font size (0 without settings) become arguments.
     */
    open fun showFontPicker(element: EditorElement?, silent: Boolean): Unit? {
        element ?: return null

        if (selectedAction?.action != ElementActionType.TextFont) {
            selectedAction =
                element.applicableActions.firstOrNull { it.action == ElementActionType.TextFont }
        }
        selectedElement = element
        currentTag = element.text ?: ""
        restrictionsJson.put(element.type.key, element.permissions)
        val frag = Screen.PULL_OUT_FONT_PICKER.create()
        frag.withArgs(
            "argElementType" to element.type.ordinal,
            "argStyle" to (element.textSettings?.font?.style ?: ""),
            "argFamilyIsUploaded" to (element.textSettings?.font?.fontFamily?.hasContext() == true)
        )
        frag.putSearchQuery(element.text)
        frag.setFamilyArgument(element.textSettings?.font?.fontFamily?.family)
        frag.putFontSize(element.textSettings?.fontSize?.roundToInt() ?: 0)
        if (silent) {
            frag.args.putString("argRestrictions", restrictionsJson.toString())
            Event("cmdSilentUpdate", frag.arguments).post(0L)
        } else {
            doWhenRunning {
                ShowFontPickerCallback(frag)(this@EditorActivity)
            }
        }
        return Unit
    }

    /**
     * Keyboard and bar colours are reset before the base class pops the screen.
     */
    override fun tryPopScreen(): Boolean {
        hideKeyboard(null)
        setBarsColorMode()
        return super.tryPopScreen()
    }

    /**
     * Fades the progress overlay in and makes the bar indeterminate. It never hides the overlay,
     * which refresh does; a false argument with the overlay already visible leaves it as is.
     */
    fun showProgress(isVisible: Boolean) {
        if (isVisible || flProgress.visibility != View.VISIBLE) {
            flProgress.fadeIn()
            progressBar.isIndeterminate = true
        }
    }

    /**
     * A successful result for request 9103 hands its item extra, 0 when missing, to
     * colorSelectedCallback, expanding the app bar if the colour picker is current. Every other
     * result, including a failed 9103, reaches pickers as cmdPickerOnActivityResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 9103 &&
            resultCode == Activity.RESULT_OK
        ) {
            if (getCurrentScreen()?.screen == Screen.PULL_OUT_COLOR_PICKER)
                setAppBarExpanded(true)

            colorSelectedCallback?.invoke(data?.getIntExtra("item", 0) ?: 0)
        } else
            Event("cmdPickerOnActivityResult", number = requestCode, obj = resultCode, intent = data).post(0L)
    }

    /**
     * The overlay hides once nothing is on the back stack or its container is empty; the main bars
     * then come back.
     */
    final override fun onBackStackChanged() {
        super.onBackStackChanged()
        if (supportFragmentManager.backStackEntryCount == 0 || container.childCount == 0)
            llEditorOverlay.visibility = View.GONE
        updateEditorBarsVisibility(false)
    }

    /**
     * The layout listeners are removed before the base class handles the change and registered
     * again afterwards; the layout is rebuilt for the new orientation, and the pull-out is
     * reapplied with its saved height once the app bar is laid out.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        updateEditorViews()
        super.onConfigurationChanged(newConfig)
        // On tablets other than Chrome OS the status bar is translucent only in landscape
        if (!isLargeTablet && isTablet() && !isChromeOs()) {
            if (isLandscape())
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            else
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            setBarsColorMode(statusDark = true)
        }
        setupEditorLayout()
        appBarLayout?.onLaidOut(null) {
            if (pullOutState.shown) {
                togglePullOutPicker(
                        true,
                        pullOutState.desiredHeight,
                        true,
                        pullOutState.fullscreen,
                        pullOutState.forceHeight)
            } else {
                setAppBarExpanded(true)
            }
        }
        // The keyboard stays only while an element is being edited.
        if (selectedElement == null)
            hideKeyboard(null)

        initializeKeyboardHeightObserver()

        (coordinatorLayout?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            // A bottom margin left on the coordinator is cleared; insets are then requested again
            // so the insets listener sets them for the new configuration.
            if (it.bottomMargin != 0) {
                it.bottomMargin = 0
                coordinatorLayout?.requestLayout()
            }
        }

        coordinatorLayout?.requestApplyInsets()
    }

    /**
     * Builds the editor in order: list scroll handling, control listeners, logo and labels, layout
     * for the orientation, coordinator behavior, insets listener and keyboard observer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read before setupEditorLayout below, which compares the action bar height against it.
        toolMenuDuration = ToolbarActivity.actionBarHeight

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // True from the start of a drag until its first horizontal movement.
            var dragging = false

            // Any state other than dragging marks the user active with argument 3.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> dragging = true
                    else -> flagUserAsActive(this@EditorActivity, false, 3)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Balloons are anchored to list rows, so any scroll closes them.
                dismissBalloonPopups(null)

                // Edge fades and scroll hints fade in over the first and last 20dp of scrolling
                val v = !isLandscape()
                val offset = if (v) recyclerView.computeHorizontalScrollOffset() else recyclerView.computeVerticalScrollOffset()
                // alphaLeft is the distance scrolled over 20 dp: 10 dp scrolled gives 0.5, 20 dp
                // or more gives 1 or more. Hints become clickable above 0.5.
                val alphaLeft = offset / ThemeUtils.dpToPx(20f)
                findCachedView(Ids.vActionsFadeLeft)!!.alpha = alphaLeft
                (findCachedView(Ids.ivScrollHintLeft) as com.dorderio.core.view.ImageView).alpha = alphaLeft

                val range = if (v) recyclerView.computeHorizontalScrollRange() else recyclerView.computeVerticalScrollRange()
                val extent = if (v) recyclerView.width else recyclerView.height
                // This reduces to the distance still scrollable over 20 dp: 10 dp left gives 0.5,
                // and the end of the list gives 0.
                val alphaRight = 1f - (range - extent - offset - ThemeUtils.dpToPx(20f)).let { it / -ThemeUtils.dpToPx(20f) }
                findCachedView(Ids.vActionsFadeRight)!!.alpha = alphaRight
                (findCachedView(Ids.ivScrollHintRight) as com.dorderio.core.view.ImageView).alpha = alphaRight

                (findCachedView(Ids.ivScrollHintLeft) as com.dorderio.core.view.ImageView).isClickable = alphaLeft > .5f
                (findCachedView(Ids.ivScrollHintRight) as com.dorderio.core.view.ImageView).isClickable = alphaRight > .5f

                // The first horizontal movement of a drag marks the user active once, with
                // argument 1; a vertical list reports dx 0 and never does.
                if (dx != 0 && dragging) {
                    dragging = false
                    flagUserAsActive(this@EditorActivity, false, 1)
                }
            }
        })

        // System UI visibility changes go to SystemUiVisibilityListener through the deprecated
        // API.
        @Suppress("DEPRECATION")
        window.decorView.setOnSystemUiVisibilityChangeListener(SystemUiVisibilityListener(this))

        (findCachedView(Ids.ivScrollHintLeft) as com.dorderio.core.view.ImageView).setOnClickListener(EditorActionClickListener(this, 0))
        (findCachedView(Ids.ivScrollHintRight) as com.dorderio.core.view.ImageView).setOnClickListener(EditorToolbarClickListener(this, 0))

        // On narrow screens, place undo/redo between the multimedia and export buttons
        if (windowSizeReversed.x <= 320) {
            ((findCachedView(Ids.llUndoRedoP) as LinearLayout).layoutParams as RelativeLayout.LayoutParams).apply {
                removeRule(RelativeLayout.CENTER_IN_PARENT)
                addRule(RelativeLayout.CENTER_VERTICAL)
                addRule(RelativeLayout.END_OF, R.id.llMultimediaP)
                addRule(RelativeLayout.START_OF, R.id.llExportP)
            }

            ((findCachedView(Ids.llUndoRedoL) as LinearLayout).layoutParams as RelativeLayout.LayoutParams).apply {
                removeRule(RelativeLayout.CENTER_IN_PARENT)
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                addRule(RelativeLayout.BELOW, R.id.llMultimediaL)
                addRule(RelativeLayout.ABOVE, R.id.llExportL)
            }
        }

        // Start: === company logo ==============================================================

        (findCachedView(Ids.ivAppLogoSmall) as ImageView).let {
            // The small logo is sized to its own layout height.
            it.showCompanyLogo(false, it.layoutParams.height, R.drawable.app_logomark)
        }

        (findCachedView(Ids.ivAppLogo) as ImageView).loadCompanyLogo(false, null, R.drawable.app_logo_full, 1)
        // With a monotone logo the full logo hides and the app name text shows instead.
        if (appLogoMonotone()) {
            (findCachedView(Ids.ivAppLogo) as ImageView?)?.visibility = View.GONE
            (findCachedView(Ids.tvAppName) as com.dorderio.core.view.TextView?)?.visibility = View.VISIBLE
        }

        // End: === company logo ================================================================

        // Start: === text resizing in toolbars =================================================

        // Keep short labels on a single line ------------------------------------------------------

        if ((findCachedView(Ids.tvElementsL) as com.dorderio.core.view.TextView?)?.trimmedText()?.length ?: 0 < 11)
            (findCachedView(Ids.tvElementsL) as TextView?)?.maxLines = 1

        // A label view that isn't found counts as length 0, and the null-safe call then changes
        // nothing.
        if ((findCachedView(Ids.tvImagesL) as com.dorderio.core.view.TextView?)?.trimmedText()?.length ?: 0 < 11)
            (findCachedView(Ids.tvImagesL) as TextView?)?.maxLines = 1

        if ((findCachedView(Ids.tvTextsL) as com.dorderio.core.view.TextView?)?.trimmedText()?.length ?: 0 < 11)
            (findCachedView(Ids.tvTextsL) as TextView?)?.maxLines = 1

        if ((findCachedView(Ids.tvVideosL) as com.dorderio.core.view.TextView?)?.trimmedText()?.length ?: 0 < 11)
            (findCachedView(Ids.tvVideosL) as TextView?)?.maxLines = 1

        if ((findCachedView(Ids.tvPagesL) as com.dorderio.core.view.TextView?)?.trimmedText()?.length ?: 0 < 11)
            (findCachedView(Ids.tvPagesL) as TextView?)?.maxLines = 1

        setupEditorLayout()

        // End: === text resizing in toolbars ===================================================

        (findCachedView(Ids.bAdd) as FrameLayout).setOnClickListener(EditorActionClickListener(this, 1))
        (findCachedView(Ids.bUndoL) as com.dorderio.core.view.ImageView).let {
            // Each control gets its own listener class and index pair, and a long press shows the
            // control's name from its string resource.
            it.setOnClickListener(EditorButtonClickListener(this, 3))
            it.setOnLongClickListener(ResourceToastListener(R.string.undo, it))
        }
        (findCachedView(Ids.bUndoP) as com.dorderio.core.view.ImageView).let {
            it.setOnClickListener(EditorActionClickListener(this, 8))
            it.setOnLongClickListener(ResourceToastListener(R.string.undo, it))
        }
        (findCachedView(Ids.bRedoL) as com.dorderio.core.view.ImageView).let {
            it.setOnClickListener(EditorToolbarClickListener(this, 8))
            it.setOnLongClickListener(ResourceToastListener(R.string.redo, it))
        }
        (findCachedView(Ids.bRedoP) as com.dorderio.core.view.ImageView).let {
            it.setOnClickListener(EditorButtonClickListener(this, 7))
            it.setOnLongClickListener(ResourceToastListener(R.string.redo, it))
        }
        (findCachedView(Ids.bShareL) as com.dorderio.core.view.ImageView).let {
            it.setOnClickListener(EditorActionClickListener(this, 9))
            it.setOnLongClickListener(ResourceToastListener(R.string.share, it))
        }
        (findCachedView(Ids.bShareP) as com.dorderio.core.view.ImageView).let {
            it.setOnClickListener(EditorToolbarClickListener(this, 9))
            it.setOnLongClickListener(ResourceToastListener(R.string.share, it))
        }
        (findCachedView(Ids.bDownloadL) as com.dorderio.core.view.ImageView).let {
            it.setOnClickListener(EditorButtonClickListener(this, 8))
            it.setOnLongClickListener(ResourceToastListener(R.string.download, it))
        }
        (findCachedView(Ids.bDownloadP) as com.dorderio.core.view.ImageView).let {
            it.setOnClickListener(EditorActionClickListener(this, 10))
            it.setOnLongClickListener(ResourceToastListener(R.string.download, it))
        }
        (findCachedView(Ids.bPrintL) as com.dorderio.core.view.ImageView).let {
            it.setOnClickListener(EditorToolbarClickListener(this, 10))
            it.setOnLongClickListener(ResourceToastListener(R.string.order_print, it))
        }
        (findCachedView(Ids.bPrintP) as com.dorderio.core.view.ImageView).let {
            it.setOnClickListener(EditorToolbarClickListener(this, 1))
            it.setOnLongClickListener(ResourceToastListener(R.string.order_print, it))
        }
        (findCachedView(Ids.bMoreL) as com.dorderio.core.view.ImageView).let {
            it.setOnClickListener(EditorButtonClickListener(this, 0))
            it.setOnLongClickListener(ResourceToastListener(R.string.more_options, it))
        }
        (findCachedView(Ids.bMoreP) as com.dorderio.core.view.ImageView).let {
            it.setOnClickListener(EditorActionClickListener(this, 2))
            it.setOnLongClickListener(ResourceToastListener(R.string.more_options, it))
        }
        (findCachedView(Ids.bAnimationL) as com.dorderio.core.view.ImageView).let {
            it.setOnClickListener(EditorToolbarClickListener(this, 2))
            it.setOnLongClickListener(ResourceToastListener(R.string.animations, it))
        }
        (findCachedView(Ids.bAnimationP) as com.dorderio.core.view.ImageView).let {
            it.setOnClickListener(EditorButtonClickListener(this, 1))
            it.setOnLongClickListener(ResourceToastListener(R.string.animations, it))
        }
        (findCachedView(Ids.bLayersP) as com.dorderio.core.view.ImageView).let {
            it.setOnClickListener(EditorActionClickListener(this, 3))
            it.setOnLongClickListener(ResourceToastListener(R.string.layers, it))
        }
        (findCachedView(Ids.bLayersL) as com.dorderio.core.view.ImageView).let {
            it.setOnClickListener(EditorToolbarClickListener(this, 3))
            it.setOnLongClickListener(ResourceToastListener(R.string.layers, it))
        }
        (findCachedView(Ids.bElementsP) as FrameLayout).setOnClickListener(EditorButtonClickListener(this, 2))
        (findCachedView(Ids.bElementsL) as RelativeLayout).setOnClickListener(EditorActionClickListener(this, 4))
        (findCachedView(Ids.bImagesP) as FrameLayout).setOnClickListener(EditorToolbarClickListener(this, 4))
        (findCachedView(Ids.bImagesL) as RelativeLayout).setOnClickListener(EditorActionClickListener(this, 5))
        (findCachedView(Ids.bTextsP) as FrameLayout).setOnClickListener(EditorToolbarClickListener(this, 5))
        (findCachedView(Ids.bTextsL) as RelativeLayout).setOnClickListener(EditorButtonClickListener(this, 4))
        (findCachedView(Ids.bVideosP) as FrameLayout).setOnClickListener(EditorActionClickListener(this, 6))
        (findCachedView(Ids.bVideosL) as RelativeLayout).setOnClickListener(EditorToolbarClickListener(this, 6))
        (findCachedView(Ids.bPagesP) as FrameLayout).setOnClickListener(EditorButtonClickListener(this, 5))
        (findCachedView(Ids.bPagesL) as RelativeLayout).setOnClickListener(EditorActionClickListener(this, 7))

        // Start: == pull-out picker ============================================================

        (findCachedView(Ids.bCancel) as com.dorderio.core.view.ImageView).setOnClickListener(EditorToolbarClickListener(this, 7))
        (findCachedView(Ids.bAccept) as com.dorderio.core.view.ImageView).setOnClickListener(EditorButtonClickListener(this, 6))

        // Touches on the pull-out wrapper and on the fake scroll view above the picker go to
        // ActivityTouchListener with indices 0 and 2.
        Logger2.v("initializePullOutPicker")

        (findCachedView(Ids.llPullOutWrapper) as LinearLayout).setOnTouchListener(ActivityTouchListener(this, 0))
        (findCachedView(Ids.nsvExpandFakeScrollView) as NestedScrollView).setOnTouchListener(EditorTouchListener(this, 2))

        // End: == pull-out picker ==============================================================

        setupCoordinatorBehavior()
        // The insets listener is set on the coordinator; updateEditorInsets and
        // onConfigurationChanged ask it to run again.
        coordinatorLayout?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it, EditorInsetsListener(this))
        }
        initializeKeyboardHeightObserver()

        (findCachedView(Ids.ivExpandChevron) as com.dorderio.core.view.ImageView).setOnClickListener(EditorButtonClickListener(this, 9))
        (findCachedView(Ids.bClose) as com.dorderio.core.view.ImageView).setOnClickListener(EditorActionClickListener(this, 11))
    }

    /**
     * The layout listeners are removed before the base class tears the views down.
     */
    override fun onDestroy() {
        updateEditorViews()

        super.onDestroy()
    }

    var viewListenerHolder: ViewListenerHolder? = null

    /**
     * Set when cmdSelectElements applies a selection.
     */
    var selectionChanged = false

    // Set by the pull-out touch listeners (setLoading) while a touch on it is in progress
    private var touchInProgress = false

    override val isLoading: Boolean
        get() = touchInProgress

    override fun setLoading(loading: Boolean) {
        touchInProgress = loading
    }

    /**
     * Cleared while the keyboard is open on Chrome OS; cmdShowElementActions reads it before
     * opening the menu.
     */
    var actionsVisible: Boolean = false

    var inited = false

    var editTextAction: ElementActionItem? = null

    /**
     * The selection as chosen, inner parts included; elements2 holds the roots that group, delete
     * and similar actions count. onElementsSelected sets both to the same list.
     */
    var elements: MutableList<EditorElement> = ArrayList()

    var elements2: MutableList<EditorElement> = ArrayList()

    /**
     * Text of the element when showTextEditor opened it, empty when it had none.
     */
    var originalText: String? = null

    /**
     * Handles editor commands posted as Event objects on the main thread; unknown commands go to
     * handleEvent.
     */
    open fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdExpandPullOutPicker" -> {
                if (!pullOutState.locked && !pullOutState.expanded) {
                    val shouldBeExpanded = !pullOutState.fullscreen && pullOutState.expanded
                    this.setAppBarExpanded(shouldBeExpanded)
                }
            }
            "cmdBlockPullOutPicker" -> {
                // Blocking (enabled true) collapses the app bar and removes its behavior so nested
                // scrolling can't move it; unblocking waits 500 ms and collapses the app bar if it
                // is still partly scrolled. Both need a shown, unlocked pull-out.
                if (pullOutState.shown && !pullOutState.locked)
                    if (event.enabled!!) {
                        setAppBarExpanded(false)
                        Logger2.v("clearCoordinatorBehavior")
                        (appBarLayout?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior = null
                    } else {
                        runDelayed(500L) {
                            if (verticalOffset < 0)
                                setAppBarExpanded(false)
                        }
                    }
            }
            "cmdSetPullOutPickerHeight" -> {
                // A height set by a picker is forced; it's ignored while the pull-out is hidden.
                if (pullOutState.shown) {
                    togglePullOutPicker(
                        shown = true,
                        desiredHeight = event.number,
                        forceUpdate = true,
                        forceHeight = true
                    )
                }
            }
            "cmdHidePullOutPicker" -> {
                closePullOutPicker()
            }
            "cmdOnLicensedFail" -> {
                // Licence events carry the hash code of the activity they are for; other
                // activities ignore them.
                if (event.number == this.hashCode()) {
                    refresh(true)
                    handleLicenseFailure()
                }
            }
            "cmdOnLicensedPing" -> {
                if (event.number == this.hashCode()) {
                    pickerVisible = false
                }
            }
            "cmdFontSelected" -> {
                // Only a font variant chosen in the editor's brand kit context applies. It is
                // applied through three actions, the combined style, bold and italic, each
                // rebinding its items.
                if (event.payload is FontSettings && (event.extra as? BrandKitContext)?.isEditor == true) {
                    setAppBarExpanded(true)
                    dismissBalloonPopups(null)

                    this.applyActionToElements(ElementActionType.TextStyleAll, ApplyFontVariantBothStyles(event.payload as FontSettings))

                    applyActionToElements(ElementActionType.Bold, ApplyFontVariantBoldStyle(event.payload as FontSettings))

                    applyActionToElements(ElementActionType.Italic, ApplyFontVariantItalicStyle(event.payload as FontSettings))
                }
            }
            "cmdUndo" -> {
                // cmdUndo runs the subclass's onToolChanged hook; cmdRedo below runs
                // onBackPressedInEditor.
                onToolChanged()
                logButtonClicked("Undo")
            }
            "cmdRedo" -> {
                onBackPressedInEditor()
                logButtonClicked("Redo")
            }
            "cmdShowFontPicker" -> {
                showFontPicker(selectedElement, false)
            }
            "cmdRequestColors" -> {
                // Answered at once with an empty action list.
                Event("cmdShowColors", ArrayList<ElementActionItem>()).post(0)
            }
            "cmdColorSelected" -> {
                if (getCurrentScreen()?.screen == Screen.PULL_OUT_COLOR_PICKER)
                    setAppBarExpanded(true)
                colorSelectedCallback?.invoke(event.number)
            }
            "cmdShowElementActions" -> {
                @Suppress("UNCHECKED_CAST")
                val actions = event.payload as List<ElementActionItem>

                // An empty list closes the tool menu; otherwise the list replaces the actions and
                // the menu opens.
                if (actions.isEmpty()) {
                    toggleToolMenu(false, false)
                } else {
                    val visible = if (actionsVisible && event.enabled != true) {
                        val actionElements = actions.map { it.element.type }.toSet()
                        val currentActionElements = this.items.map { it.element.type }.toSet()

                        actionElements.union(currentActionElements).isNotEmpty()
                    } else {
                        true
                    }
                    addAll(actions)

                    if (visible)
                        toggleToolMenu(true, true)
                }
            }
            "cmdExecuteElementAction" -> {
                    // The action is looked up among list items and their parts, as in
                    // updateExistingPickers; a match through a part runs the part with its item as
                    // parent, and event.number becomes the offset. An action not in the list is
                    // only logged. Failures are reported and the error dialog shown.
                    val elementActionType = event.payload as ElementActionType
                    val actionItem = this.items.firstOrNull {
                        it.action == elementActionType || it.parts?.any { it.action == elementActionType } == true
                    }
                    val subAction = actionItem?.takeIf { it.action != elementActionType }?.parts?.firstOrNull {
                        it.action == elementActionType
                    }
                    logActionClicked(elementActionType.name)

                    if (subAction != null) {
                        try {
                            processElementAction(subAction, this.items.indexOf(actionItem), actionItem, offset = event.number)
                        } catch (t: Throwable) {
                            val e = Exception("Error processing element ${subAction.element.type}, sub action ${subAction.action}", t)
                            Logger2.logException(e)

                            logError("editor_error", t, null)
                        }
                    } else if (actionItem != null) {
                        try {
                            processElementAction(actionItem, this.items.indexOf(actionItem), offset = event.number)
                        } catch (t: Throwable) {
                            val e = Exception("Error processing element ${actionItem.element.type}, action ${elementActionType}", t)
                            Logger2.logException(e)

                            logError("editor_error", t, null)
                        }
                    }
                }
            "cmdEditElement" -> {
                val element = event.payload as? EditorElement

                // A text element other than the one already being edited opens in the text editor
                // at once.
                if (element != selectedElement && element?.type?.isText == true) {
                    showTextEditor(element, false)
                }
            }
            "cmdHideLayers" -> {
                // Layers closed by event: when elements2 and elements are the same size the layer
                // changes are kept, actions recomputed and the menu refilled, and closeLayers
                // keeps a secondary panel open; otherwise the selection is cleared first.
                val didReorder = elements2.size == elements.size
                if (didReorder) {
                    elements = elements2

                    elements.forEach {
                        it.updateApplicableActions(this)
                    }
                } else clearSelection()

                closeLayers(didReorder)

                if (didReorder)
                    this@EditorActivity.addAll(getElementsDefault())
            }
            "cmdSelectElements" -> {
                @Suppress("UNCHECKED_CAST")
                val set = event.payload as List<EditorElement>

                // A non-empty payload becomes the selection; an empty one calls onPickerOpened and
                // clears it.
                set.takeIf { it.isNotEmpty() }?.let {
                    @Suppress("UNCHECKED_CAST")
                    val tree = event.extra as Map<String, EditorElement>

                    // Selection is tracked by the root of each selected element
                    val roots = set.mapNotNull { it.findRoot(tree) }.toSet()
                    val prevIds = elements2.map { it.id }
                    val selIds = roots.map { it.id }

                    elements = set.toMutableList()

                    // True whenever the old or new roots have an id; only when both are empty does
                    // the pull-out reset instead.
                    val keepToolsVisible = prevIds.union(selIds).isNotEmpty()

                    if (keepToolsVisible) {
                        // elements2 becomes the roots, and selectElements passes them to
                        // onElementsSelected, which replaces elements and elements2 with that root
                        // list again.
                        elements2 = roots.toMutableList()

                        selectionChanged = true
                        selectElements(roots)

                        // Going from one root to several refreshes the first row.
                        if (prevIds.size == 1 && roots.size > 1)
                            notifyItemChanged(0)
                    } else {
                        resetPullOutPicker()
                    }

                    // Elements without computed actions get them before the list is rebuilt for
                    // the current elements.
                    for (i in set)
                        if (i.applicableActions.isEmpty())
                            i.updateApplicableActions(this)

                    addAll(getElementsDefault(null))

                    toggleToolMenu(true, true)
                } ?: run {
                    onPickerOpened()
                    clearSelection()
                }
            }
            "cmdEditorCloseAndGo" -> {
                finish()
            }
            else -> handleEvent(event)
        }
    }

    /**
     * Tracks whether the pull-out is expanded, closes a fullscreen pull-out pushed back down, and
     * keeps a forced-height pull-out sized to what is visible.
     */
    final override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
        val prevOffset = verticalOffset
        super.onOffsetChanged(appBarLayout, offset)

        var height = getBottomBarHeight()
        // Before the coordinator is measured, the screen height is used as the reference height.
        if (height <= 0)
            height = resources.displayMetrics.heightPixels

        // The pull out counts as expanded once scrolled past 30% of the reference height
        if (offset > -height * 3 / 10) {
            // With a 1000 px reference the threshold is -300: offset -200 counts as collapsed,
            // -400 as expanded. The chevron updates only on a change.
            if (pullOutState.expanded) {
                pullOutState.expanded = false
                updateExpandChevron()
            }
        } else if (!pullOutState.expanded) {
            pullOutState.expanded = true
            updateExpandChevron()
        }

        // A fullscreen pull-out closes when the app bar moves back down to offset 0 or more,
        // unless a touch is in progress.
        if (!isLoading && pullOutState.fullscreen && prevOffset < offset && offset >= 0)
            closePullOutPicker()
        else if (pullOutState.shown && pullOutState.isLocked && pullOutState.forceHeight && !pullOutState.locked) {
            // Keyboard-locked with forceHeight but not user-locked, the wrapper follows the
            // visible part: desired 600, reference 1000, offset -100 give 700 px. Layout is
            // requested again through runDelayed as well.
            pullOutState.desiredHeight?.let { desired ->
                if (height > 0) {
                    val hvisible = minOf(desired, height) - offset
                    if (findViewById<FrameLayout>(R.id.flPullOutWrapper).layoutParams.height != hvisible) {
                        findViewById<FrameLayout>(R.id.flPullOutWrapper).layoutParams.height = hvisible
                        findViewById<FrameLayout>(R.id.flPullOutWrapper).requestLayout()
                        runDelayed(0) {
                            findViewById<FrameLayout>(R.id.flPullOutWrapper).requestLayout()
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // System UI and the orientation layout are redone on every resume.
        updateSystemUi()

        setupEditorLayout()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // On regaining focus, a hidden pull-out is laid out again as hidden.
        if (hasFocus) {
            updateSystemUi()

            if (!pullOutState.shown)
                togglePullOutPicker(false, forceUpdate = true)
        }
    }

    /**
     * Opens the layers screen from the subclass's getFragment2 and returns whether it did; not
     * while one is open or when getFragment2 gives null. Elements without actions leave the
     * selection first, and if any did, elements2 takes the same list and the menu is refilled.
     */
    fun showLayers(checkGroup: Boolean): Boolean {
        return if (toolsFragment == null) {
            val fragment = getFragment2(checkGroup)
            if (fragment != null) {
                if (elements.removeAll { it.applicableActions.isEmpty() }) {
                    elements2 = elements
                    this@EditorActivity.addAll(getElementsDefault())
                }

                doWhenRunning { ShowLayersCallback(fragment)(this@EditorActivity) }

                true
            } else false
        } else false
    }

    /**
     * Hides the keyboard, closes the secondary panel and hides the pull-out, in that order.
     */
    fun resetPullOutPicker() {
        hideKeyboard(this, null)

        closeSecondaryToolsIfOpen()

        togglePullOutPicker(false)
    }

    /**
     * Returns null without an element. The EditText action is remembered unless one already is.
     * With a fixed list of texts the restricted picker offers them; otherwise, when the element
     * permits text_change_content and the layers screen is closed, the text editor opens after 500
     * ms when [delayed] or at once, with the element's permissions added to restrictionsJson
     * first. Otherwise nothing opens.
     */
    open fun showTextEditor(element: EditorElement?, delayed: Boolean): Unit? {
        if (element == null)
            return null

        if (editTextAction?.action != ElementActionType.EditText)
            editTextAction = element.applicableActions.firstOrNull { it.action == ElementActionType.EditText }

        selectedElement = element
        originalText = element.text ?: ""

        val options = element.textOptions()
        if (!options.isNullOrEmpty()) {
            // Only a fixed set of texts is allowed, so offer them in a picker instead of free editing
            val fragment = Screen.RESTRICTED_PICKER.create()
            FragmentArgs.withArgs(fragment, "argOptions" to options.toTypedArray())
            FragmentUtils.putTypeIndex(fragment, RestrictedContentType.text.ordinal)
            loadAndShowInPulloutPicker(fragment)
        } else if (element.permitted("text_change_content") && toolsFragment == null) {
            runDelayed(if (delayed) 500L else 0L) {
                restrictionsJson.put(element.type.key, element.permissions)
                doWhenRunning { openTextEditor(element) }
            }
        }

        return Unit
    }

    final override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<ElementActionItem> =
        ActionViewHolder(v)

    /**
     * Fades the progress out; with [onlyIfIndeterminate] only while the bar is indeterminate.
     */
    open fun refresh(onlyIfIndeterminate: Boolean) {
        if (!onlyIfIndeterminate || findViewById<ProgressBar>(R.id.progressBar).isIndeterminate)
            findViewById<FrameLayout>(R.id.flProgress).fadeOut()
    }

    /**
     * Shows the animations tap target on this orientation's button and returns whether it was
     * shown; a hidden button shows nothing. A click on the target runs onElementsLoaded.
     */
    open fun showAnimationShowcase(): Boolean {
        val view = findViewById<ImageView>(if (isLandscape()) R.id.bAnimationL else R.id.bAnimationP)

        return view.visibility == View.VISIBLE && TapTargetHelper.showTapTargetWithDefaults(
            this,
            TapTargetHelper.createShowcaseTarget(
                view,
                getString(R.string.page_animations) + " " + getString(R.string.beta),
                getString(R.string.set_transitions_between_pages_animate_elements_together_etc),
                false
            ),
            R.string.prefsShowcaseAnimation
        ) {
            if (it == TapTargetAction.CLICK)
                onElementsLoaded()
        } != null
    }

    /**
     * Large tablets, portrait tablets and Chrome OS get opaque status and navigation bars.
     */
    final override fun onCreateWindow() {
        if ((isLargeTablet || (!isLandscape() && ThemeUtils.isTablet(this))) || ThemeUtils.isChromeOs(this))
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }

    /**
     * Shows the order print showcase if the print button is visible, and returns whether it was
     * shown.
     */
    fun showOrderPrintShowcase(): Boolean {
        val target = findViewById<ImageView>(if (isLandscape()) R.id.bPrintL else R.id.bPrintP)

        if (target.visibility != View.VISIBLE)
            return false

        return TapTargetHelper.showTapTargetWithDefaults(this,
            TapTargetHelper.createShowcaseTargetFromRes(target,
                R.string.order_print,
                R.string.print_professionally_at_the_lowest_prices_etc),
            R.string.prefsShowcasePrint
        ) { action ->
            if (action == TapTargetAction.CLICK)
                // A click on the target runs onPostShow.
                onPostShow()
        } != null
    }

    /**
     * Closes the pull-out picker if it's open, and returns whether it was open.
     */
    fun closePullOutPicker(): Boolean {
        if (pullOutState.shown) {
            // In toolbar-menu mode the editor action bar is made fully visible before the pull-out
            // hides.
            if (hasToolbarMenu()) {
                findViewById<RelativeLayout>(R.id.rlEditorAction).alpha = 1f
                findViewById<RelativeLayout>(R.id.rlEditorAction).visibility = View.VISIBLE
            }

            togglePullOutPicker(false)

            return true
        }

        return false
    }

    /**
     * Chains tap targets from the pages button. After a click on it, the export target shows when
     * wasShownStatus is true for the more-options key, and then print or, if print isn't shown,
     * animations; otherwise print or animations follow directly.
     */
    open fun showPagesAndExportShowcase() {
        val triggeringButton: View = if (isLandscape()) findViewById<RelativeLayout>(R.id.bPagesL) else findViewById<FrameLayout>(R.id.bPagesP)

        TapTargetHelper.showTapTargetWithDefaults(this,
            TapTargetHelper.createShowcaseTargetFromRes(triggeringButton,
                R.string.pages,
                R.string.view_edit_add_and_remove_pages
            ),
            pagesShowcasePrefKey
        ) { action ->
            if (action == TapTargetAction.CLICK) {
                if (TapTargetHelper.wasShownStatus(R.string.prefsShowcaseEditorMore))
                {

                    // The export target's radius is half the button's size in dp: its height in
                    // landscape, its width in portrait.
                    TapTargetHelper.showTapTargetWithDefaults(this,
                        TapTargetHelper.createShowcaseTargetFromRes(
                            (if (isLandscape()) findViewById<LinearLayout>(R.id.llExportL) else findViewById<LinearLayout>(R.id.llExportP))!!,
                            R.string.export,
                            if (canExport()) R.string.editor_export_button_hint else R.string.editor_customize_button_hint
                        ).apply { targetRadius = ThemeUtils.pxToDp(if (isLandscape()) findViewById<LinearLayout>(R.id.llExportL).height else findViewById<LinearLayout>(R.id.llExportP).width).div(2) },
                        R.string.prefsShowcaseEditorMore
                    ) {
                        if (!showOrderPrintShowcase())
                            showAnimationShowcase()
                    }
                } else if (!showOrderPrintShowcase())
                    showAnimationShowcase()
            }
        }
    }

    /**
     * Closes the secondary tools view, if one is open, and returns whether it was open.
     */
    fun closeSecondaryToolsIfOpen(): Boolean {
        val wasOpen = contentView != null

        if (wasOpen) {
            hideKeyboard(this, null)

            // The field is cleared before the fade, so a new panel can open while the old one
            // fades; the old view removes itself from its parent when the fade ends.
            contentView?.let { view ->
                contentView = null

                view.fadeOut { (view.parent as? ViewGroup)?.removeView(view) }
                appBarLayout?.let { Logger2.updateAppBar(0, it) }
            }
        }

        return wasOpen
    }

    /**
     * @param forceUpdate True to update the layout even if the states are the same.
     */
    fun togglePullOutPicker(
        shown: Boolean,
        desiredHeight: Int? = null,
        forceUpdate: Boolean = false,
        fullscreen: Boolean = false,
        forceHeight: Boolean = false
    ) {
        // Shows or hides the pull-out and sizes it through the app bar height, the wrapper and the
        // container. Its arguments are stored in pullOutState at the end, except when it returns
        // early for an unchanged state or is retried after layout.
        val height = getBottomBarHeight()
        val currentFragment = getCurrentScreen()

        if (!shown) {

            // Hiding resets the tab icons and labels of both orientations to their idle colours
            // and restores bars, keyboard, soft input mode and insets.
            findViewById<ImageView>(R.id.ivElementsL).setImageTint(ThemeUtils.getColorOnPrimary(this))
            findViewById<ImageView>(R.id.ivElementsP).setImageTint(ThemeUtils.getColorOnPrimary(this))
            findViewById<TextView>(R.id.tvElementsL).setTextColor(ThemeUtils.getSecondaryIconColor(this))
            findViewById<TextView>(R.id.tvElementsP).setTextColor(ThemeUtils.getSecondaryIconColor(this))
            findViewById<ImageView>(R.id.ivImagesL).setImageTint(ThemeUtils.getColorOnPrimary(this))
            findViewById<ImageView>(R.id.ivImagesP).setImageTint(ThemeUtils.getColorOnPrimary(this))
            findViewById<TextView>(R.id.tvImagesL).setTextColor(ThemeUtils.getSecondaryIconColor(this))
            findViewById<TextView>(R.id.tvImagesP).setTextColor(ThemeUtils.getSecondaryIconColor(this))
            findViewById<ImageView>(R.id.ivTextsL).setImageTint(ThemeUtils.getColorOnPrimary(this))
            findViewById<ImageView>(R.id.ivTextsP).setImageTint(ThemeUtils.getColorOnPrimary(this))
            findViewById<TextView>(R.id.tvTextsL).setTextColor(ThemeUtils.getSecondaryIconColor(this))
            findViewById<TextView>(R.id.tvTextsP).setTextColor(ThemeUtils.getSecondaryIconColor(this))
            findViewById<ImageView>(R.id.ivVideosL).setImageTint(ThemeUtils.getColorOnPrimary(this))
            findViewById<ImageView>(R.id.ivVideosP).setImageTint(ThemeUtils.getColorOnPrimary(this))
            findViewById<TextView>(R.id.tvVideosL).setTextColor(ThemeUtils.getSecondaryIconColor(this))
            findViewById<TextView>(R.id.tvVideosP).setTextColor(ThemeUtils.getSecondaryIconColor(this))
            findViewById<ImageView>(R.id.ivPagesL).setImageTint(ThemeUtils.getColorOnPrimary(this))
            findViewById<ImageView>(R.id.ivPagesP).setImageTint(ThemeUtils.getColorOnPrimary(this))
            findViewById<TextView>(R.id.tvPagesL).setTextColor(ThemeUtils.getSecondaryIconColor(this))
            findViewById<TextView>(R.id.tvPagesP).setTextColor(ThemeUtils.getSecondaryIconColor(this))

            // The top or left bar stays hidden while the layers screen is open.
            setEditorToolbarsHidden(toolsFragment != null)

            findViewById<ImageView>(R.id.ivExpandChevron).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPickerTitle).visibility = View.GONE
            findViewById<TextView>(R.id.tvPickerTitle).text = null
            updateEditorBarsVisibility(false)
            hideKeyboard(this, null)
            doWhenRunning { supportFragmentManager.executePendingTransactions() }
            setAppBarExpanded(true)

            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            restoreWindowInsets()

            pullOutState.offsetFromKeyboard = null
        }

        // Closes the tool menu when hiding if an item is a page, or a video part that can't add parts
        if (!shown && items.any { elementActionItem ->

                elementActionItem.element.type == ElementType.page || elementActionItem.element.type == ElementType.videoPart &&
                        elementActionItem.element.applicableActions.none { action -> action.action == ElementActionType.PartAdd }
            }) {

            toggleToolMenu(false, false)
        } else if ((currentFragment?.screen == Screen.PULL_OUT_TEXT_EDITOR || currentFragment?.screen == Screen.PULL_OUT_ANIMATIONS) && elements.isNotEmpty()) {
            // With the text editor or animations screen current and a selection, the menu is on
            // exactly when the pull-out is hidden.
            toggleToolMenu(!shown, false)
        }

        if (height > 0) {
            // lockedHeight caps the requested height at half the reference height, or the whole of
            // it with forceHeight, which also adds the visible fake scroll view while collapsed.
            // Reference 1200, desired 800: 600 without forceHeight, 800 with it, 860 with a 60 px
            // scroll view.
            val lockedHeight = if (!shown || desiredHeight == null)
                null
            else
                min(
                    desiredHeight + if (forceHeight && !pullOutState.isExpanded()) findViewById<NestedScrollView>(R.id.nsvExpandFakeScrollView).let { if (it.visibility == View.VISIBLE) it.height else 0 } else 0,
                    height / if (forceHeight) 1 else 2
                )

            // The wrapper is -1 (MATCH_PARENT) unless forceHeight, where it's lockedHeight less
            // how far the fake scroll view has scrolled, or lockedHeight itself when user-locked.
            val newHeight = when {
                lockedHeight == null -> -1
                forceHeight -> lockedHeight - if (pullOutState.locked) 0 else findViewById<NestedScrollView>(R.id.nsvExpandFakeScrollView).scrollY
                else -> -1
            }

            // User-locked with a fixed container height, the container gets lockedHeight less the
            // scroll view and a 0.5 dp divider; the divider counts only when lockedHeight was
            // capped below desiredHeight, the same case in which lockPullOut shows it.
            if (lockedHeight != null && desiredHeight != null && pullOutState.locked) {
                val wrapContent = findViewById<FragmentContainerView>(R.id.rlPullOutContainer)?.layoutParams?.height == ViewGroup.LayoutParams.WRAP_CONTENT

                if (!wrapContent) {
                    val dividerHeight =
                        if (lockedHeight < desiredHeight) ThemeUtils.dpToPx(0.5f).toInt() else 0

                    val viewHeight = lockedHeight - findViewById<NestedScrollView>(R.id.nsvExpandFakeScrollView).run {
                        if (visibility == View.VISIBLE) measuredHeight else 0
                    } - dividerHeight

                    if (findViewById<FragmentContainerView>(R.id.rlPullOutContainer)?.layoutParams?.height != viewHeight) {
                        findViewById<FragmentContainerView>(R.id.rlPullOutContainer)?.layoutParams?.height =
                            lockedHeight - findViewById<NestedScrollView>(R.id.nsvExpandFakeScrollView).run { if (visibility == View.VISIBLE) measuredHeight else 0 } - dividerHeight
                        findViewById<FragmentContainerView>(R.id.rlPullOutContainer)?.requestLayout()
                    }
                }
            }

            if (findViewById<FrameLayout>(R.id.flPullOutWrapper).layoutParams.height != newHeight) {
                findViewById<FrameLayout>(R.id.flPullOutWrapper).layoutParams.height = newHeight
                findViewById<FrameLayout>(R.id.flPullOutWrapper).requestLayout()
            }

            // Not fullscreen: when expanded or forced, the bars and the actions bar hide.
            if (!fullscreen) {
                if (pullOutState.isExpanded() || forceHeight) {
                    updateEditorBarsVisibility(true)
                    findViewById<RelativeLayout>(R.id.rlElementActionsBar).visibility = View.GONE
                }

                // With no state change and no forceUpdate the app bar expands, and an unchanged
                // desired height ends the call here without storing state.
                if (pullOutState.shown == shown && !forceUpdate) {
                    setAppBarExpanded(true)

                    if (desiredHeight == pullOutState.desiredHeight)
                        return
                }

                // App bar height is -1 (MATCH_PARENT) when hiding, after onScreenChanged hears of
                // it; otherwise the reference less lockedHeight, or half the reference. Reference
                // 1200, locked 600: 600.
                val appBarHeight = when {
                    !shown -> {
                        onScreenChanged(currentFragment)
                        -1
                    }
                    lockedHeight != null -> height - lockedHeight
                    else -> height / 2
                }

                Logger2.v("togglePullOutPicker: $shown, $appBarHeight ($desiredHeight, $lockedHeight)")

                appBarLayout?.layoutParams?.height = appBarHeight
                appBarLayout?.requestLayout()

                // With a locked height, cmdToggleNestedScrollingLock with true is posted after 200
                // ms.
                if (shown && lockedHeight != null)
                    Event("cmdToggleNestedScrollingLock", null, 0, null, null, null, null, null, null, true).post(200L)
            } else if (shown) {
                setAppBarExpanded(false)
                Event("cmdToggleNestedScrollingLock", null, 0, null, null, null, null, null, null, true).post(200L)
            }

            pullOutState.shown = shown
            pullOutState.fullscreen = fullscreen
            pullOutState.forceHeight = forceHeight
            pullOutState.desiredHeight = desiredHeight
            pullOutState.lockedHeight = lockedHeight

        } else {
            // While the coordinator has no height, the call repeats with the same arguments once a
            // global layout sees a positive height.
            coordinatorLayout!!.onGlobalLayout({ this.height > 0 }) {
                togglePullOutPicker(shown, desiredHeight, forceUpdate, fullscreen, forceHeight)
            }
        }
    }

    /**
     * Pull-out state shared with NestedScrollViewBehavior. locked is the user lock from
     * lockPullOut; isLocked is the keyboard lock and is true only while offsetFromKeyboard is set.
     * desiredHeight is the requested height and lockedHeight the capped one.
     */
    data class AppBarState(
        @JvmField var expanded: Boolean = false,
        @JvmField var locked: Boolean = false,
        var shown: Boolean = false,
        @JvmField var fullscreen: Boolean = false,
        var forceHeight: Boolean = false,
        var offsetFromKeyboard: Int? = null,
        var desiredHeight: Int? = null,
        var lockedHeight: Int? = null
    ) : NestedScrollViewBehavior.ScrollLock {

        override val isLocked get() = offsetFromKeyboard != null

        // Recorded by setToolbarHidden
        var toolbarShown = true

        // The names other callers read the same state under
        val isVisible get() = shown
        val value get() = shown
        val height get() = desiredHeight
        val maxHeight get() = desiredHeight
        val limitedHeight get() = lockedHeight
        fun isOpen() = shown
        fun isExpanded() = expanded
        fun isPulledOut() = expanded
    }

    /**
     * The single state instance; setupCoordinatorBehavior hands it to the behavior, so both read
     * the same fields.
     */
    @JvmField
    val pullOutState = AppBarState()

    val toolList: ArrayList<Any> = arrayListOf()

    /**
     * Registers two continuous layout listeners, kept in coordinatorLayoutListener and
     * editorOverlayHelper so updateEditorViews can remove them.
     */
    fun initializeKeyboardHeightObserver() {
        val runsArc = isChromeOs()

        // Captured by the listener below and updated by it across layout passes.
        var lastHeight = getBottomBarHeight()

        coordinatorLayoutListener = coordinatorLayout?.onGlobalLayout(null, continuous = true) {
            val bottomBarHeight = getBottomBarHeight()

            // A changed coordinator height relays a shown pull-out with its saved arguments, or
            // expands the app bar again.
            if (bottomBarHeight != lastHeight) {
                lastHeight = bottomBarHeight

                if (pullOutState.shown)
                    togglePullOutPicker(true, pullOutState.desiredHeight, true, pullOutState.fullscreen, pullOutState.forceHeight)
                else
                    setAppBarExpanded(true)
            }
        }

        editorOverlayHelper = rlEditorView.onGlobalLayout(null, continuous = true) {
            val r = Rect()
            window.decorView.getWindowVisibleDisplayFrame(r)

            // Only a change in visible frame height counts. The keyboard height is what the frame
            // lost against the decor height: decor 2000 px, frame 1100 px, keyboard 900 px.
            val curPage = r.height()

            if (curPage != visibleFrameHeight) {
                val h = window.decorView.height
                val keyboardHeight = h - r.height()

                // On Chrome OS, keyboard-locked: an open keyboard hides the actions, resets the
                // app bar and sizes the pull-out to offsetFromKeyboard plus the keyboard (288 +
                // 900 = 1188 px); the keyboard closing after having been open clears focus and
                // hides the pull-out.
                if (runsArc && pullOutState.isLocked) {
                    // Keyboard open
                    if (keyboardHeight > 0) {
                        actionsVisible = false
                        appBarLayout?.let { Helpers.adjustAppBar(0, it) }
                        if (pullOutState.isLocked)
                            togglePullOutPicker(true, pullOutState.offsetFromKeyboard?.plus(keyboardHeight), true)
                    }
                    // Keyboard closed + height of keyboard remembered
                    else if (lastKeyboardHeight > 0) {
                        window?.currentFocus?.clearFocus()
                        togglePullOutPicker(false)
                    }
                }
                else if (pullOutState.isLocked)
                    // Elsewhere a keyboard-locked pull-out is relaid with its saved height.
                    togglePullOutPicker(true, pullOutState.desiredHeight, true, pullOutState.fullscreen, pullOutState.forceHeight)

                lastKeyboardHeight = keyboardHeight
                visibleFrameHeight = curPage
            }
        }
    }

    /**
     * Every show waits until the activity is running; showInContainer is the immediate form.
     */
    final override fun show(id: Int, screen: ScreenFragment, animation: Transition?, animate: Boolean, addToBackStack: Boolean, chained: Boolean) {
        doWhenRunning { super.show(id, screen, animation, animate, addToBackStack, chained) }
    }

    open fun onScreenChanged(fragment: ScreenFragment?) { }

    /**
     * Hooks for the subclass; the code here calls onElementsLoaded from the animations showcase,
     * onPickerOpened when an event clears the selection, onToolChanged for cmdUndo and
     * onBackPressedInEditor for cmdRedo.
     */
    abstract fun onEditorReady()
    abstract fun onElementsLoaded()
    abstract fun onToolsLoaded()
    abstract fun onPickerOpened()
    abstract fun onPickerClosed()
    abstract fun onSaveStarted()
    abstract fun onSaveFinished()
    open fun onPostShow() { }

    fun onInitialized() { }

    abstract fun onBackPressedInEditor()

    abstract fun onPageChanged()

    abstract fun onSelectionChanged()

    /**
     * No empty-state text for the actions list.
     */
    final override val emptyTextResId: Int
        get() = 0

    final override fun isLiftOnScroll() = true

    final override fun getLayoutRes(viewType: Int) = R.layout.item_element_action

    /**
     * Subclasses return the layers screen; [first] is showLayers' checkGroup.
     */
    open fun getFragment2(first: Boolean): ScreenFragment? = null

    final override fun hasOpaqueWindowBackground() = !isDarkMode()

    /**
     * Outside-touch handling applies to every EditText except editText and etText.
     */
    final override fun shouldHandleTouchOutside(v: EditText) =
            v.id != R.id.editText && v.id != R.id.etText

    /**
     * Toolbar-menu mode, off here; it changes which bars show and whether the tool menu stays
     * open.
     */
    open fun hasToolbarMenu(): Boolean = false

    fun markFinishing() {
        finishing = true
    }

    open fun needsBottomMenuToggle(): Boolean = false

    final override fun getLayoutRes(): Int = R.layout.activity_editor

    // The layers panel: its callers refresh it, reload its layers and keep the toolbars hidden while it is open
    open val toolsFragment: ScreenFragment?
        get() = findLayersScreen()

    /**
     * Keyboard height from the previous layout pass, which lets the observer tell a keyboard that
     * just closed from one never shown.
     */
    private var lastKeyboardHeight = 0

    final override val needsRefresh: Boolean
        get() = false

    var editable = false
    open fun isFullscreen() = false

    val pendingActions: ConcurrentLinkedQueue<Any> = ConcurrentLinkedQueue()

    /**
     * Reports an error; notifyEditorError passes the reason and stack trace as the first two
     * arguments.
     */
    abstract fun sendError(uiErrorMessage: String? = null, shouldLogError: String? = null, errorObj: JSONObject? = null)

    /**
     * Runs an action this class doesn't handle itself and returns whether it did.
     * processElementAction passes its offset as [position] and silentRefresh as [force], with the
     * filtered elements.
     */
    abstract fun handleElementAction(item: ElementActionItem, position: Int, force: Boolean, elements: List<EditorElement>, callback: () -> Unit): Boolean

    /** The visible frame height the keyboard observer last saw. */
    var visibleFrameHeight = 0

    /** Set while a picker is shown; the licence ping and the editor's refreshes clear it. */
    open var pickerVisible = false

    /** Whether the element, photo and text pickers add their own elements (argAddOwnElements). */
    abstract val isPickerLocked: Boolean

    /** A view of the editor layout, looked up once and then kept (the layout's view cache). */
    fun findCachedView(id: Int): View? = findCachedViewById(id)

    /** The screen shown in the pull-out picker. */
    val pullOutFragment: ScreenFragment?
        get() = supportFragmentManager.findFragmentById(R.id.rlPullOutContainer) as? ScreenFragment

    /** The layers screen while it is open beside the editor. */
    fun findLayersScreen(): ScreenFragment? =
        supportFragmentManager.findFragmentById(R.id.layersContainer) as? ScreenFragment

    /** The text editor of the pull-out picker while it is active. */
    fun activeEditorFragment(): ScreenFragment? =
        pullOutFragment?.takeIf { it.screen == Screen.PULL_OUT_TEXT_EDITOR && it.isActive() }

    /**
     * Whether the background can change at all: its restrictions allow a new image or colour. A
     * design without background restrictions is restricted only when background permissions apply.
     */
    fun canChangeBackground(): Boolean =
        restrictionsJson.optString(ElementType.background.enumName, "").takeIf { it.isNotEmpty() }
            ?.let { JSONObject(it).optJSONObject("basic") }
            ?.let { it.hasPermission("image") || it.hasPermission("color") }
            ?: !isBackgroundPermissionsEnabled()

    /** The actions for [elements], or for the selection when null. */
    fun getElementsDefault(elements: List<EditorElement>? = null, fromPicker: Boolean = false): List<ElementActionItem> =
        getApplicableActionsForElements(elements ?: this.elements, fromPicker)

    /**
     * Starts editing [element]: a text the user chose opens in the text editor, anything else
     * becomes the selection.
     */
    open fun editElement(element: EditorElement?, controlledByUser: Boolean): Unit? = element?.let {
        // Returns null for a null element. A non-text element already among the selected elements
        // is left as it is.
        if (controlledByUser && it.type.isText)
            showTextEditor(it, false)
        else if (elements.none { selected -> selected.id == it.id })
            selectElement(it)
        Unit
    }

    /** Shows [element] in the text editor of the pull-out picker. */
    fun openTextEditor(element: EditorElement) = ShowTextEditorCallback(element)(this)

    /** Opens the default picker, the element picker, or with [show] false closes the pull-out. */
    fun canShowPicker(show: Boolean = true) {
        if (show) showElementPicker(null, false) else closePullOutPicker()
    }

    /** The element actions bar stays off while the editor is closing. */
    fun isToolMenuDisabled() = isFinishing

    /** Shows the main editor bars again for the current state. */
    fun refreshMainMenu() = updateEditorBarsVisibility(false)

    /** Dismisses the tap target hints showing over the editor. */
    fun dismissHints() {
        // Only direct children of the decor view are checked; each TapTargetView among them is
        // dismissed with false.
        val decor = window.decorView as? ViewGroup ?: return
        (0 until decor.childCount).map(decor::getChildAt).filterIsInstance<TapTargetView>().forEach { it.dismiss(false) }
    }

    /** Lets the coordinator apply the window insets again, as the bars changed. */
    fun updateEditorInsets() {
        coordinatorLayout?.requestApplyInsets()
    }

    /** Shows [screen] in [container] at once; [show] defers this until the activity runs. */
    fun showInContainer(container: Int, screen: ScreenFragment, transition: Transition?, addToBackStack: Boolean, append: Boolean, isScreen: Boolean) =
        super.show(container, screen, transition, addToBackStack, append, isScreen)

    /** Undo (the undo buttons and cmdUndo). */
    abstract fun onToolChanged()

    /** The export button. */
    abstract fun onLayoutRefresh()

    abstract fun onEditorRefresh()

    abstract fun showFeedback(title: String, description: String, extraInfo: JSONObject?)

    /**
     * Row of the actions list; its binding is shared with the balloon views through
     * bindElementAction.
     */
    inner class ActionViewHolder(v: View) : BaseRecyclerHolder(v, 0) {

        val image: ImageView = v.findViewById(R.id.ivActionImage)
        val text: TextView = v.findViewById(R.id.tvActionText)

        // The margins are taken off twice from the row's size: a 100 px row with 4 px side margins
        // becomes 100 - (8 + 8) = 84 px wide. This runs once per holder.
        init {
            (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
                width -= leftMargin * 2 + rightMargin * 2
                height -= topMargin * 2 + bottomMargin * 2
            }
        }

        override fun bind(position: Int, item: ElementActionItem) {
            val action = item.action

            // Rows are registered under the action's key, while balloon views use the parent
            // action's formatted key.
            editor.toolMenu.set(itemView, action.name.toKey())

            bindElementAction(item, image, text)
        }
    }

    fun getSelectedTag(): String? {
        return pendingText
    }

    /**
     * Locale events need nothing here.
     */
    override fun onEventMainThread(locale: Locale) { }

    open fun isSaving(): Boolean = false

    /**
     * Spinner adapter for stroke dash patterns: position 0 is a text prompt, every other entry is
     * drawn as a 220 dp by 2 dp preview of its pattern.
     */
    class DashArrayAdapter(ctx: Context, dashArrays: List<String>) : ArrayAdapter<String>(ctx, 0, dashArrays){

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

            // Set the view type
            val viewType = if (position == 0) ITEM_TYPE_NORMAL else ITEM_TYPE_ON_TOP
            val dashArray  = getItem(position)
            // A recycled view is reused only when its tag holds the same view type, so text rows
            // and preview rows never take each other's layout.
            val view = convertView?.takeIf { it.tag == viewType }
                    ?: parent.inflateView(if (viewType == ITEM_TYPE_NORMAL) R.layout.item_spinner_dropdown else R.layout.item_stroke_type, false)

            view.tag = viewType

            if (viewType == ITEM_TYPE_NORMAL) {
                val tvText = view.findViewById<TextView>(android.R.id.text1)
                tvText.text = dashArray
            } else {
                val ivDashArray = view.findViewById<ImageView>(R.id.ivImage)
                val strokePaint = Paint().apply {
                    setARGB(255, 0, 0, 0)
                    style = Paint.Style.STROKE
                    // Entries are comma-separated lengths in dp, alternately on and off: "5, 10"
                    // is a 5 dp dash then a 10 dp gap, in pixels. toFloat accepts the space after
                    // each comma. A blank entry draws a solid line.
                    if (!dashArray.isNullOrBlank()) {
                        pathEffect = DashPathEffect(dashArray.split(",").map { it.toFloat().dpToPx }.toFloatArray(), 0f)
                    }
                    isAntiAlias = true
                    isDither = true
                    // This colour replaces the black set by setARGB above.
                    color = getColor(R.color.iconActive, context)
                    strokeWidth = 5f.dpToPx
                }

                val bitmap = Bitmap.createBitmap(220.dpToPxInt, 2.dpToPxInt, Bitmap.Config.ARGB_8888)

                val canvas = Canvas(bitmap)

                val path = Path()
                path.moveTo(0f, 0f)
                path.lineTo(220f.dpToPx, 0f)
                canvas.drawBitmap(bitmap, 0f, 0f, strokePaint)
                canvas.drawPath(path, strokePaint)

                ivDashArray.setBackgroundDrawable(BitmapDrawable(context.resources, bitmap))
            }
            return view
        }

        /**
         * The closed spinner shows the same views as its drop-down.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return getDropDownView(position, convertView, parent)
        }

        companion object {
            private const val ITEM_TYPE_NORMAL = 0
            private const val ITEM_TYPE_ON_TOP = 1

            /**
             * The prompt first, then a blank entry for a solid line, then dash patterns in dp.
             */
            fun getPresets(): List<String> {
                return listOf(
                        R.string.select_an_option.getString(),
                        "",
                        "5, 5",
                        "5, 10",
                        "10, 5",
                        "5, 1",
                        "1, 5",
                        "0.9, 0.9",
                        "15, 10, 5, 10",
                        "5, 5, 1, 5"
                )
            }
        }
    }
}
