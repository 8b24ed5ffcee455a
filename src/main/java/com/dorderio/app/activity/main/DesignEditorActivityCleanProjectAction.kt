/*
 * Runs the follow-up step chosen by an ActionOnSave value against a DesignEditorActivity, packaged
 * as a Function0 so it can be stored and invoked later. Each branch reads editor state (project,
 * current page, restrictions, print pages, print order, pending event) and then launches a screen,
 * opens a dialog or pull-out, starts a download service, recreates the activity or replays a saved
 * event. The PRINT path may first ask the server whether the project is printable, and then call
 * activity.runActionOnSave again with the same action. Anything thrown inside invoke is caught and
 * logged, so a failing branch just does nothing.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.activity.ResizeActivity
import com.dorderio.app.activity.main.DesignEditorActivity.ActionOnSave.*
import com.dorderio.app.model.Event
import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.addProjectToCache
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.DownloadProjectService.Companion.putBleedExtras
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.isWattMicroApp
import com.dorderio.app.utilities.showError
import com.dorderio.core.activity.ToolbarActivity.Companion.doWhenRunning
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.startServiceSafely
import com.dorderio.core.util.toJsonString
import app.resources.EnvironmentConfig.getApiUrl as apiUrl
import helpers.argumentBundle
import com.dorderio.core.util.withArgs
import helpers.launchActivity
import helpers.launchActivityForResult
import helpers.logBeforeRelease
import org.json.JSONObject

class DesignEditorActivityCleanProjectAction(
    val action: DesignEditorActivity.ActionOnSave,
    val activity: DesignEditorActivity
) : Function0<Unit> {
    override fun invoke() {
        try {
            when (action) {
                SHARE, DOWNLOAD, CONVERT, PRINT -> {
                    // When isWattMicroApp is set, SHARE opens the export options for App.WATTPAD
                    // and skips the generic export flow entirely.
                    if (action == SHARE && isWattMicroApp) {
                        activity.showExportOptions(App.WATTPAD)
                    } else {
                        // Needs an ExportFlow constant with the same name as each of SHARE,
                        // DOWNLOAD, CONVERT and PRINT; a missing one makes valueOf throw, which
                        // ends up in the outer catch.
                        val flow = ExportFlow.valueOf(action.name)
                        flow.logExport("editor")

                        when {
                            // The check "!= false" lets both true and null through, and null means
                            // printability is still unknown. PRINT with isPrintable false goes to
                            // the export branch below.
                            flow == ExportFlow.PRINT && activity.project != null && activity.project!!.isPrintable != false -> {
                                if (activity.project!!.isPrintable == true) {
                                    // Known printable, so every page index is passed: a three-page
                                    // project sends [0, 1, 2].
                                    activity.launchActivity<OrderPrintActivity>(
                                        "argProject" to activity.project!!.toJsonString(),
                                        "argPrintPages" to activity.project!!.pages.indices.toList().toIntArray()
                                    )
                                } else {
                                    // The progress dialog is dismissed in the callback, and the
                                    // response is used only when dismissDialog() returns true.
                                    activity.showOrUpdateProgress(R.string.loading)

                                    FirestarterK<JSONObject>(
                                        activity,
                                        "brand/designs/%s".format(activity.project!!.id),
                                        env = apiUrl()
                                    ) { response ->
                                        if (activity.dismissDialog()) {
                                            if (response.result != null) {
                                                // A missing result shows a generic error. Otherwise
                                                // the server flag is stored on the project and the
                                                // project is written to the cache.
                                                activity.project!!.isPrintable = response.result.getBoolean("is_printable")
                                                activity.addProjectToCache(
                                                    activity.project!!,
                                                    activity.folderId,
                                                    true,
                                                    false
                                                )

                                                // isPrintable is now non-null, so this rerun opens
                                                // OrderPrintActivity (true) or the export branch
                                                // (false) and does not request again.
                                                activity.runActionOnSave(action, true)
                                            } else showError(activity)
                                        }
                                    }
                                }
                            }

                            else -> {
                                // Request code 9001 identifies this result. "index" is -1 for
                                // every flow except SHARE, where it is currentPage - 1, so
                                // currentPage 3 gives index 2.
                                activity.launchActivityForResult<ExportActivity>(
                                    9001,
                                    "argExportFlow" to flow.ordinal,
                                    "argProject" to activity.project!!.toJsonString(),
                                    "argEditorCurrentPage" to activity.currentPage,
                                    "argPreviewUrl" to activity.pendingPageName,
                                    "argRestrictions" to activity.restrictionsJson.toString(),
                                    "index" to if (flow != ExportFlow.SHARE) -1 else activity.currentPage - 1,
                                    "text" to "editor"
                                )
                            }
                        }
                    }
                }
                // Runs only if printPages is set at call time. After the 2000 ms delay, project
                // and printPages are read again because either may have changed meanwhile.
                ORDER_PRINT -> activity.printPages?.let {
                    runDelayed(2000L) {
                        val project = activity.project

                        if (project != null && activity.printPages != null) {
                            activity.launchActivity<OrderPrintActivity>(
                                "argProject" to project.toJsonString(),
                                "argPrintPages" to activity.printPages!!,
                            )

                            // Clearing printPages means a later ORDER_PRINT will not open the
                            // print order a second time.
                            activity.printPages = null
                        }
                    }
                }
                // Builds a high-quality PDF download restricted to the pages that belong to the
                // print order.
                CHECK_PDF_PROOF -> {
                    activity.apply {
                        val project = project!!
                        val format = Format.PDF
                        val formatName = format.highQuality
                        // Each design id in the order's pages is turned into its index among the
                        // editor's pages, and an unknown id gives -1. For example, editor
                        // designIds [11, 12, 13] and order ids [13, 11] give [2, 0].
                        val intent = DownloadProjectService.createDownloadIntent(
                            this,
                            project,
                            format,
                            formatName,
                            false,
                            printOrder!!.project!!.pages!!.map { id -> project.pages.indexOfFirst { it.designId == id.toLong() } }.toTypedArray().toIntArray()
                        )

                        // Missing margins call putBleedExtras with no arguments; otherwise the
                        // editor's bleed and slug margins are passed.
                        if (bleedMarginsMissing)
                            intent.putBleedExtras()
                        else
                            intent.putBleedExtras(bleedMargins, slugMargins)

                        // The svg id and the order id are added only when lastSvgId is non-null.
                        lastSvgId?.let { svgId ->
                            intent.putExtra("argUrlString", svgId)
                                .putExtra("item", printOrder!!.orderId!!)
                        }

                        intent.putExtra("print_order", printOrder!!.toJsonString())

                        startServiceSafely(intent)
                    }
                }
                SCHEDULE -> {
                    // Only a single-page project skips the page picker and schedules index 0
                    // directly.
                    if (activity.project!!.pages.size == 1) {
                        // Nothing to pick, go right to the schedule
                        activity.launchActivity<SchedulePostActivity>(
                            "argProject" to activity.project!!.toJsonString(),
                            "index" to 0
                        )
                    } else {
                        // Let the user pick one or more pages
                        DialogScreen.PROJECT_PAGES_PICKER.create().also { f ->
                            f.withArgs(
                                "argProject" to activity.project!!.toJsonString(),
                                "item" to activity.projectId + activity.hashCode(),
                                "argScheduleFlow" to true
                            )
                        }.let { activity.showDialogFragment(it, false) }
                    }
                }
                PAGES -> {
                    // The block's receiver is typed more generally, so it is cast back; this local
                    // activity shadows the constructor field.
                    activity.doWhenRunning {
                        val activity = this as DesignEditorActivity

                        Screen.PULL_OUT_PAGE_ORDER.create().apply {
                            withArgs(
                                "argProject" to activity.project!!.toJsonString(),
                                "argEditorCurrentPage" to activity.currentPage,
                                "argPreviewUrl" to activity.pendingPageName,
                                "argRestrictions" to activity.restrictionsJson.toString()
                            )
                        }.let { f ->
                            if (activity.restrictedTemplate != null)
                                // The restricted template goes straight into the argument bundle,
                                // and only when one exists.
                                f.argumentBundle.putString("argRestrictedTemplate", activity.restrictedTemplate!!.toJsonString())

                            activity.loadAndShowInPulloutPicker(f, true)
                        }

                        // Posted after the picker has been asked to load, with a 200L argument to
                        // post.
                        Event("cmdToggleNestedScrollingLock", receiver = true).post(200L)
                    }
                }
                RESIZE -> {
                    activity.launchActivity<ResizeActivity>(
                        "argProject" to activity.project!!.toJsonString(),
                        "argEditorCurrentPage" to activity.currentPage
                    )
                }
                VIEW -> {
                    activity.launchActivity<ViewerActivity>(
                        "argProject" to activity.project!!.toJsonString(),
                        "argRestrictions" to activity.restrictionsJson.toString()
                    )
                }
                REOPEN -> {
                    // recreate() rebuilds the activity, so nothing after this call relies on the
                    // current instance.
                    activity.recreate()
                }
                DEFER_EVENT -> {
                    // The saved event is replayed once and then cleared, so a later DEFER_EVENT
                    // does nothing until a new event is stored.
                    activity.pendingEvent?.let { event ->
                        activity.onEventMainThread(event)
                        activity.pendingEvent = null
                    }
                }
                else -> {}
            }
        } catch (e: Throwable) {
            // Any Throwable is logged and swallowed, including failures of the !! reads on a null
            // project or print order, and the action simply does not happen.
            e.logBeforeRelease()
        }
    }
}
