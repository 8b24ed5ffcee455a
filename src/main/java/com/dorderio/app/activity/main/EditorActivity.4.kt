package com.dorderio.app.activity.main

import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.tintFillColor
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import it.beppi.balloonpopuplibrary.BalloonPopup
import java.util.WeakHashMap
import app.model.ElementActionItem
import logging.Logger2
import app.util.ThemeUtils
import app.search.AppUtils
import app.search.ViewListenerHolder

abstract class EditorActivity : RecyclerActivity() {

    var editorOverlayHelper: ViewListenerHolder? = null

    var coordinatorLayoutListener: ViewListenerHolder? = null

    var currentPage: Int = 0

    var selectedElement: EditorElement? = null

    var elements: List<EditorElement> = mutableListOf()

    var elements2: List<EditorElement> = mutableListOf()

    val pullOutState = AppBarState()

    var currentTag: String = ""

    val actionPopups = WeakHashMap<ElementActionItem, BalloonPopup?>()

    open fun clearSelection() {
        pullOutState.offsetFromKeyboard = null

        onScreenChanged(currentScreen)

        currentTag = ""
        selectedElement = null
        elements = mutableListOf()
        // Both fields now point at the same empty list instance, not at copies.
        elements2 = elements
        toggleToolMenu(false, false)
        resetPullOutPicker()

        refreshItems()

        // Listeners receive the now-empty list, which tells them that nothing is selected.
        Event("cmdEditorElementsSelected", elements).post2(0L)
    }

    fun dismissBalloonPopups(except: ElementActionItem?) {
        // Holders of popups may change the map from other threads, so iteration and clearing share
        // this lock.
        synchronized(actionPopups) {
            for ((item, popup) in actionPopups)
                if (item != except) popup?.b()

            // When an item is exempted, every entry stays in the map, including the ones just
            // handled, so they can be reached by a later call.
            if (except == null)
                actionPopups.clear()
        }
    }

    fun applyActionToElements(elementActionType: ElementActionType, action: (EditorElement) -> Unit) {
        // Each item is flattened together with its parts, so nested actions of the same type are
        // also updated.
        items.map { item ->
                mutableListOf(item).apply { addAll(item.parts) }
            }
            .flatten()
            .filter { it.action == elementActionType }
            .forEach { item ->
                action(item.element)
                // The action may change the element, so icon, title and color are computed again
                // before rebinding.
                item.icon = item.computeIcon()
                item.title = item.computeTitle()
                item.color = item.computeColor(this)
                updateItem(item)
            }
    }

    fun bindElementAction(item: ElementActionItem, ivFormatAction: ImageView, tvFormatAction: TextView) {
        val error = try {
            val isFillColor = item.icon == R.drawable.editor_fill_color

            if (!isFillColor) {
                // Recycled views may still have the fill-color padding, so it is removed for other
                // icons.
                if (ivFormatAction.paddingTop > 0) ivFormatAction.setPadding(0, 0, 0, 0)
                ivFormatAction.setImageResource(item.icon)
            }

            // A tint of 0 is used for the fill-color icon. Any other item with color 0 falls back
            // to the inactive icon color.
            AppUtils.setImageTint(ivFormatAction, if (isFillColor)
                0
            else
                item.color.takeIf { it != 0 } ?: ThemeUtils.getColor(R.color.iconInactive, this)
            )

            // The fill color icon is colored through its drawable rather than an image tint
            if (isFillColor) {
                // The padding is only added once, so a view that is bound again keeps its size.
                if (ivFormatAction.paddingTop == 0) {
                    val padding = ThemeUtils.dpToPxInt(3)
                    ivFormatAction.setPadding(padding, padding, padding, padding)
                }
                ivFormatAction.setImageDrawable(
                    ThemeUtils.getDrawable(item.icon, this).apply {
                        tintFillColor(item.color, ThemeUtils.getThemeColor(this@EditorActivity, R.attr.colorPrimary, ThemeUtils.getColor(R.color.primary, this@EditorActivity)))
                    }
                )
            }
            null
        } catch (t: Throwable) {
            Logger2.log(t, 6)
            t
        }

        // On any failure the image is cleared so no stale icon remains, but the title is still
        // set.
        if (error != null) ivFormatAction.setImageDrawable(null)

        tvFormatAction.text = item.title
    }

    fun updateEditorViews() {
        coordinatorLayoutListener?.removeListeners(coordinatorLayout)
        editorOverlayHelper?.removeListeners(rlEditorView)
    }

    open fun selectElements(elements: Set<EditorElement>) =
        onElementsSelected(elements.toList(), false)

    fun buildAnimationsLabel(): Spanned {
        val hasAnimationOnElements = elements.any { element ->
            element.applicableActions.any { it.action == ElementActionType.Animate }
        }

        return AppUtils.toHtml((if (hasAnimationOnElements)
            ThemeUtils.getString(R.string.element_animations)
        else
            ThemeUtils.getString(R.string.page_animations)
        ).plus(" <small><font color='${ThemeUtils.toHexColor(ThemeUtils.getDefaultAccentColor(this))}'>${ThemeUtils.getString(R.string.beta)}</font></small>"))
    }

    final override fun onItemClicked(position: Int, v: View) {
        // This assumes every item in this list is an ElementActionItem.
        val item = items[position] as ElementActionItem
        try {
            logActionClicked(item.action.name)

            processElementAction(item, position, view = v)
        } catch (t: Throwable) {
            // Failures are reported and logged here instead of being rethrown, so a bad action
            // does not crash the editor.
            Logger2.report(Exception("Error processing element ${item.element.type}, action ${item.action}", t))
            logError("editor_error", t, null)
        }
    }
}
