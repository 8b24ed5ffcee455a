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
import androidx.appcompat.graphics.drawable.a_2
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
import com.dorderio.core.base.fadeInWithListeners
import com.dorderio.core.base.fadeOut
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.formatTestKey
import com.dorderio.core.util.onLaidOut
import environment.Environment
import com.dorderio.core.util.Helpers
import it.beppi.balloonpopuplibrary.BalloonPopup
import app.model.ElementActionItem
import java.io.File
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import org.json.JSONObject
import showcase.ShowcaseTarget
import app.search.TapTargetHelper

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

    var selectedElements: List<EditorElement> = ArrayList<EditorElement>()

    // Selection to restore once the layers screen is closed
    var selectionBeforeLayers: List<EditorElement> = ArrayList<EditorElement>()

    var designJson = JSONObject()

    val pullOutState = PullOutState(0)

    val pendingActions = ArrayList<Any>()

    var lastQuery = ""

    val taskQueue = ConcurrentLinkedQueue<Any>()

    val actionPopups = WeakHashMap<ElementActionItem, BalloonPopup>()

    val pagesShowcasePrefKey = R.string.prefsShowcaseEditorPages

    companion object {
        fun logActionClick(action: String) {
            a_2.A("action", action, Analytics, "Editor action clicked", 12)
        }

        fun logButtonClick(button: String) {
            a_2.A("button", button, Analytics, "Editor button clicked", 12)
        }
    }

    fun loadAndShowInPulloutPicker(screen: ScreenFragment, fullscreen: Boolean = false, height: Int? = null) {
        runWhenResumed {
            supportFragmentManager.beginTransaction().replace(R.id.pullOutContainer, screen).commitAllowingStateLoss()
            togglePullOutPicker(true, height, false, fullscreen, false)
        }
    }

    fun selectElement(element: EditorElement) {
        selectElements(listOf(element), false)
    }

    fun processElementAction(
        item: ElementActionItem,
        position: Int,
        parent: ElementActionItem? = null,
        view: View? = null,
        offset: Int = 0,
        longPress: Boolean = false
    ) {
        var anchor = view
        var handled = true
        // Picks the elements the action applies to. Page and video part items act only on their
        // own element. Delete keeps only selected elements with the "element_deletion" permission.
        // Layers actions take the whole selection. Any other action keeps the elements whose
        // applicable actions, or their sub-actions, include it.
        val elements: List<EditorElement> =
            if (item.element.type != ElementType.page && item.element.type != ElementType.videoPart) {
                val action = item.action
                if (action == ElementActionType.Delete)
                    selectedElements.filter { it.permitted("element_deletion") }
                else if (action != ElementActionType.Layers && action != ElementActionType.ManageLayers)
                    selectedElements.filter { element ->
                        element.applicableActions.any { applicable ->
                            applicable.action == item.action || applicable.subActions.any { it.action == item.action }
                        }
                    }
                else
                    selectedElements
            } else
                listOf(item.element)

        // If nothing qualifies, nothing happens: no popup, no handler call and no selection event.
        if (elements.isNotEmpty()) {
            val parts = arrayOf(item.element.type.name, item.element.id, item.label)
            try {
                // Debug-only colouring. Colours are picked by position, and parts has three
                // entries, so only the first three colours are used. A failure here is logged and
                // never stops the action.
                val colors = arrayOf(
                    "#90CAF9", "salmon", "#FFC300", "#DAF7A6", "#FF5733", "#C6FF00", "#F9A825", "#546E7A",
                    "#0288D1"
                )
                val coloredParts = parts.mapIndexed { i, part -> "<font color='${colors[i]}'>$part</font>" }
                Analytics.debugLog(coloredParts.joinToString(" "), null)
            } catch (t: Throwable) {
                Helpers.logThrowable(t)
            }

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
                    dismissActionPopups(item)
                    // actionPopups is a WeakHashMap, so a cached popup lasts only while its item
                    // is still referenced elsewhere. When no popup is cached, a new one is built.
                    val popup = actionPopups[item]

                    if (popup != null) {
                        val window = popup.n
                        if (window == null || !window.isShowing) {
                            if (popup.n.isShowing) {
                                if (popup.n.isShowing) {
                                    val timer = popup.q
                                    if (timer != null) {
                                        val timeToLive = popup.p
                                        if (timeToLive == 0)
                                            timer.a?.removeCallbacksAndMessages(null)
                                        else
                                            timer.a(timeToLive)
                                    } else
                                        popup.q = r2.b_2(popup.p, r2.f(popup))
                                }
                            } else
                                popup.a(true)
                        }
                    } else {
                        val group = layoutInflater.inflate(R.layout.popup_sub_actions, recyclerView, false) as ViewGroup
                        // Sub-actions that would do nothing are hidden. RotateClear is left out
                        // when rotation is a multiple of 360; for example 720 % 360 == 0.
                        // ManageLayers is left out while the layers screen is already open.
                        val subActions: List<ElementActionItem> =
                            if (item.action == ElementActionType.RotateAll && item.element.rotation % 360f == 0f)
                                item.subActions.filter { it.action != ElementActionType.RotateClear }
                            else if (item.action == ElementActionType.LayerOrderAll && findLayersScreen() != null)
                                item.subActions.filter { it.action != ElementActionType.ManageLayers }
                            else
                                item.subActions

                        for (subAction in subActions) {
                            val actionView = layoutInflater.inflate(R.layout.item_element_action, group, false)
                            editor.toolMenu.set(actionView, item.action.name.formatTestKey())
                            val icon = actionView.findViewById<ImageView>(R.id.ivActionImage)
                            bindAction(subAction, icon, actionView.findViewById<TextView>(R.id.tvActionText))
                            // The current item is passed as the parent, so once the sub-action is
                            // handled the handler callback below runs this parent action again.
                            actionView.setOnClickListener { processElementAction(subAction, position, item) }
                            group.addView(actionView)
                        }

                        // When no view is given, the anchor is the action's row as currently laid
                        // out in the recycler.
                        if (anchor == null)
                            anchor = layoutManager!!.findViewByPosition(toAdapterPosition(position))

                        val builder = BalloonPopup.f(this, anchor)
                        when (BalloonPopup.BalloonShape.square) {
                            BalloonPopup.BalloonShape.oval ->
                                builder.k = builder.a.resources.getDrawable(r2.g_2.bg_circle)
                            BalloonPopup.BalloonShape.rounded_square ->
                                builder.k = builder.a.resources.getDrawable(r2.g_2.bg_rounded_square)
                            BalloonPopup.BalloonShape.little_rounded_square ->
                                builder.k = builder.a.resources.getDrawable(r2.g_2.bg_little_rounded_square)
                            BalloonPopup.BalloonShape.square ->
                                builder.k = builder.a.resources.getDrawable(r2.g_2.bg_square)
                            else -> {}
                        }
                        builder.i = group
                        builder.c = BalloonPopup.BalloonGravity.alltop_center
                        builder.l = BalloonPopup.BalloonAnimation.instantin_fade75_and_popout
                        builder.m = 0
                        builder.d = false

                        // A failure to build the popup is logged and reported instead of thrown.
                        // Nothing is stored in actionPopups, so the next click tries again.
                        val error: Throwable? = try {
                            actionPopups[item] = builder.a()
                            null
                        } catch (t: Throwable) {
                            Helpers.logException(t, 6)
                            t
                        }

                        if (error != null)
                            reportEditorError("editor_error", error, null)
                    }
                }

                else -> handled = handleElementAction(item, offset, longPress, elements) {
                    // Runs once the sub-action is done, so the parent action is processed again.
                    if (parent != null)
                        processElementAction(parent, position)
                }
            }

            // The selection event is sent only when the action was handled. For layers actions
            // this is the result of showLayers.
            if (handled)
                Event("cmdElementActionSelected", null, offset, null, item.action).send(0L)
        }
    }

    fun notifyEditorError(reason: String, t: Throwable?) {
        val details = if (t != null) Helpers.stackTraceOf(t) else null
        onEditorError(reason, details, null)
    }

    /**
     * Same id with keepExisting returns the current view unchanged. Same id without keepExisting
     * returns null and leaves the view in place. A different id with keepExisting hides the
     * current tools and returns null without inflating. Otherwise the old view is replaced.
     */
    fun showSecondaryTools(id: Int, keepExisting: Boolean): View? {
        val tag: Int? = id
        dismissActionPopups(null)
        val current = secondaryToolsView

        if (current != null) {
            if (keepExisting && current.tag == tag)
                return current
            if (current.tag == tag)
                return null
            if (keepExisting) {
                hideSecondaryTools()
                return null
            }
            secondaryToolsView = null
            (current.parent as ViewGroup).removeView(current)
        }

        // The container is passed so layout params resolve, but attaching waits until alpha is set
        // to 0, so fadeIn starts from invisible.
        val view = layoutInflater.inflate(id, findCachedView(R.id.rlEditorView) as RelativeLayout, false)
        secondaryToolsView = view
        view!!.tag = tag
        dismissHints()
        hidePullOut()
        secondaryToolsView!!.alpha = 0f
        (findCachedView(R.id.rlEditorView) as RelativeLayout).addView(secondaryToolsView)
        secondaryToolsView!!.fadeIn()
        // The app bar needs the tools' height, which is only known after layout.
        secondaryToolsView!!.onLaidOut {
            appBar?.let { Helpers.adjustAppBar(secondaryToolsView?.height ?: 0, it) }
        }
        return secondaryToolsView!!
    }

    /**
     * The default for restoreFullscreen is read at call time, before the pull-out is toggled
     * below.
     */
    fun hideLayers(
        keepSecondaryTools: Boolean = false,
        restoreFullscreen: Boolean = pullOutState.shown && pullOutState.fullscreen
    ): Boolean {
        val screen = findLayersScreen() ?: return false

        // closingLayers stays true for the whole teardown and is cleared near the end.
        closingLayers = true
        removeScreen(screen)
        Environment.hideKeyboard(this, null)
        (findCachedView(R.id.layersContainer) as FragmentContainerView).visibility = View.GONE

        val state = pullOutState
        if (state.shown)
            // If a pull-out was showing, it is shown again with its saved height, fullscreen and
            // forceHeight values.
            togglePullOutPicker(true, state.height, true, state.fullscreen, state.forceHeight)

        if (!keepSecondaryTools)
            hideSecondaryTools()

        dismissActionPopups(null)

        // Restores the selection saved when layers opened, then refreshes each element's actions
        // and the action list. This is skipped when both lists are empty.
        if (selectedElements.isNotEmpty() || selectionBeforeLayers.isNotEmpty()) {
            selectedElements = selectionBeforeLayers
            for (element in selectedElements)
                element.updateApplicableActions(this)
            updateItems(buildActions())
        }

        applyFullscreen(restoreFullscreen)
        // Editor thumbnails are deleted from the cache each time layers close.
        File(Environment.cacheDir, "editor_thumbnails").deleteRecursively()
        closingLayers = false

        if (!toolMenuOn)
            refreshMainMenu()

        return true
    }

    override fun setToolbarHidden(hidden: Boolean) {
        // toolbarShown is recorded before the super call runs.
        val state = pullOutState
        val wasShown = state.toolbarShown
        state.toolbarShown = !hidden
        super.setToolbarHidden(hidden)

        if (hidden != wasShown)
            updateEditorInsets()
    }

    /**
     * Turning the menu on is refused while it is disabled; turning it off is always allowed.
     * Returns true only if the on state actually changed.
     */
    fun toggleToolMenu(on: Boolean, animate: Boolean): Boolean {
        val disabled = isToolMenuDisabled()
        if (disabled && on)
            return false

        val wasOn = toolMenuOn
        toolMenuOn = on
        dismissActionPopups(null)
        Helpers.logDebug("toggling tool menu " + if (on) "on" else "off")
        // Cancels any running bounce and resets the scale, so an interrupted animation never
        // leaves the list enlarged.
        toolMenuAnimator?.cancel()
        recyclerView.scaleX = 1f
        recyclerView.scaleY = 1f

        if (!on) {
            val layout = findCachedView(R.id.rlElementActionsBar) as RelativeLayout
            layout.fadeOut(gone = true) {
                // If the menu was switched back on during the fade-out, the bar is made visible
                // again instead of staying gone.
                if (toolMenuOn) {
                    (findCachedView(R.id.rlElementActionsBar) as RelativeLayout).visibility = View.VISIBLE
                }
            }
        } else if (!animate) {
            (findCachedView(R.id.rlElementActionsBar) as RelativeLayout).alpha = 1f
            (findCachedView(R.id.rlElementActionsBar) as RelativeLayout).visibility = View.VISIBLE
        } else if (!wasOn) {
            val layout = findCachedView(R.id.rlElementActionsBar) as RelativeLayout
            layout.fadeInWithListeners(300, {
                // Bounce: scale to 1.2 in 200 ms, then reverse once, for 400 ms in all.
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
                // The add-content hint is shown only if the menu is still on and the add button is
                // visible when the fade-in ends.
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
            // The menu was already on, so only the bounce plays, to draw attention to it.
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

        // Runs on every toggle so the app bar matches the current secondary tools height, or 0
        // when none are shown.
        appBar?.let { Helpers.adjustAppBar(secondaryToolsView?.height ?: 0, it) }

        return on != wasOn
    }
}
