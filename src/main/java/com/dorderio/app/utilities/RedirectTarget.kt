/*
 * Routes the app to a screen chosen by a RedirectTarget constant plus an optional id and action
 * string. go drops calls with a missing id or an unavailable tab, defers the redirect until
 * sign-in through Dorderio.activityCallback, and handles upgrade, downgrade and issue reports
 * itself. Other targets are launched at once when fromEditor is set; otherwise go posts an
 * editor-close event and launches only if no subscriber took over. launch turns the target into an
 * Intent and chooses its task flags. Calls that get past the early returns end with an analytics
 * event.
 */
package com.dorderio.app.utilities

import app.billing2.AnalyticsLogger
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.BottomTab
import com.dorderio.app.Dorderio
import com.dorderio.app.DrawerItem
import com.dorderio.app.activity.AppReopenActivity
import com.dorderio.app.activity.DowngradeActivity
import com.dorderio.app.activity.SendPdfActivity
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.FormatSelectionActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.SettingsActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.VideoProject
import com.dorderio.certificates.R
import com.dorderio.core.base.popBackStack
import com.dorderio.core.util.enumName
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.parseLocalizedInteger
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toJson
import com.dorderio.core.util.toUpperUs
import com.dorderio.dynamic.VideoEditorActivity
import ui.getActivity
import base.getBoolean
import app.util.ThemeUtils.screenWidthCache
import helpers.createIntent
import com.dorderio.core.util.FragmentArgs
import com.dorderio.core.util.logError
import com.google.gson.reflect.TypeToken
/**
 * Each constant names a destination, and go dispatches on it in a fixed order of checks, so a
 * target can be handled before its own case is reached.
 */
enum class RedirectTarget(/** If [id] is inaccessible, [go] is a non-op */private val requiresId: Boolean) {
    FORMAT(true),
    PDF(false),
    CONVERT(false),
    ADD_VIDEO(true),
    OPEN_VIDEO(true),
    ADD_TO_VIDEO(true),
    CREATE_PRINT(false),
    CREATE_SOCIAL(false),
    /**
     * For TAB, id is a BottomTab name in any case, since it is upper-cased before lookup; for
     * example "convert" becomes BottomTab.CONVERT.
     */
    TAB(true),
    INCENTIVE(true),
    UPGRADE(true),
    DOWNGRADE(false),
    REPORT_ISSUE(true),
    LOG_OUT(false),
    OPEN_EDITOR(true),
    OPEN_FOLDER(true);

