/*
 * Runs a paged walkthrough on top of PagerActivity. It wires previous, next and skip controls and
 * a page indicator, then updates the dot count, button labels and visibility each time a page is
 * selected. Inset listeners shift the footer and, on the landing screen, each button by adding
 * system insets to the padding or margins captured before the listener was installed. Subclasses
 * tune behaviour through open hooks such as hasFinalPage, isLooping and onTourFinished. Going past
 * the last counted page calls onTourFinished and then finish.
 */
package com.dorderio.core.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorderio.app.LandingActivity
import com.dorderio.app.activity.MoreAppsActivity
import com.dorderio.core.util.inflateView
import app.resource.LayoutIds
import app.resource.StringIds
import app.resources.ViewIds
import ui.getSideInsets
import ui.isRtl
import ui.setOnApplyWindowInsets

abstract class TourActivity : PagerActivity() {
    override fun getLayoutRes(): Int = LayoutIds.activity_tour

    private var footer: View? = null
    private var indicator: ViewGroup? = null
    private var previousButton: View? = null
    protected var nextButton: View? = null
    protected var skipButton: View? = null

    /** Views already looked up by id; ids without a view are not stored */
    private val cachedViews = mutableMapOf<Int, View>()
    /**
     * Returns the stored view if there is one; otherwise it calls findViewById and stores the
     * result only when a view is found, so a missing id is looked up again on every call.
     */
    open fun findCachedView(id: Int): View? =
        cachedViews[id] ?: findViewById<View>(id)?.also { cachedViews[id] = it }

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Each view is optional: if the layout lacks an id, the field stays null and every later
        // use is null-safe.
        footer = findViewById(ViewIds.llTourFooter) as? View
        indicator = findViewById(ViewIds.llIndicator) as? ViewGroup
        previousButton = findViewById(ViewIds.bPrevious) as? View
        nextButton = findViewById(ViewIds.bNext) as? View
        skipButton = findViewById(ViewIds.bSkip) as? View

        previousButton?.setOnClickListener { onBackClicked() }
        nextButton?.setOnClickListener { onNextClicked() }
        skipButton?.setOnClickListener {
            // With a final page, skip jumps to index count - 1 instead of ending the tour; without
            // one, it ends the tour at once.
            if (hasFinalPage())
                selectPage(count - 1)
            else {
                onTourFinished()
                finish()
            }
        }

