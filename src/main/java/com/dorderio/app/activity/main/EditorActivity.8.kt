package com.dorderio.app.activity.main

import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.dorderio.app.Screen
import com.dorderio.app.fragments.editor.RestrictedContentType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.Event
import com.dorderio.app.model.FontSettings
import app.search.FragmentUtils
import app.search.TapTargetHelper
import app.search.ViewListenerHolder
import app.util.ThemeUtils
import com.dorderio.app.utilities.handleEvent
import com.dorderio.app.utilities.handleLicenseFailure
import com.dorderio.app.utilities.updateSystemUi
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.fadeOut
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.FragmentArgs
import com.dorderio.core.util.Logger2
import com.dorderio.core.util.TapTargetAction
import com.dorderio.core.util.union
import com.dorderio.core.view.ImageView
import com.dorderio.core.view.ProgressBar
import com.google.android.material.appbar.AppBarLayout
import org.json.JSONObject

abstract class EditorActivity : RecyclerActivity<ElementAction>() {

  var viewListenerHolder: ViewListenerHolder? = null

  var selectionChanged = false

  var isLoading = false

  var actionsVisible: Boolean = false

  var inited = false

  var colorSelectedCallback: ((Int) -> Unit)? = null

  var currentPage = 0

  var selectedElement: EditorElement? = null

  var editTextAction: ElementAction? = null

  var elements: MutableList<EditorElement> = ArrayList()

  var elements2: MutableList<EditorElement> = ArrayList()

  lateinit var restrictionsJson: JSONObject

  val pullOutState = AppBarState()

  var originalText: String? = null

