/*
 * Processes the editor's image quality results during the print flow's image step. The results
 * array is collected into a map from SVG id to acceptability, and the combined verdict goes to
 * updateDownloadState. A failing verdict finishes the check at once. A passing one locates the
 * current design among the ordered pages and then moves to the next page, aborts with a retry
 * snackbar, or, on the last page, finishes the check and may schedule the bleed step. Results that
 * arrive in any other step close the image step and are logged.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import com.dorderio.app.utilities.forEachObject
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import kotlin.jvm.internal.Lambda
import com.dorderio.core.util.Logger2
import org.json.JSONArray
import org.json.JSONObject
import app.util.ThemeUtils.getColor
import resources.getString

import app.util.ThemeUtils.getString
internal class DesignEditorActivityImagesQualityChecked(private val activity: DesignEditorActivity) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, jaIds: JSONArray?, s: String?) {
        if (activity.printStep == DesignEditorActivity.PrintStep.IMAGES) {
            // Recorded as completed before the results are parsed, so a null array still leaves
            // the step marked done.
            activity.completedPrintSteps += DesignEditorActivity.PrintStep.IMAGES
            Logger2.info("editor.printing.imagesQualityChecked: $jaIds")
            // Holds one acceptability flag per SVG id. The collector below receives this map, and
            // the verdict is read back from its values.
            val acceptableSvgIds = LinkedHashMap<String, Boolean>()

            // Throws if the editor sends no id array while on the image step.
            jaIds!!.forEachObject(DesignEditorActivityCollectImageAcceptability(acceptableSvgIds))

            // Vacuously true for an empty array, so no images counts as all acceptable.
            val allAcceptable = acceptableSvgIds.values.all { it }
            activity.updateDownloadState(allAcceptable)

            if (!allAcceptable) {
                // Any unacceptable image ends the check here without walking the remaining print
                // pages.
                Event("cmdCheckImageQualityFinished", isFinishing = allAcceptable).post(0L)
            } else {
                // With no project, print order or page list, nothing happens after
                // updateDownloadState, and no finished event is posted.
                activity.project?.let { project ->
                    activity.printOrder?.project?.pages?.let { pages ->
                        val designId = project.pages[activity.currentPage - 1].designId
                        // This is -1 when the design is missing from the order and otherwise its
                        // position; that value picks one of the three branches below.
                        val i = pages.indexOf(designId)

                        // The current design is not among the pages being ordered, so the print
                        // flow is aborted with a retry option.
                        if (i < 0) {
                            Logger2.caught(Exception("Print page inconsistency: Requested image check for $designId, but ordering ${pages.joinToString()}"))
                            activity.closePrintAction()
                            activity.showSnackbar(
                                "${getString(R.string.terrible_failure)}\n${getString(R.string.tap_to_try_again)}",
                                color = getColor(R.color.error, activity),
                                action = getString(R.string.retry),
                                callback = DesignEditorActivityImageCheckRetryClick(activity)
                            )
                        } else if (i < pages.lastIndex) {
                            // Advances to the next ordered page only while a page change is in
                            // progress; e.g. i = 0 of 3 pages checks pages[1].
                            if (activity.isPageChanging)
                                activity.showImageQualityCheck(pages[i + 1].toString())
                        } else {
                            // Last ordered page reached: reset the animation flag so the delayed
                            // bleed step can tell if one ran since.
                            activity.hasAnimated = false
                            Event("cmdCheckImageQualityFinished", isFinishing = allAcceptable).post(0L)

                            if (activity.isPageChanging && !activity.isTabletOrTrusted())
                                // On phones that are not trusted, the bleed step starts after a
                                // three second pause.
                                runDelayed(3000L, DesignEditorActivityStartBleedStep(activity))
                        }
                        // Makes Unit the value of the let block, whichever branch ran.
                        Unit
                    }
                }
            }
        } else {
            // Results arriving outside the image step close that step and are logged.
            activity.finishPrintStep(DesignEditorActivity.PrintStep.IMAGES, true)
            Logger2.caught(Exception("Received editor.printing.imagesQualityChecked outside image quality check"))
        }
    }
}
