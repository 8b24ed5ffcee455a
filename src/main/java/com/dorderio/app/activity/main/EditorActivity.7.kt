package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.utilities.appLogoMonotone
import com.dorderio.app.utilities.flagUserAsActive
import com.dorderio.app.utilities.loadCompanyLogo
import com.dorderio.app.utilities.showCompanyLogo
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.getTrimmedText
import app.search.ResourceToastListener
import app.listeners3.ActivityTouchListener
import app.listeners3.EditorActionClickListener
import listeners.EditorButtonClickListener
import app.listeners3.EditorInsetsListener
import app.listeners3.EditorToolbarClickListener
import listeners.EditorTouchListener
import app.listeners3.SystemUiVisibilityListener
import logging.Logger
import resources.Ids
import app.util.ThemeUtils

abstract class EditorActivity : RecyclerActivity() {

    var toolMenuDuration = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The tool menu duration starts out equal to the action bar height. It is a mutable
        // property, so other code can change it after creation.
        toolMenuDuration = ToolbarActivity.actionBarHeight

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var dragging = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    // Entering the dragging state only arms the flag, which is consumed in
                    // onScrolled. Every other state, idle or settling, reports activity straight
                    // away with code 3.
                    RecyclerView.SCROLL_STATE_DRAGGING -> dragging = true
                    else -> flagUserAsActive(this@EditorActivity, false, 3)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Any scroll closes the open balloon popups, since their anchors could move out
                // from under them.
                dismissBalloonPopups(null)

                // Edge fades and scroll hints fade in over the first and last 20dp of scrolling
                val v = !isLandscape
                // When not in landscape the action bar scrolls horizontally, otherwise vertically.
                // Each measurement below must use the same axis, or the fade values mix units.
                val offset = if (v) recyclerView.computeHorizontalScrollOffset() else recyclerView.computeVerticalScrollOffset()
                // Offset in pixels divided by 20dp in pixels, so the left fade reaches full
                // opacity after 20dp of scrolling. The result is not clamped and keeps growing
                // past 1 as scrolling continues.
                val alphaLeft = offset / ThemeUtils.dpToPx(20f)
                findCachedView(Ids.vActionsFadeLeft)!!.alpha = alphaLeft
                (findCachedView(Ids.ivScrollHintLeft) as com.dorderio.core.view.ImageView).alpha = alphaLeft

                val range = if (v) recyclerView.computeHorizontalScrollRange() else recyclerView.computeVerticalScrollRange()
                // The visible extent is the recycler's own size on the active axis, and is
                // compared against the full scroll range.
                val extent = if (v) recyclerView.width else recyclerView.height
                // Mirrors the left fade for the far end: the value is 1 minus the remaining scroll
                // distance over 20dp. Example: with range 1000, extent 400 and offset 600 the
                // remainder is 0, giving 1 - (0 - 20dp) / -20dp = 0. Fifty dp before the end the
                // result is -1.5. The value is not clamped, so alpha can fall outside 0..1 and the
                // view setter decides how that is treated.
                val alphaRight = 1f - (range - extent - offset - ThemeUtils.dpToPx(20f)).let { it / -ThemeUtils.dpToPx(20f) }
                findCachedView(Ids.vActionsFadeRight)!!.alpha = alphaRight
                (findCachedView(Ids.ivScrollHintRight) as com.dorderio.core.view.ImageView).alpha = alphaRight

                (findCachedView(Ids.ivScrollHintLeft) as com.dorderio.core.view.ImageView).isClickable = alphaLeft > .5f
                (findCachedView(Ids.ivScrollHintRight) as com.dorderio.core.view.ImageView).isClickable = alphaRight > .5f

