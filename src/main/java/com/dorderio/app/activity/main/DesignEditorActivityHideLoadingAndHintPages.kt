/*
 * Runs once the editor is ready. It hides the loading screen and, for projects with at least two
 * pages, draws attention to the pages button. That attention is either the pages and export
 * showcase, when a real tap target is still unseen, or a short scale pulse of the button. For
 * example, a three-page project whose tap target was already seen gets the pulse, while a one-page
 * project only loses the loading screen.
 */
package com.dorderio.app.activity.main

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.dorderio.app.utilities.hide
import com.dorderio.certificates.R
import extensions.isTapTargetUnseen

class DesignEditorActivityHideLoadingAndHintPages(
    val activity: DesignEditorActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.findViewById<RelativeLayout>(R.id.rlLoadingScreen)?.hide()

        // The hint appears only for projects with more than one page; a missing project counts as
        // zero pages.
        if ((activity.project?.pages?.size ?: 0) > 1) {
            // An unseen tap target takes priority; the pulse is the fallback when there is none or
            // it was already seen.
            if (activity.tapTargetId != activity.noTapTargetId && isTapTargetUnseen(activity.tapTargetId)) {
                activity.showPagesAndExportShowcase()
            } else {
                // Pulse the pages button
                ObjectAnimator.ofPropertyValuesHolder(
                    activity.run {
                        // Landscape and portrait layouts hold the pages button under different ids
                        // and view classes, so the animated target depends on the orientation.
                        if (isLandscape())
                            findViewById<RelativeLayout>(R.id.bPagesL)
                        else
                            findViewById<FrameLayout>(R.id.bPagesP)
                    },
                    PropertyValuesHolder.ofFloat("scaleX", 1.5f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.5f)
                ).apply {
                    // Scales to 1.5x for 200 ms, then reverses once, so one pulse takes 400 ms in
                    // total.
                    duration = 200L
                    repeatCount = 1
                    repeatMode = ObjectAnimator.REVERSE
                }.start()
            }
        }
    }
}