    /**
     * @param id Target-specific value, e.g. the ID of a project or folder, or the name of a tab
     * @param action Optional target-specific action
     * @param loggedId The value logged for analytics in place of [id]
     */
    fun go(
        context: Context,
        id: String? = null,
        action: String? = null,
        loggedId: String? = id,
        fromEditor: Boolean = false,
        project: Project? = null /* Only for [OPEN_EDITOR] */
    ) {
        // This return also skips the analytics event at the end.
        if (requiresId && id.isNullOrEmpty())
            return

        when {
            // The condition is true when the tab must be skipped: an unknown name makes valueOf
            // throw, which is logged and counted as skip. A tab that is not available is still
            // allowed through for IMPORT_PDF and CONVERT if their features are enabled, and always
            // for IMAGES.
            this == TAB && try {
                val tab = BottomTab.valueOf(id!!.toUpperUs())
                !tab.isAvailable() && when (tab) {
                    BottomTab.IMPORT_PDF -> !isPdfEnabled()
                    BottomTab.CONVERT -> !isConvertEnabled()
                    BottomTab.IMAGES -> false
                    else -> true
                }
            } catch (e: Throwable) {
                logError(e)
                true
            } -> {
                return
            }
            // Neither signed in nor guest: the app is reopened in a new task, and go is stored as
            // a callback that replays it with the same id, action, loggedId and fromEditor once an
            // activity is available.
            !isSignedIn() && !isGuestUser() -> {
                if (screenWidthCache < 1)
                    context.showToastRes(R.string.you_will_be_taken_to_the_right_screen_after_you_sign_in)

                // NEW_TASK is needed because context may not be an Activity.
                createIntent(context, AppReopenActivity::class.java, emptyArray()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .let { context.startActivity(it) }

                if (this != LOG_OUT) {
                    Dorderio.activityCallback = {
                        go(it, id, action, loggedId, fromEditor)
                    }
                }
            }
            // proPlus is set when action contains "pro_plus" or id contains either phrase; for
            // example an id of "Remove background" opens the pro-plus upgrade.
            this == UPGRADE -> {
                context.showUpgradeScreen(
                    id!!,
                    false,
                    proPlus = action?.contains("pro_plus") == true || id.contains("Use paid") || id.contains("Remove background"),
                )
            }
            this == DOWNGRADE -> {
                // The downgrade screen is shown only for an in-app subscription that has not been
                // marked cancelled in prefs; otherwise the user is sent to Settings.
                if (isInAppSubscription() && !getBoolean(getPrefsName(), "prefsKeyCancelledInApp"))
                    // When an activity can be found it starts the screen through FragmentArgs;
                    // with no activity, a new-task intent is started from the plain context.
                    context.getActivity()?.let {
                        FragmentArgs.startActivity(it, DowngradeActivity::class.java, arrayOf("argFromInApp" to true))
                    } ?: createIntent(context, DowngradeActivity::class.java, emptyArray())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).let { context.startActivity(it) }
                else
                    context.getActivity()?.let {
                        FragmentArgs.startActivity(it, SettingsActivity::class.java, emptyArray())
                    } ?: createIntent(context, SettingsActivity::class.java, emptyArray())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).let { context.startActivity(it) }
            }
            this == REPORT_ISSUE -> {
                // If no activity can be found, no form is shown, but the analytics event is still
                // logged.
                context.getActivity()?.showFeedbackForm { it.put("reason", id) }
            }
            fromEditor -> {
                launch(context, id, action, project)
            }
            else -> {
                // The flag is cleared before posting so that a subscriber can set it back to true
                // to claim the redirect; if it is still false after post returns, nobody claimed
                // it and the target is launched here.
                Dorderio.immediatePushEnabled = false
                Event("cmdEditorCloseAndGo", id, action = action, extra = this).post(0L)

                if (!Dorderio.immediatePushEnabled)
                    launch(context, id, action, project)
            }
        }

