/*
 * Moves the editor into a given print step. It finishes any active step, records the new one, and
 * updates the skip button, title and step counter. It then loads the step's screen into the
 * pullout with the print order and the counters as arguments. Without a print order it closes the
 * print action instead.
 */
package com.dorderio.app.activity.main

import app.billing2.AnalyticsLogger
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.ImageView
import com.dorderio.certificates.R
import com.dorderio.core.util.enumName
import com.dorderio.core.util.toJsonString
import com.dorderio.core.view.TextView
import com.dorderio.core.util.withArgs
import app.util.ThemeUtils.formatString
internal class StartPrintStep(private val step: DesignEditorActivity.PrintStep, private val navigatingBackwards: Boolean) : (DesignEditorActivity) -> Unit {

    override fun invoke(activity: DesignEditorActivity) {
        activity.printOrder?.let { printOrder ->
            AnalyticsLogger.log("Print ${step.enumName} check", mapOf("is_bleed_present" to activity.isEditorLoaded.toString()))
            val currentPrintStep = activity.printStep

            // The old step is finished before printStep is reassigned, so that call still sees the
            // step being closed.
            if (currentPrintStep != null)
                activity.finishPrintStep(currentPrintStep, false)

            // Set the properties necessary to move to the next step.
            activity.printStep = step

            // Page changing is flagged only when moving forward into IMAGES.
            activity.isPageChanging = !navigatingBackwards && step == DesignEditorActivity.PrintStep.IMAGES

            activity.findViewById<ImageView>(R.id.bEditorActionSkip).visibility =
                if (step == DesignEditorActivity.PrintStep.IMAGES || step == DesignEditorActivity.PrintStep.BLEED) View.VISIBLE else View.GONE
            activity.findViewById<TextView>(R.id.tvEditorActionDetailedTitle).setText(step.titleId)

            // Shows a 1-based step number; with the bleed check off, steps after bleed keep their
            // ordinal, leaving two visible steps instead of three.
            val stepVisible = if (!activity.bleedCheckEnabled && step.ordinal > DesignEditorActivity.PrintStep.BLEED.ordinal) step.ordinal else step.ordinal + 1
            val stepCount = if (!activity.bleedCheckEnabled) 2 else 3

            activity.findViewById<TextView>(R.id.tvEditorActionDetailedStep).text = formatString(R.string.step_d1_of_d2, stepVisible, stepCount)

            // BLEED forces the download state to false; every other step passes null.
            activity.updateDownloadState(if (step == DesignEditorActivity.PrintStep.BLEED) false else null)

            activity.loadAndShowInPulloutPicker(step.screen.create().apply {
                withArgs(
                    "argPrintOrder" to printOrder.toJsonString(),
                    "argPrintMirrorEdges" to activity.bleedMarginsMissing,
                    "argPrintStepCurrent" to stepVisible,
                    "argPrintStepTotal" to stepCount
                )
            })
            activity.lockPullOut(true)
            // Phones are held in user portrait during the flow, while tablets keep their current
            // orientation setting.
            if (!activity.isTablet) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
            }
        } ?: activity.closePrintAction()
    }
}