  open fun onEventMainThread(event: Event) {
    when (event.command) {
      "cmdExpandPullOutPicker" -> {
        if (!pullOutState.locked && !pullOutState.expanded) {
          val shouldBeExpanded = !pullOutState.fullscreen && pullOutState.expanded
          this.setAppBarExpanded(shouldBeExpanded)
        }
      }
      "cmdBlockPullOutPicker" -> {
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
        if (pullOutState.shown) {
          updateToolMenu(
            expanded = true,
            desiredHeight = event.number,
            collapseAfterDelay = true,
            updateHeight = true
          )
        }
      }
      "cmdHidePullOutPicker" -> {
        closePullOutPicker()
      }
      "cmdOnLicensedFail" -> {
        // The licence events carry the hash code of the activity that asked, so other editor
        // instances ignore them.
        if (event.number == this.hashCode()) {
          refresh(true)
          handleLicenseFailure()
        }
      }
      "cmdOnLicensedPing" -> {
        if (event.number == this.hashCode()) {
          setPickerVisible(false)
        }
      }
      "cmdFontSelected" -> {
        if (event.payload is FontSettings && (event.extra as? BrandKitContext)?.isEditor() == true) {
          setAppBarExpanded(true)
          dismissBalloonPopups(null)

          this.applyActionToElements(ElementActionType.TextStyleAll, textStyleAllAction(event.payload as FontSettings))

          applyActionToElements(ElementActionType.Bold, boldAction(event.payload as FontSettings))

          applyActionToElements(ElementActionType.Italic, italicAction(event.payload as FontSettings))
        }
      }
      "cmdUndo" -> {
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
        Event("cmdShowColors", ArrayList<ElementAction>()).post2(0)
      }
      "cmdColorSelected" -> {
        if (currentScreen?.screen == Screen.PULL_OUT_COLOR_PICKER)
          setAppBarExpanded(true)
        colorSelectedCallback?.invoke(event.number)
      }
      "cmdShowElementActions" -> {
        @Suppress("UNCHECKED_CAST")
        val actions = event.payload as List<ElementAction>

        if (actions.isEmpty()) {
          toggleToolMenu(false, false)
        } else {
          // When actions are already visible and the event does not force them, the menu is
          // toggled only if the new and current actions together cover at least one element type.
          val visible = if (actionsVisible && event.enabled != true) {
            val actionElements = actions.map { it.element.type }.toSet()
            val currentActionElements = this.items.map { it.element.type }.toSet()

            actionElements.union(currentActionElements).isNotEmpty()
          } else {
            true
          }
          // The actions are added before the menu is toggled, so the menu opens with the new list.
          addAll(actions)

          if (visible)
            toggleToolMenu(true, true)
        }
      }
      "cmdExecuteElementAction" -> {
          val elementActionType = event.payload as ElementActionType
          // An action is matched either directly or through one of its parts. A sub action is used
          // only when the match came through a part, not through the item itself.
          val actionItem = this.items.firstOrNull {
            it.action == elementActionType || it.parts?.any { it.action == elementActionType } == true
          }
          val subAction = actionItem?.takeIf { it.action != elementActionType }?.parts?.firstOrNull {
            it.action == elementActionType
          }
          logActionClicked(elementActionType.name)

          if (subAction != null) {
            // A failing action is logged and reported instead of being thrown out of the event
            // handler.
            try {
              processElementAction(subAction, this.items.indexOf(actionItem), actionItem, number = event.number)
            } catch (t: Throwable) {
              val e = Exception("Error processing element ${subAction.element.type}, sub action ${subAction.action}", t)
              Logger2.logException(e)

              logError("editor_error", t, null)
            }
          } else if (actionItem != null) {
            try {
              processElementAction(actionItem, this.items.indexOf(actionItem), number = event.number)
            } catch (t: Throwable) {
              val e = Exception("Error processing element ${actionItem.element.type}, action ${elementActionType}", t)
              Logger2.logException(e)

              logError("editor_error", t, null)
            }
          }
        }
      "cmdEditElement" -> {
        val element = event.payload as? EditorElement

        if (element != selectedElement && element?.type?.isText == true) {
          showTextEditor(element, false)
        }
      }
      "cmdHideLayers" -> {
        // Equal sizes are taken to mean the layer list was only reordered, so the reordered list
        // replaces the elements. Any other size clears the selection.
        val didReorder = elements2.size == elements.size
        if (didReorder) {
          elements = elements2

          elements.forEach {
            it.updateApplicableActions(this)
          }
        } else clearSelection()

        closeLayers(didReorder)

        // The action list is rebuilt only after the layers close, and only for a reorder.
        if (didReorder)
          this@EditorActivity.addAll(getElementsDefault())
      }
      "cmdSelectElements" -> {
        @Suppress("UNCHECKED_CAST")
        val set = event.payload as List<EditorElement>

        set.takeIf { it.isNotEmpty() }?.let {
          @Suppress("UNCHECKED_CAST")
          val tree = event.extra as Map<String, EditorElement>

          // Selection is tracked by the root of each selected element
          val roots = set.mapNotNull { it.findRoot(tree) }.toSet()
          // The ids of the previous selection are read before the selected roots replace it.
          val prevIds = elements2.map { it.id }
          val selIds = roots.map { it.id }

          elements = set.toMutableList()

          val keepToolsVisible = prevIds.union(selIds).isNotEmpty()

          if (keepToolsVisible) {
            elements2 = roots.toMutableList()

            selectionChanged = true
            selectElements(roots)

            // Going from a single selection to several refreshes the first item so it can reflect
            // the multiple selection.
            if (prevIds.size == 1 && roots.size > 1)
              notifyItemChanged(0, null)
          } else {
            resetPullOutPicker()
          }

          // Actions are computed lazily, only for elements that have none yet.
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
   * This method is final so subclasses cannot bypass the expand tracking and height sync.
   */
  final override fun onOffsetChanged(appBarLayout: AppBarLayout?, offset: Int) {
    val prevOffset = verticalOffset
    super.onOffsetChanged(appBarLayout, offset)

    var height = getBottomBarHeight()
    // A bottom bar height of zero or less falls back to the screen height, so the threshold and
    // the visible height below are never derived from zero.
    if (height <= 0)
      height = resources.displayMetrics.heightPixels

    // The pull out counts as expanded once scrolled past 30% of the reference height
    if (offset > -height * 3 / 10) {
      if (pullOutState.expanded) {
        pullOutState.expanded = false
        updateExpandChevron()
      }
    } else if (!pullOutState.expanded) {
      pullOutState.expanded = true
      updateExpandChevron()
    }

    // The fullscreen pull out closes only when the offset grows compared to the previous call and
    // reaches zero or more, and never while loading.
    if (!isLoading && pullOutState.fullscreen && prevOffset < offset && offset >= 0)
      closePullOutPicker()
    else if (pullOutState.shown && pullOutState.isLocked() && pullOutState.forceHeight && !pullOutState.locked) {
      pullOutState.desiredHeight?.let { desired ->
        if (height > 0) {
          // The wrapper height is clamped to the reference height and then grows as the offset
          // turns negative. With desired 800, height 600 and offset -100, it becomes 700.
          val hvisible = minOf(desired, height) - offset
          // The height is written and a layout requested only when it differs, so repeated offset
          // callbacks with the same value do no work.
          if (findViewById<FrameLayout>(R.id.flPullOutWrapper).layoutParams.height != hvisible) {
            findViewById<FrameLayout>(R.id.flPullOutWrapper).layoutParams.height = hvisible
            findViewById<FrameLayout>(R.id.flPullOutWrapper).requestLayout()
            // A second layout pass is posted for after the current frame, because the request made
            // during the offset callback can be missed.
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

    updateSystemUi()

    setupEditorLayout()
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)

    if (hasFocus) {
      updateSystemUi()

      // When focus returns and no pull out is shown, the tool menu is collapsed after a delay.
      if (!pullOutState.shown)
        updateToolMenu(false, collapseAfterDelay = true)
    }
  }

  fun showLayers(checkGroup: Boolean): Boolean {
    return if (getToolsFragment() == null) {
      val fragment = getFragment2(checkGroup)
      if (fragment != null) {
        // Elements without actions are dropped, and the action list is rebuilt only if something
        // was removed.
        if (elements.removeAll { it.applicableActions.isEmpty() }) {
          elements2 = elements
          this@EditorActivity.addAll(getElementsDefault())
        }

        // The fragment is shown only while the activity is running.
        doWhenRunning { showPullOutFragment(fragment) }

        true
      } else false
    } else false
  }

  fun resetPullOutPicker() {
    ThemeUtils.hideKeyboard(this, null)

    closeSecondaryToolsIfOpen()

    updateToolMenu(false)
  }

  open fun showTextEditor(element: EditorElement?, delayed: Boolean): Unit? {
    if (element == null)
      return null

    // An existing edit text action is kept. Otherwise it is taken from the element, and stays null
    // if the element offers none.
    if (editTextAction?.action != ElementActionType.EditText)
      editTextAction = element.applicableActions.firstOrNull { it.action == ElementActionType.EditText }

    selectedElement = element
    // A missing text is stored as an empty string, so the original text is never null after this
    // point.
    originalText = element.text ?: ""

    val options = element.textOptions()
    // An empty options list counts as no restriction and falls through to free editing.
    if (!options.isNullOrEmpty()) {
      // Only a fixed set of texts is allowed, so offer them in a picker instead of free editing
      val fragment = Screen.RESTRICTED_PICKER.create()
      FragmentArgs.withArgs(fragment, "argOptions" to options.toTypedArray())
      FragmentUtils.putTypeIndex(fragment, RestrictedContentType.text.ordinal)
      showPullOutFragment(fragment)
    } else if (element.permitted("text_change_content") && getToolsFragment() == null) {
      // A delayed open waits 500 ms. Otherwise it runs on the next pass.
      runDelayed(if (delayed) 500L else 0L) {
        // The element permissions are recorded under its type key before the editor opens, so the
        // editor sees them.
        restrictionsJson.put(element.type.key, element.permissions)
        doWhenRunning { openTextEditor(element) }
      }
    }

    return Unit
  }

  final override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<ElementAction> =
    ActionViewHolder(v, this)

  open fun refresh(onlyIfIndeterminate: Boolean) {
    // With onlyIfIndeterminate set, the progress overlay fades out only while the bar shows no
    // determinate progress.
    if (!onlyIfIndeterminate || findViewById<ProgressBar>(R.id.progressBar).isIndeterminate)
      findViewById<FrameLayout>(R.id.flProgress).fadeOut()
  }

  open fun showcaseAnimation(): Boolean {
    // The button that is checked depends on orientation.
    val view = findViewById<ImageView>(if (isLandscape()) R.id.bAnimationL else R.id.bAnimationP)

    // The result is true only when the button is visible and a showcase was actually shown.
    // Clicking the target reruns onElementsLoaded.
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
}
