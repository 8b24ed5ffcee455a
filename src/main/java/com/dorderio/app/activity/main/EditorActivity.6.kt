package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.dorderio.app.Screen
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.setBarsColorMode
import com.dorderio.app.utilities.showContactErrorDialog
import com.dorderio.app.utilities.showSuggestContactDialog
import com.dorderio.app.widget.NestedScrollViewBehavior
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.fadeIn
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.onLaidOut
import fragments.args
import fragments.putFontFamily
import fragments.putFontSize
import fragments.putSearchQuery
import kotlinx.android.synthetic.main.activity_editor.*
import app.model.ElementActionItem
import org.json.JSONObject
import ui.hideKeyboard
import ui.isChromeOs
import ui.isTablet
import util.Logger2
import util.withArgs
import kotlin.math.roundToInt

abstract class EditorActivity : RecyclerActivity() {
    var finishCallback: (() -> Unit)? = null
    var colorSelectedCallback: ((Int) -> Unit)? = null
    var nestedScrollBehavior: NestedScrollViewBehavior? = null
    var selectedElement: EditorElement? = null
    var selectedAction: ElementActionItem? = null
    var elements: List<EditorElement> = ArrayList()
    lateinit var restrictionsJson: JSONObject
    lateinit var currentTag: String

    fun updateEditorBarsVisibility(isEditorVisible: Boolean) {
        // Side bar in landscape, bottom bar otherwise; shown only when the editor is closed and
        // there is no toolbar menu.
        val visibility = if (!isEditorVisible && !hasToolbarMenu()) View.VISIBLE else View.GONE
        if (isLandscape()) llEditorRightBar.visibility = visibility
        else llEditorBottomBar.visibility = visibility
    }

    fun setEditorToolbarsHidden(hidden: Boolean) {
        // While a toolbar menu is present the bars can be hidden but never shown again here.
        if (hasToolbarMenu() && !hidden) return
        val visibility = if (hidden) View.GONE else View.VISIBLE
        toolbar?.visibility = visibility
        if (isLandscape()) rlEditorLeftBar.visibility = visibility
        else rlEditorTopBar.visibility = visibility
    }

    override fun finish() {
        // The callback runs after the activity has started finishing.
        super.finish()
        finishCallback?.invoke()
    }

    /**
     * Returns 0 when the coordinator layout is absent.
     */
    fun getBottomBarHeight() = coordinatorLayout?.measuredHeight ?: 0

    private class NonDraggableCallback : NestedScrollViewBehavior.DragCallback {
        override fun canDrag() = false
    }

    val pullOutState = AppBarState(false, null, false, false, false, null, null)

    fun setupCoordinatorBehavior() {
        Logger2.verbose("setupCoordinatorBehavior")
        // Creates the behavior once and reuses it, so the pull-out state it holds survives
        // repeated setup. Dragging the app bar is always disabled.
        if (nestedScrollBehavior == null) {
            nestedScrollBehavior = NestedScrollViewBehavior(pullOutState)
            nestedScrollBehavior?.setDragCallback(NonDraggableCallback())
        }

        (appBarLayout?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior =
            nestedScrollBehavior
    }

    fun openOptionFragment(fragment: ScreenFragment) {
        tvEditorOverlayTitle.setText(R.string.select_an_option)
        showFragment(fragment, R.id.container, Transition.OPEN, true)
    }

    fun showErrorDialog(reason: String, t: Throwable, json: JSONObject?) {
        if (json != null)
            showSuggestContactDialog(reason, onAction1 = {
                showErrorDialog(reason, t, json)
            })
        else showContactErrorDialog(reason, t, onAction3 = {
            showErrorDialog(reason, t, null)
        })
    }

    /**
     * Returns null when no element is given, and Unit once the picker has been shown or updated.
     */
    open fun showFontPicker(element: EditorElement?, silent: Boolean): Unit? {
        element ?: return null

        // Keeps the current action if it is already TextFont; otherwise picks the element's
        // TextFont action, or null if it has none.
        if (selectedAction?.action != ElementActionType.TextFont) {
            selectedAction =
                element.applicableActions.firstOrNull { it.action == ElementActionType.TextFont }
        }
        selectedElement = element
        currentTag = element.text ?: ""
        // Records this element type's permissions in the shared restrictions object, replacing any
        // earlier entry for the same type key.
        restrictionsJson.put(element.type.key, element.permissions)
        val frag = Screen.PULL_OUT_FONT_PICKER.create()
        frag.withArgs(
            "argElementType" to element.type.ordinal,
            "argStyle" to (element.textSettings?.font?.style ?: ""),
            "argFamilyIsUploaded" to (element.textSettings?.font?.fontFamily?.hasContext == true)
        )
        frag.putSearchQuery(element.text)
        frag.putFontFamily(element.textSettings?.font?.fontFamily?.family)
        frag.putFontSize(element.textSettings?.fontSize?.roundToInt() ?: 0)
        // In silent mode no fragment is shown. Its arguments, including the restrictions JSON, are
        // posted as a "cmdSilentUpdate" event so an already open picker can refresh in place.
        if (silent) {
            frag.args.putString("argRestrictions", restrictionsJson.toString())
            Event("cmdSilentUpdate", frag.arguments).post(0L)
        } else {
            doWhenRunning {
                showFragment(frag)
            }
        }
        return Unit
    }

    override fun tryPopScreen(): Boolean {
        hideKeyboard(null)
        setBarsColorMode()
        return super.tryPopScreen()
    }

    fun togglePullOutPickerVisibility(isVisible: Boolean) {
        // Shows the progress overlay when the picker becomes visible, or when the overlay is not
        // already visible.
        if (isVisible || flProgress.visibility != View.VISIBLE) {
            flProgress.fadeIn()
            progressBar.isIndeterminate = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result for request 9103 with RESULT_OK is taken as a picked colour: a missing "item"
        // extra or null intent gives 0. Every other result is posted as an event for pickers to
        // handle.
        if (requestCode == 9103 &&
            resultCode == Activity.RESULT_OK
        ) {
            if (currentScreen?.screen == Screen.PULL_OUT_COLOR_PICKER)
                setAppBarExpanded(true)

            colorSelectedCallback?.invoke(data?.getIntExtra("item", 0) ?: 0)
        } else
            Event("cmdPickerOnActivityResult", number = requestCode, obj = resultCode, intent = data).post(0L)
    }

    final override fun onBackStackChanged() {
        super.onBackStackChanged()
        // The overlay is hidden once nothing is left on the back stack or in the container; the
        // editor bars are then re-evaluated as if the editor were closed.
        if (supportFragmentManager.backStackEntryCount == 0 || container.childCount == 0)
            llEditorOverlay.visibility = View.GONE
        updateEditorBarsVisibility(false)
    }

    /**
     * Editor views are rebuilt before the superclass handles the change, so its handling sees the
     * new orientation's layout; on tablets the translucent-status flag is then toggled per
     * orientation and the bar colours reapplied.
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
        // Waits for the app bar to be laid out, since restoring the pull-out height or expanding
        // needs measured sizes. A picker that was shown is reopened with its saved height,
        // fullscreen and force-height settings.
        appBarLayout?.onLaidOut {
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
        if (selectedElement == null)
            hideKeyboard(null)

        initializeKeyboardHeightObserver()

        (coordinatorLayout?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            // The bottom margin is reset to zero only when nonzero, avoiding a needless layout
            // pass; insets are then requested again for the new configuration.
            if (it.bottomMargin != 0) {
                it.bottomMargin = 0
                coordinatorLayout?.requestLayout()
            }
        }

        coordinatorLayout?.requestApplyInsets()
    }

}
