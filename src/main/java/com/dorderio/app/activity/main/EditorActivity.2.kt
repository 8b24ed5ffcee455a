package com.dorderio.app.activity.main

import app.model.ElementActionItem
import analytics.Analytics
import android.animation.Animator
import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Screen
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.onPullOutChanged
import com.dorderio.app.utilities.youTubeIdFromUrl
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.view.ImageView
import com.dorderio.core.view.TextView
import common.Logger2
import common.withArgs
import helpers.args
import helpers.htmlToSpanned
import helpers.isActive
import helpers.openUrl
import org.json.JSONObject
import app.util.ThemeUtils

/**
 * Activity that drives the editor's element action bar and the pull-out picker. Any method that
 * serializes restrictionsJson needs it assigned first, because reading a lateinit too early
 * throws.
 */
abstract class EditorActivity : RecyclerActivity<ElementActionItem>() {

    var finishing = false

    var contentView: View? = null

    var elementActionsPending = false

    val elementsMax: Int

    var colorSelectedCallback: ((Int) -> Unit)? = null

    var animator: Animator? = null

    var currentPage = 0

    var pendingText: String? = null

    var selectedAction: ElementActionItem? = null

    lateinit var restrictionsJson: JSONObject

    val pullOutState = AppBarState()

    fun lockPullOut(lock: Boolean) {
        // Returns early if the state is unchanged, which avoids re-toggling the app bar and
        // coordinator behavior.
        if (pullOutState.locked == lock) return

        Logger2.debug("Locking pullout picker: $lock")

        if (!lock) {
            setAppBarExpanded(true)
            setCoordinatorBehavior()
        } else {
            // Collapses the app bar and removes its behavior so the locked pull-out cannot be
            // dragged open. Unlocking expands it and restores the behavior.
            setAppBarExpanded(false)
            Logger2.debug("clearCoordinatorBehavior")
            (appBarLayout?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior = null
        }

        // Set before the height and chevron updates below, because updateExpandChevron reads it.
        pullOutState.locked = lock

        // The divider only shows while the locked height is below the maximum height
        val showDivider = lock && pullOutState.limitedHeight != null && pullOutState.maxHeight != null &&
                pullOutState.limitedHeight!! < pullOutState.maxHeight!!

        findViewById<View>(R.id.vDividerLimitedHeight)?.visibility = if (showDivider) View.VISIBLE else View.GONE

        // When locked with a limitedHeight, the container gets that height minus the fake scroll
        // view and, if shown, a 0.5dp divider. For example, 600px - 100px - divider leaves about
        // 499px. In every other case the height is WRAP_CONTENT.
        findViewById<FragmentContainerView>(R.id.rlPullOutContainer)?.layoutParams?.let { layoutParams ->
            layoutParams.height = (if (lock) pullOutState.limitedHeight else null)?.let { limitedHeight ->
                limitedHeight - findViewById<NestedScrollView>(R.id.nsvExpandFakeScrollView).measuredHeight -
                        (if (showDivider) ThemeUtils.dpToPx(0.5f).toInt() else 0)
            } ?: ViewGroup.LayoutParams.WRAP_CONTENT
        }

        findViewById<FragmentContainerView>(R.id.rlPullOutContainer)?.requestLayout()

        updateExpandChevron()
    }

    fun updateExistingPickers(element: EditorElement, update: Boolean, elements: List<ElementActionItem>) {
        val screen = currentScreen?.screen

        // The media license payment and animation screens are left untouched. Outside those
        // screens the picker updates only when update is true.
        if (screen != Screen.PULL_OUT_MEDIA_LICENSE_PAYMENT &&
            screen != Screen.PULL_OUT_ANIMATIONS && update
        ) {
            val action = selectedAction
            if (action != null) {
                elements.firstOrNull {
                    it.action == action.action || it.parts.any { part -> part.action == action.action }
                }.let { match ->
                    match?.takeIf { match.action != action.action }?.parts?.find { it.action == action.action }
                        .let { subAction ->
                            if (match != null && action.action != ElementActionType.Duplicate &&
                                action.action != ElementActionType.VectorFillColor &&
                                (action.element.type == element.type || action.element.type.isText && element.type.isText)
                            ) {
                                // Deferred with a zero delay so the check runs after the current
                                // work, against whatever screen is current by then.
                                runDelayed(0L) {
                                    val fragment = currentScreen
                                    // If no content view exists and the open picker is not already
                                    // an active screen that still matches this action and element
                                    // type, the picker is reset. Otherwise the action is replayed
                                    // silently so the picker keeps pace with the new element.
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

    fun updateExpandChevron() {
        // Points the chevron at 0° when the picker is expanded or locked and at 180° otherwise,
        // starting after a 300ms delay.
        findViewById<ImageView>(R.id.ivExpandChevron).animate().rotation(
            if (pullOutState.expanded || pullOutState.locked) 0f else 180f
        ).setStartDelay(300L).setInterpolator(OvershootInterpolator())
    }

    fun dismissPhotoPicker() {
        val fragment = currentScreen
        // When the photo picker is the current screen and closing it succeeds, nothing more
        // happens. In every other case the default tag is selected.
        if (fragment?.screen != Screen.PULL_OUT_PHOTO_PICKER || !closePullOutPicker())
            selectTagDefault()
    }

    fun collapseOrClosePullOut() {
        if (!pullOutState.fullscreen) {
            // The app bar's height plus verticalOffset gives the part still on screen. The
            // pull-out closes only when less than 16dp remains visible, unless it is fullscreen,
            // in which case it always closes.
            if ((appBarLayout?.height ?: 0) + verticalOffset < ThemeUtils.dpToPxInt(16))
                closePullOutPicker()
        } else closePullOutPicker()
        // Picker display is turned off only when there were no layers to close.
        if (!closeLayers())
            canShowPicker(false)
    }

    override fun addAll(elements: Collection<ElementActionItem>?) {
        // The add button is hidden when any item is a page, or a video part that offers no PartAdd
        // action. A null collection counts as false and leaves the button visible.
        val thereAreAll = elements?.any {
            it.element.type == ElementType.page ||
                    (it.element.type == ElementType.videoPart &&
                            it.element.applicableActions.none { it.action == ElementActionType.PartAdd })
        } == true
        findViewById<FrameLayout>(R.id.bAdd).visibility = if (thereAreAll) View.GONE else View.VISIBLE
        super.addAll(elements)
    }

    override fun reloadItems() {
        super.reloadItems()

        // In portrait the action list scrolls horizontally. The cast assumes the layout manager is
        // a LinearLayoutManager.
        if (!isLandscape())
            (recyclerView.layoutManager as LinearLayoutManager).orientation = RecyclerView.HORIZONTAL
    }

    var elements: List<EditorElement> = ArrayList()
    var elements2: List<EditorElement> = ArrayList()

    @SuppressLint("SetTextI18n")
    fun onElementsSelected(elements: List<EditorElement>, doubleTap: Boolean) {
        // The flag swallows exactly one selection callback and is cleared here, so the call after
        // it is handled normally.
        if (finishing) {
            finishing = false
            return
        }

        val isSelected = elements.isNotEmpty()

        if (isSelected) {
            var selection = elements
            val firstElement = elements.firstOrNull()
            val selectingStickerText = firstElement?.type == ElementType.sticker &&
                    firstElement.stickerTexts?.isNotEmpty() == true &&
                    firstElement.innerElementDict?.optString("type") == "text"
            if (selectingStickerText) {
                // Puts the sticker's inner text first and the sticker second. While an editor
                // fragment is active, drop(1) removes the text and leaves only the sticker, so
                // [text, sticker] becomes [sticker].
                selection = listOf(
                    firstElement!!.stickerTexts!![firstElement.innerElementDict!!.getInt("index")],
                    firstElement
                ).drop(if (activeEditorFragment() != null) 1 else 0).toMutableList()
            }
            // Both lists receive the same selection. Only the clear path below replaces elements
            // while leaving elements2 as it was.
            this.elements2 = selection
            this.elements = selection
            val element = selection.first()

            // Without a toolbar menu, the default actions are reloaded on every single-tap
            // selection.
            if (!hasToolbarMenu() && !doubleTap)
                addAll(getElementsDefault(2, this, null, true))

            // A sticker-text selection holds two entries, the inner text and its sticker, so the
            // double-tap limit is raised to 2. Larger selections fall through to normal selection
            // handling.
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
                } else if (element.type == ElementType.video && element.isYouTubeVideo()) {
                    toggleToolMenu(true, true)

                    // Opens the video in the YouTube app when it is installed, and falls back to
                    // the web watch URL otherwise.
                    youTubeIdFromUrl("www.youtu.be/${element.url}")?.let { youtubeVideoId ->
                        openUrl("${if (App.YOUTUBE.isInstalled(this)) "vnd.youtube:" else "https://www.youtube.com/watch?v="}$youtubeVideoId")
                    }
                }
            } else {
                Analytics.track("Selected editor element", mapOf("type" to element.type.name))

                if (currentScreen?.screen == Screen.PULL_OUT_ANIMATIONS) {
                    findViewById<TextView>(R.id.tvPickerTitle).setText(buildAnimationsLabel())
                } else {
                    toggleToolMenu(true, true)
                }
            }
        } else {
            // On the animations screen, clearing the selection keeps the picker open and shows the
            // page-level title with an accent-colored beta tag.
            if (currentScreen?.screen == Screen.PULL_OUT_ANIMATIONS) {
                this.elements = ArrayList()
                findViewById<TextView>(R.id.tvPickerTitle).setText(
                    htmlToSpanned(
                        ThemeUtils.getString(R.string.page_animations) +
                                " <small><font color='" +
                                ThemeUtils.toHexColor(ThemeUtils.getDefaultAccentColor(this)) +
                                "'>" + ThemeUtils.getString(R.string.beta) + "</font></small>"
                    )
                )
            } else if (!hasToolbarMenu()) {
                clearSelection()
            }
        }

        // Posted on every call that gets past the finishing check, including ones with an empty
        // selection, so listeners also learn that the selection was cleared.
        Event("cmdEditorElementsSelected", this.elements).post(0L)
    }

    fun showTextPicker() {
        pendingText = null

        val screen = Screen.PULL_OUT_TEXT_PICKER
        // Acts as a toggle: when the text picker is already open and closes, it is not reopened.
        if (currentScreen?.screen != screen || !closePullOutPicker())
            loadAndShowInPulloutPicker(screen.create())
    }

    fun addPullOutFragment(softInputMode: Int, fragment: ScreenFragment) {
        // Any existing pull-out content is reset before the new fragment replaces it.
        if (contentView != null)
            resetPullOutPicker()

        lockPullOut(false)
        // Unlock NestedScrollView
        Event("cmdToggleNestedScrollingLock", silentRefresh = false).post(0L)

        window.setSoftInputMode(softInputMode)

        // Only the text editor keeps a 96dp gap above the keyboard. Every other screen clears that
        // gap.
        pullOutState.offsetFromKeyboard =
            if (fragment.screen == Screen.PULL_OUT_TEXT_EDITOR) ThemeUtils.dpToPxInt(96) else null

        Logger2.info("Adding fragment to pullOutPicker: ${fragment.screenName}")

        // The fragment receives the current restrictions as a JSON string argument.
        fragment.args.putString("argRestrictions", restrictionsJson.toString())

        super.showScreenFragment(R.id.rlPullOutContainer, fragment, Transition.OPEN, false, false, true)

        onPullOutChanged()

        if (pullOutState.isVisible)
            updateToolMenu(true, titleOverride = true)
    }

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
            "item" to (ThemeUtils.parseColorOrNull(6, colorHex) ?: 0),
            "argElementType" to elementType.ordinal
        )

        if (!options.isNullOrEmpty())
            fragment.args.putStringArray("argOptions", options.toTypedArray())

        // When refreshing silently, or when the color picker is already showing, the open picker
        // is updated in place through an event instead of opening a new one. The event's
        // silentRefresh is the inverse of this method's parameter.
        if (silentRefresh || fragment.screen == currentScreen?.screen) {
            fragment.args.putString("argRestrictions", restrictionsJson.toString())
            Event("cmdSilentUpdate", bundle = fragment.arguments, silentRefresh = !silentRefresh).post(0L)
        } else {
            // Opens a new picker at 90dp.
            loadAndShowInPulloutPicker(fragment, dims = ThemeUtils.dpToPxInt(90))
        }
    }
}
