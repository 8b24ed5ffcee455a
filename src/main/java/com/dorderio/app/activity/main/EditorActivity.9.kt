package com.dorderio.app.activity.main

import android.animation.Animator
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentContainerView
import com.dorderio.app.Screen
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.canExport
import com.dorderio.app.utilities.restoreWindowInsets
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.fadeOut
import com.dorderio.core.util.TapTargetAction
import com.dorderio.core.util.onGlobalLayout
import com.dorderio.core.view.ImageView
import com.dorderio.core.view.TextView
import app.model.ElementActionItem
import helpers.Logger2
import app.search.TapTargetHelper
import ui.setImageTint
import app.util.ThemeUtils
import kotlin.math.min

abstract class EditorActivity : RecyclerActivity<ElementActionItem>() {

    var contentView: View? = null
    val pullOutState = AppBarState()
    var animator: Animator? = null
    var elementActionsPending = false
    var elements: List<EditorElement> = mutableListOf()

    final override fun onCreateWindow() {
        // Translucent system bars are removed on large tablets, on tablets in portrait, and on
        // Chrome OS.
        if ((isLargeTablet || (!isLandscape && ThemeUtils.isTablet(this))) || ThemeUtils.isChromeOs(this))
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }

    /**
     * Shows the order print showcase if the print button is visible, and returns whether it was
     * shown.
     */
    fun showOrderPrintShowcase(): Boolean {
        val target = findViewById<ImageView>(if (isLandscape) R.id.bPrintL else R.id.bPrintP)

        if (target.visibility != View.VISIBLE)
            return false

        // This returns true only when the helper returns a non-null target, meaning the showcase
        // was actually displayed. Clicking the target advances to onPostShow.
        return TapTargetHelper.showTapTargetWithDefaults(this,
            TapTargetHelper.createShowcaseTargetFromRes(target,
                R.string.order_print,
                R.string.print_professionally_at_the_lowest_prices_etc),
            R.string.prefsShowcasePrint
        ) { action ->
            if (action == TapTargetAction.CLICK)
                onPostShow()
        } != null
    }

    /**
     * Closes the pull-out picker if it's open, and returns whether it was open.
     */
    fun closePullOutPicker(): Boolean {
        if (pullOutState.shown) {
            // The action bar is restored fully opaque before closing, in case it was faded out
            // while the picker was shown.
            if (hasToolbarMenu()) {
                findViewById<RelativeLayout>(R.id.rlEditorAction).alpha = 1f
                findViewById<RelativeLayout>(R.id.rlEditorAction).visibility = View.VISIBLE
            }

            togglePullOutPicker(false)

            return true
        }

        return false
    }