                // Only the first horizontal movement after a drag starts reports activity with
                // code 1. The flag is cleared so that later scroll callbacks in the same drag do
                // not report again.
                if (dx != 0 && dragging) {
                    dragging = false
                    flagUserAsActive(this@EditorActivity, false, 1)
                }
            }
        })

        // The system UI visibility listener is deprecated on newer platforms, but it is still
        // registered here to follow visibility changes.
        @Suppress("DEPRECATION")
        window.decorView.setOnSystemUiVisibilityChangeListener(SystemUiVisibilityListener(this))

        (findCachedView(Ids.ivScrollHintLeft) as com.dorderio.core.view.ImageView).setOnClickListener(EditorActionClickListener(this, 0))
        (findCachedView(Ids.ivScrollHintRight) as com.dorderio.core.view.ImageView).setOnClickListener(EditorToolbarClickListener(this, 0))

        // On narrow screens, place undo/redo between the multimedia and export buttons
        if (windowSizeReversed.x <= 320) {
            ((findCachedView(Ids.llUndoRedoP) as LinearLayout).layoutParams as RelativeLayout.LayoutParams).apply {
                // Centering in the parent has to be removed first. Otherwise it overrides the new
                // END_OF and START_OF anchors, and undo/redo would overlap the neighbouring
                // buttons.
                removeRule(RelativeLayout.CENTER_IN_PARENT)
                addRule(RelativeLayout.CENTER_VERTICAL)
                addRule(RelativeLayout.END_OF, R.id.llMultimediaP)
                addRule(RelativeLayout.START_OF, R.id.llExportP)
            }

            ((findCachedView(Ids.llUndoRedoL) as LinearLayout).layoutParams as RelativeLayout.LayoutParams).apply {
                // The landscape variant is stacked vertically, so the same repositioning uses
                // BELOW and ABOVE rather than start and end.
                removeRule(RelativeLayout.CENTER_IN_PARENT)
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                addRule(RelativeLayout.BELOW, R.id.llMultimediaL)
                addRule(RelativeLayout.ABOVE, R.id.llExportL)
            }
        }

        // Start: === company logo ==============================================================

        (findCachedView(Ids.ivAppLogoSmall) as ImageView).let {
            // The logomark is sized from the view's current layout height, so the layout has to
            // define a fixed height for this view.
            it.showCompanyLogo(false, it.layoutParams.height, R.drawable.app_logomark)
        }

        (findCachedView(Ids.ivAppLogo) as ImageView).loadCompanyLogo(false, null, R.drawable.app_logo_full, 1)
        // A monotone logo is replaced by the app name text. Both lookups are nullable, so layouts
        // that lack either view are skipped.
        if (appLogoMonotone()) {
            (findCachedView(Ids.ivAppLogo) as ImageView?)?.visibility = View.GONE
            (findCachedView(Ids.tvAppName) as com.dorderio.core.view.TextView?)?.visibility = View.VISIBLE
        }

        // End: === company logo ================================================================

        // Start: === text resizing in toolbars =================================================

        // Keep short labels on a single line ------------------------------------------------------

        if ((findCachedView(Ids.tvElementsL) as com.dorderio.core.view.TextView?)?.getTrimmedText()?.length ?: 0 < 11)
            (findCachedView(Ids.tvElementsL) as TextView?)?.maxLines = 1

        // Labels shorter than 11 characters are held to one line. A view that is missing, or has
        // no text, yields length 0 and is also set to one line when present.
        if ((findCachedView(Ids.tvImagesL) as com.dorderio.core.view.TextView?)?.getTrimmedText()?.length ?: 0 < 11)
            (findCachedView(Ids.tvImagesL) as TextView?)?.maxLines = 1

        if ((findCachedView(Ids.tvTextsL) as com.dorderio.core.view.TextView?)?.getTrimmedText()?.length ?: 0 < 11)
            (findCachedView(Ids.tvTextsL) as TextView?)?.maxLines = 1

        if ((findCachedView(Ids.tvVideosL) as com.dorderio.core.view.TextView?)?.getTrimmedText()?.length ?: 0 < 11)
            (findCachedView(Ids.tvVideosL) as TextView?)?.maxLines = 1

        if ((findCachedView(Ids.tvPagesL) as com.dorderio.core.view.TextView?)?.getTrimmedText()?.length ?: 0 < 11)
            (findCachedView(Ids.tvPagesL) as TextView?)?.maxLines = 1

        // This runs after the label line limits are applied, so the layout setup measures the
        // final text sizes.
        setupEditorLayout()

        // End: === text resizing in toolbars ===================================================

        (findCachedView(Ids.bAdd) as FrameLayout).setOnClickListener(EditorActionClickListener(this, 1))
        (findCachedView(Ids.bUndoL) as com.dorderio.core.view.ImageView).let {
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

        // Marks the start of the pull-out picker setup in the verbose log.
        Logger.v("initializePullOutPicker")

        (findCachedView(Ids.llPullOutWrapper) as LinearLayout).setOnTouchListener(ActivityTouchListener(this, 0))
        (findCachedView(Ids.nsvExpandFakeScrollView) as NestedScrollView).setOnTouchListener(EditorTouchListener(this, 2))

        // End: == pull-out picker ==============================================================

        setupCoordinatorBehavior()
        // Insets are only handled when a coordinator layout exists. The behavior is set up first
        // so the insets listener sees it in place.
        coordinatorLayout?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it, EditorInsetsListener(this))
        }
        // The keyboard height observer is started after the insets listener has been attached.
        initializeKeyboardHeightObserver()

        (findCachedView(Ids.ivExpandChevron) as com.dorderio.core.view.ImageView).setOnClickListener(EditorButtonClickListener(this, 9))
        (findCachedView(Ids.bClose) as com.dorderio.core.view.ImageView).setOnClickListener(EditorActionClickListener(this, 11))
    }

    override fun onDestroy() {
        // The editor views are updated before the superclass teardown, while the activity's views
        // are still reachable.
        updateEditorViews()

        super.onDestroy()
    }

}