        footer?.apply {
            // Padding is captured once, before any insets arrive, so repeated inset dispatches add
            // to the original values instead of piling up.
            val initialBottomPadding = paddingBottom
            val initialLeftPadding = paddingLeft
            val initialRightPadding = paddingRight

            setOnApplyWindowInsets { insets ->
                var adjusted = false

                // When guest mode is allowed, the footer is moved with margins; if its layout
                // params are not MarginLayoutParams, adjusted stays false and padding is used
                // instead.
                if (canContinueAsGuest()) {
                    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                        it.bottomMargin = insets.systemWindowInsetBottom
                        it.leftMargin = insets.systemWindowInsetLeft
                        it.rightMargin = insets.systemWindowInsetRight
                        requestLayout()
                        adjusted = true
                    }
                }

                if (!adjusted) {
                    setPadding(
                        initialLeftPadding + insets.systemWindowInsetLeft,
                        paddingTop,
                        initialRightPadding + insets.systemWindowInsetRight,
                        initialBottomPadding + insets.systemWindowInsetBottom
                    )
                }
            }
        }


        if (isLandingScreen()) {
            val initialLeftMarginPrevious = (previousButton?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
            val initialRightMarginPrevious = (previousButton?.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
            previousButton?.setOnApplyWindowInsets { insets ->
                (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                    // The previous button takes both side insets whenever getSideInsets() is
                    // positive.
                    val hasInsets = insets.getSideInsets() > 0
                    it.leftMargin = initialLeftMarginPrevious + if (hasInsets) insets.systemWindowInsetLeft else 0
                    it.rightMargin = initialRightMarginPrevious + if (hasInsets) insets.systemWindowInsetRight else 0
                    requestLayout()
                }
            }

            val initialLeftMarginNext = (nextButton?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
            val initialRightMarginNext = (nextButton?.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
            nextButton?.setOnApplyWindowInsets { insets ->
                (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                    // The next button only takes side insets when its trailing-side inset is
                    // nonzero: the left inset in right-to-left layouts, otherwise the right one.
                    // In left-to-right with left 48 and right 0, hasInsets is false and both
                    // margins stay at their initial values.
                    val hasInsets = (if (isRtl) insets.systemWindowInsetLeft else insets.systemWindowInsetRight) > 0
                    it.leftMargin = initialLeftMarginNext + if (hasInsets) insets.systemWindowInsetLeft else 0
                    it.rightMargin = initialRightMarginNext + if (hasInsets) insets.systemWindowInsetRight else 0
                    requestLayout()
                }
            }

            val initialTopMarginSkip = (skipButton?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
            val initialLeftMarginSkip = (skipButton?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
            val initialRightMarginSkip = (skipButton?.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
            // Unlike the other buttons, skip always adds the top, left and right insets, with no
            // condition.
            skipButton?.setOnApplyWindowInsets { insets ->
                (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                    it.topMargin = initialTopMarginSkip + insets.systemWindowInsetTop
                    it.leftMargin = initialLeftMarginSkip + insets.systemWindowInsetLeft
                    it.rightMargin = initialRightMarginSkip + insets.systemWindowInsetRight
                    requestLayout()
                }
            }
        }

        // The fields above are assigned before the superclass runs, so any onPageSelected call it
        // triggers already sees the views.
        super.onCreateView(savedInstanceState)
    }

    /**
     * Back steps through pages via onBackClicked, except in MoreAppsActivity, which keeps the
     * default handling.
     */
    final override fun onBackPressed() {
        if (this !is MoreAppsActivity)
            onBackClicked()
        else
            super.onBackPressed()
    }

    fun onNextClicked(): Boolean {
        // When nextPage() returns false, the order is: wrap to START_PAGE if looping, else jump to
        // the final page if one exists, else end the tour.
        if (!nextPage()) {
            if (isLooping())
                selectPage(START_PAGE)
            else if (hasFinalPage()) {
                selectPage(count - 1)
            } else {
                onTourFinished()
                finish()
            }
        }

        return true
    }

    fun onBackClicked(): Boolean {
        // previousPage() is called before isLooping() is checked, so it runs even for a looping
        // tour, which then also gets default back handling.
        if (!previousPage() || isLooping())
            super.onBackPressed()

        return true
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        // A final page gets no dot. With count 5 and a final page, there are 4 dots and
        // maxPosition is 3; without one, there are 5 dots and maxPosition is 4.
        val finalPage = if (hasFinalPage()) count - 1 else count
        val maxPosition = finalPage - 1

        indicator?.let {
            // Extra dots are removed at index maxPosition, the last slot of the target size, until
            // the count matches; missing dots are inflated and attached.
            while (it.childCount > finalPage)
                it.removeViewAt(maxPosition)

            while (it.childCount < finalPage)
                it.inflateView(LayoutIds.item_indicator_tour, attachToRoot = true)
        }

        // A position past maxPosition ends the tour. With count 5 and a final page, selecting 4
        // calls onTourFinished and finish. When maxPosition is -1 (no counted pages), it only
        // returns.
        if (position > maxPosition) {
            if (maxPosition > -1) {
                onTourFinished()
                finish()
            }

            return
        }

        val isFinalPage = position == maxPosition

        previousButton?.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE

        val next = nextButton
        // A text next button is relabelled to doneTextRes on the last counted page; any other
        // button is hidden there instead, but only when there is no final page.
        if (next is TextView)
            next.setText(if (isFinalPage) doneTextRes else StringIds.next)
        else if (!hasFinalPage())
            next?.visibility = if (isFinalPage) View.INVISIBLE else View.VISIBLE

        if (!isSkipVisibilityFixed)
            skipButton?.visibility = if (isFinalPage) View.INVISIBLE else View.VISIBLE

        indicator?.apply {
            for (i in 0 until childCount)
                getChildAt(i).isSelected = i == position
        }
    }

    /**
     * True moves the footer by margins when insets arrive; false uses padding.
     */
    open fun canContinueAsGuest() = true

    override fun isLandingScreen() = this is LandingActivity

    open fun isLooping() = false

    open val doneTextRes: Int get() = StringIds.done
    open val isSkipVisibilityFixed: Boolean get() = false
    /**
     * When true, the last pager page gets no dot, skip jumps to it, and selecting it ends the
     * tour.
     */
    open fun hasFinalPage() = false

    /**
     * Runs just before finish() whenever the tour ends from skip, next or a page selection.
     */
    open fun onTourFinished() {}

    companion object {
        /**
         * Page that next wraps to when isLooping() is true.
         */
        const val START_PAGE = 0
    }
}