    open fun showPagesAndExportShowcase() {
        val triggeringButton: View = if (isLandscape) findViewById<RelativeLayout>(R.id.bPagesL) else findViewById<FrameLayout>(R.id.bPagesP)

        TapTargetHelper.showTapTargetWithDefaults(this,
            TapTargetHelper.createShowcaseTargetFromRes(triggeringButton,
                R.string.pages,
                R.string.view_edit_add_and_remove_pages
            ),
            defaultHeight
        ) { action ->
            if (action == TapTargetAction.CLICK) {
                // The export hint is only chained in when the "more" showcase was already shown.
                // Either branch ends by trying the print showcase and falling back to the
                // animation showcase.
                if (TapTargetHelper.wasShownStatus(R.string.prefsShowcaseEditorMore))
                {

                    TapTargetHelper.showTapTargetWithDefaults(this,
                        TapTargetHelper.createShowcaseTargetFromRes(
                            (if (isLandscape) findViewById<LinearLayout>(R.id.llExportL) else findViewById<LinearLayout>(R.id.llExportP))!!,
                            R.string.export,
                            if (canExport()) R.string.editor_export_button_hint else R.string.editor_customize_button_hint
                        ).apply { d = ThemeUtils.pxToDp(if (isLandscape) findViewById<LinearLayout>(R.id.llExportL).height else findViewById<LinearLayout>(R.id.llExportP).width).div(2) },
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
            ThemeUtils.hideKeyboard(this, null)

            // contentView is cleared before the fade starts, so a second call during the animation
            // returns false. The view is detached from its parent only after the fade ends.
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
        val height = getBottomBarHeight()
        val currentFragment = currentScreen

        if (!shown) {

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

            // The editor toolbars stay hidden while a tools fragment is still present after the
            // picker closes.
            setEditorToolbarsHidden(getToolsFragment() != null)

            findViewById<ImageView>(R.id.ivExpandChevron).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPickerTitle).visibility = View.GONE
            findViewById<TextView>(R.id.tvPickerTitle).text = null
            updateEditorBarsVisibility(false)
            ThemeUtils.hideKeyboard(this, null)
            // Pending fragment transactions are flushed before the app bar is expanded, so layout
            // reflects the final fragment set.
            ToolbarActivity.doWhenRunning(this) { it.supportFragmentManager.executePendingTransactions() }
            setAppBarExpanded(true)

            // Pan mode and the inset restore undo keyboard-related adjustments made while the
            // picker was open. The stored keyboard offset is cleared to match.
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
            toggleToolMenu(!shown, false)
        }

        if (height > 0) {
            // The locked height is capped at half the bottom bar height, or the full height when
            // forceHeight is set. With a bar of 1000 px and desiredHeight 700, this gives 500
            // normally, or 700 with forceHeight plus the fake scroll view height if the picker
            // isn't expanded and that view is visible.
            val lockedHeight = if (!shown || desiredHeight == null)
                null
            else
                min(
                    desiredHeight + if (forceHeight && !pullOutState.isExpanded()) findViewById<NestedScrollView>(R.id.nsvExpandFakeScrollView).let { if (it.visibility == View.VISIBLE) it.height else 0 } else 0,
                    height / if (forceHeight) 1 else 2
                )

            // The wrapper is only given a fixed height when forceHeight is set; otherwise -1 is
            // used. While not locked, the current scrollY is subtracted so the wrapper matches the
            // part already scrolled away.
            val newHeight = when {
                lockedHeight == null -> -1
                forceHeight -> lockedHeight - if (pullOutState.locked) 0 else scrollY
                else -> -1
            }

            // When locked, the container gets the locked height minus the visible fake scroll view
            // and a 0.5dp divider. The divider is only taken off when the height was capped below
            // desiredHeight. A WRAP_CONTENT container is left to size itself.
            if (lockedHeight != null && desiredHeight != null && pullOutState.locked) {
                val wrapContent = findViewById<FragmentContainerView>(R.id.rlPullOutContainer)?.layoutParams?.height == ViewGroup.LayoutParams.WRAP_CONTENT

                if (!wrapContent) {
                    val dividerHeight =
                        if (lockedHeight < desiredHeight) ThemeUtils.dpToPx(0.5f).toInt() else 0

                    val viewHeight = lockedHeight - findViewById<NestedScrollView>(R.id.nsvExpandFakeScrollView).run {
                        if (visibility == View.VISIBLE) measuredHeight else 0
                    } - dividerHeight

                    // The height is compared before assigning so requestLayout is only triggered
                    // by a real change.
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

            if (!fullscreen) {
                if (pullOutState.isExpanded() || forceHeight) {
                    updateEditorBarsVisibility(true)
                    findViewById<RelativeLayout>(R.id.rlElementActionsBar).visibility = View.GONE
                }

                // A repeat call with the same shown state and same desiredHeight returns early,
                // before the app bar is resized and before pullOutState is stored. forceUpdate
                // bypasses this.
                if (pullOutState.shown == shown && !forceUpdate) {
                    setAppBarExpanded(true)

                    if (desiredHeight == pullOutState.desiredHeight)
                        return
                }

                // Hiding restores the app bar to -1 after notifying the current screen. Showing
                // gives the app bar whatever the picker leaves over: the bar height minus
                // lockedHeight, or half the bar when nothing is locked.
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

                if (shown && lockedHeight != null)
                    // The nested scrolling lock is only posted, with a 200 ms delay, when a height
                    // is locked or the picker is fullscreen, so it runs after the layout requests
                    // above.
                    Event("cmdToggleNestedScrollingLock", null, 0, null, null, null, null, null, null, true).post2(200L)
            } else if (shown) {
                setAppBarExpanded(false)
                Event("cmdToggleNestedScrollingLock", null, 0, null, null, null, null, null, null, true).post2(200L)
            }

            // The state is saved last because the checks above compare the new arguments against
            // the previous call.
            pullOutState.shown = shown
            pullOutState.fullscreen = fullscreen
            pullOutState.forceHeight = forceHeight
            pullOutState.desiredHeight = desiredHeight
            pullOutState.lockedHeight = lockedHeight


        } else {
            // Bottom bar height is not known yet, so the whole call is retried with the same
            // arguments once the coordinator has laid out; the layout code below only runs when
            // the height is positive.
            coordinatorLayout!!.onGlobalLayout({ height }) {
                togglePullOutPicker(shown, desiredHeight, forceUpdate, fullscreen, forceHeight)
            }
        }
    }

}
