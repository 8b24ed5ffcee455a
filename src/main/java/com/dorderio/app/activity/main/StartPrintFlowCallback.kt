/*
 * Runs when printing opens and receives the user JSON. It first checks that each requested page
 * still maps to the expected design ID. On a mismatch it logs the inconsistency and shows an error
 * snackbar, with a retry when the activity allows one. On success it clears the pending print
 * request, applies print margins from the user data and switches the editor chrome into print
 * mode: the cancel and accept controls are relabelled, the side and bottom bars are hidden and the
 * tool menu is closed. It then starts the IMAGES print step.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import com.dorderio.certificates.R
import com.dorderio.core.base.fadeIn
import com.dorderio.core.view.ImageView
import com.dorderio.core.view.TextView
import app.util.ThemeUtils.getColor
import app.util.ThemeUtils.getString
import com.dorderio.core.util.Logger2
import org.json.JSONArray
import org.json.JSONObject

class StartPrintFlowCallback(
    private val activity: DesignEditorActivity,
    private val orderedPages: List<Long>?,
    private val pages: IntArray
) : (JSONObject, JSONArray, String) -> Unit {

    override fun invoke(user: JSONObject, products: JSONArray, cacheKey: String) {
        Logger2.debug("editor.printing.opened: $user")

        val project = activity.project

        // Pairs each requested position with its page index and checks it against the stored ordering
        if (project == null || orderedPages == null || pages.asSequence().mapIndexed { i, page -> i to page }.any { (i, page) ->
                orderedPages[i] != activity.project!!.pages[page].designId
            }
        ) {
            // Logs only when both values exist. With a null project or ordering, the code goes
            // straight to the snackbar without an error report.
            if (activity.project != null && orderedPages != null) {
                Logger2.error(
                    Exception(
                        "Print page inconsistency: Requested ${
                            pages.joinToString(transform = PrintPagesLabel(activity))
                        }, but ordering ${orderedPages.joinToString()}"
                    )
                )
            }

            // The retry flag chooses the second message line and whether the Retry action text is
            // shown. The action object is passed in both cases.
            val retry = activity.canRetry()
            activity.showSnackbar(
                "${getString(R.string.terrible_failure)}\n${
                    getString(if (retry) R.string.tap_to_try_again else R.string.please_try_again_soon)
                }",
                textColor = getColor(R.color.error, activity),
                actionText = if (retry) getString(R.string.retry) else null,
                action = PrintRetryAction(activity)
            )
            return
        }

        // Clears the pending request in two places, the activity field and the launching intent's
        // extras.
        activity.printPages = null
        activity.intent.removeExtra("argPrintPages")

        DesignEditorActivity.applyPrintMargins(activity, user)

        activity.findViewById<NestedScrollView>(R.id.nsvExpandFakeScrollView).visibility = View.GONE

        activity.findViewById<ImageView>(R.id.bCancel).setImageResource(R.drawable.ic_keyboard_arrow_start_24dp)
        activity.findViewById<TextView>(R.id.tvCancel).setText(R.string.back)

        // A single page shows the done icon and label. Two or more pages show the next arrow and
        // "next".
        activity.findViewById<ImageView>(R.id.bAccept).setImageResource(
            if (pages.size == 1)
                R.drawable.ic_done_24dp else R.drawable.ic_keyboard_arrow_end_24dp
        )
        activity.findViewById<TextView>(R.id.tvAccept).setText(
            if (pages.size == 1)
                com.stripe.android.R.string.done else R.string.next
        )

        // The cancel controls were restyled above but are hidden here. If the coordinator layout
        // uses RelativeLayout params, it is then pinned between the action title and the action
        // bar.
        activity.findViewById<ImageView>(R.id.bCancel).visibility = View.INVISIBLE
        activity.findViewById<TextView>(R.id.tvCancel).visibility = View.INVISIBLE
        (activity.coordinatorLayout?.layoutParams as? RelativeLayout.LayoutParams)?.apply {
            addRule(RelativeLayout.ABOVE, R.id.rlEditorAction)
            addRule(RelativeLayout.BELOW, R.id.tvEditorActionTitle)
        }

        // The detailed action panel is shown only on a tablet or when the activity reports
        // trusted.
        activity.findViewById<RelativeLayout>(R.id.rlEditorActionDetailed).visibility =
            if (activity.isTabletOrTrusted()) View.VISIBLE else View.GONE
        activity.findViewById<TextView>(R.id.tvEditorActionTitle).setText(R.string.get_print_ready)
        activity.findViewById<TextView>(R.id.tvEditorActionTitle).fadeIn(300, HideTopBarAction(activity))
        activity.findViewById<LinearLayout>(R.id.llEditorRightBar).visibility = View.GONE
        activity.findViewById<RelativeLayout>(R.id.rlEditorLeftBar).visibility = View.GONE
        activity.findViewById<LinearLayout>(R.id.llEditorBottomBar).visibility = View.GONE
        activity.toggleToolMenu(on = false, togglePages = false)
        // Sets the app bar height to the bottom bar height. requestLayout applies the changed
        // params.
        activity.appBarLayout?.layoutParams?.height = activity.getBottomBarHeight()
        activity.appBarLayout?.requestLayout()

        // Runs last, once the UI is in print mode.
        activity.startPrintStep(DesignEditorActivity.PrintStep.IMAGES, false)
    }
}