        // The map always holds "target" and adds "id" and "action" only when non-null, so
        // redirect, which passes a null loggedId, logs no id.
        AnalyticsLogger.logEvent(
            if (fromEditor) "Redirect from editor" else "Redirect",
            mutableMapOf<String, Any>("target" to enumName()).apply {
                if (loggedId != null)
                    put("id", loggedId)

                if (action != null)
                    put("action", action)
            }
        )
    }

    private fun launch(context: Context, id: String?, action: String?, project: Project?) {
        // A null intent means nothing is started; only ADD_TO_VIDEO can produce one, when its JSON
        // does not parse.
        val intent: Intent? = when (this) {
            FORMAT -> {
                createIntent(context, MainActivity::class.java, arrayOf("argFormatToOpen" to id))
            }
            PDF ->{
                // The branches are checked in order: a parsed import with an id opens the editor
                // as a PDF project; with PDF disabled the main screen opens on page 1; a parsed
                // import without an id opens PDFS or PROJECTS; any other non-null action except
                // "handled" is a failed import; null or "handled" opens the import tab.
                if(action == "parsed" && !id.isNullOrEmpty()){
                    createIntent(context, DesignEditorActivity::class.java, arrayOf("argProjectId" to id, "argProjectIsPdf" to true))
                }
                else if (!isPdfEnabled()) {
                    createIntent(context, MainActivity::class.java, arrayOf("first_page" to 1))
                }
                else if (action == "parsed") {
                    (if (isPdfEditor()) DrawerItem.PDFS else DrawerItem.PROJECTS).asIntent.setClass(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                }
                else if (action != "handled" && action != null) {
                    // A failed import with an id goes to SendPdfActivity; without one it is logged
                    // and falls back to the import tab.
                    if (!id.isNullOrEmpty())
                        createIntent(context, SendPdfActivity::class.java, arrayOf("argProjectId" to id))
                    else {
                        logError(Exception("Missing project ID on failed PDF import (action: $action)"))
                        DrawerItem.IMPORT_PDF.asIntent.setClass(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    }
                }
                else{
                    DrawerItem.IMPORT_PDF.asIntent.setClass(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                }
            }
            CONVERT -> {
                DrawerItem.CONVERT.asIntent.setClass(context, MainActivity::class.java).apply {
                    if (id != null)
                        putExtra("item", id)

                    if (action != null)
                        putExtra("argAction", action)

                    addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
            }
            ADD_VIDEO -> {
                DrawerItem.BRAND_ASSETS.asIntent.setClass(context, MainActivity::class.java).apply {
                    if (id != null)
                        // For ADD_VIDEO, id is passed on as argAction, not as an item id.
                        putExtra("argAction", id)

                    addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
            }
            OPEN_VIDEO -> {
                createIntent(
                    context,
                    VideoEditorActivity::class.java,
                    arrayOf("argProjectId" to id, "argPart" to (action?.parseLocalizedInteger() ?: -1))
                )
            }
            ADD_TO_VIDEO -> {
                // id holds a VideoRedirect as JSON, as built by redirect.
                id?.fromJsonSafely(object : TypeToken<VideoRedirect>() {})?.let { video ->
                    if (!(video.hasNoProjects ?: VideoProject.getAllProjects().isEmpty())) {
                        context.applicationContext.showToastRes(
                            if (video.fromImage && !video.fromGif) R.string.select_a_project_to_add_this_image_to
                            else R.string.select_a_project_to_add_this_file_to
                        )
                    }

                    createIntent(
                        context,
                        MainActivity::class.java,
                        arrayOf(
                            "argAddUriToVideoProject" to video.uri,
                            "argExtension" to video.extension,
                            "argFromImage" to video.fromImage,
                            "argFromGif" to video.fromGif,
                            "argAsSticker" to video.asSticker
                        )
                    )
                }
            }
            CREATE_PRINT -> {
                // Print formats are offered in cm, mm and in, while social formats below are
                // offered in px.
                createIntent(context, FormatSelectionActivity::class.java, arrayOf("UNITS" to arrayOf("cm", "mm", "in")))
            }
            CREATE_SOCIAL -> {
                createIntent(context, FormatSelectionActivity::class.java, arrayOf("UNITS" to arrayOf("px")))
            }
            TAB -> {
                // The BottomTab name is reused as a DrawerItem name; valueOf throws here if
                // DrawerItem has no constant with that name, since go checked only BottomTab.
                DrawerItem.valueOf(BottomTab.valueOf(id!!.toUpperUs()).name).asIntent
                    .setClass(context, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            INCENTIVE -> {
                createIntent(context, MainActivity::class.java, arrayOf("argIncentive" to id))
            }
            LOG_OUT -> {
                // Returning here skips the task-flag and back-stack handling below.
                context.logOut(flow = LogOutFlow.ACTIVE)
                return
            }
            OPEN_EDITOR -> {
                createIntent(context, DesignEditorActivity::class.java, emptyArray()).apply {
                    // A given project is sent whole as JSON and takes precedence over id.
                    if (project != null)
                        putExtra("argProject", project.toJson())
                    else
                        putExtra("argProjectId", id)

                    if (action != null)
                        putExtra("argAction", action)
                }
            }
            // argFolderId is always set, since go only gets this far when id is non-empty.
            OPEN_FOLDER -> {
                DrawerItem.PROJECTS.asIntent.setClass(context, MainActivity::class.java).apply {
                    putExtra("argFolderId", id)

                    if (action != null)
                        putExtra("argAction", action)

                    addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
            }
            else -> throw UnsupportedOperationException("$name not allowed here")
        }

        if (intent != null) {
            // Intents that don't bring an existing screen to the front start a fresh task
            if ((intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) == 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            } else if (context !is Activity)
                // Android requires NEW_TASK when an activity is started from a context that is not
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context.startActivity(intent)

            // After opening the design editor from a fragment activity, the top back-stack entry
            // is popped, but only when there is at least one entry.
            if (intent.component?.className == DesignEditorActivity::class.java.name
                && ((context as? FragmentActivity)?.supportFragmentManager?.backStackEntryCount ?: 0) > 0
            )
                (context as? FragmentActivity)?.supportFragmentManager?.let { popBackStack(it, false) }
        }
    }

    fun redirect(context: Context, video: VideoRedirect) {
        // The whole VideoRedirect is carried as the JSON id, which is never empty and so passes
        // the requiresId check. loggedId is null so the JSON is not sent to analytics.
        go(context, video.toJson(), loggedId = null)
    }

    /**
     * A null hasNoProjects means the saved video projects are checked when the redirect runs.
     */
    data class VideoRedirect(
        val uri: String,
        val extension: String? = null,
        val fromImage: Boolean = false,
        val fromGif: Boolean = false,
        val asSticker: Boolean = false,
        val hasNoProjects: Boolean? = null
    )
}
