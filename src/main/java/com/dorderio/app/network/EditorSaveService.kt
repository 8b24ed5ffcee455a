/*
 * Turns save-status intents from the design editor into one notification per project: progress
 * while saving, a failure with Discard and Save actions, a warning when work is stored only
 * locally, or nothing. Intents arrive either as service starts or as cmdNotifyEditorSaveService
 * events, and both go through processIntent. The showingFailure, showingProgress and
 * killedBeforeSuccessfulSave flags live in preferences, so a process restart still sees the
 * previous state. Discarding takes two steps: the failure's Discard action sends CONFIRM_DISCARD
 * back here to ask for confirmation, and the confirmation's Discard action sends DISCARD with
 * CANCEL, which logs and hides.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.attachService
import com.dorderio.app.utilities.detachService
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.util.DateSerialization
import com.dorderio.core.util.addActionRes
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.pendingIntentFlags

import app.util.Prefs
import app.util.ThemeUtils
import app.billing2.Defaults
import com.dorderio.core.util.FragmentArgs
import com.dorderio.core.util.Logger2
import com.google.gson.reflect.TypeToken

import java.util.Date
import java.util.UUID

class EditorSaveService : NotificationService() {
    companion object {
        const val DEFAULT_ID = 0

        /**
         * Kept in preferences rather than a field, so onAppKilled and a fresh service instance
         * read the state that was last shown.
         */
        var showingFailure: Boolean
            get() = Prefs.getBoolean(Prefs.getPreferences(null), "EditorSaveService_showingFailure")
            set(v) {
                Prefs.put(Prefs.getPreferences(null), "EditorSaveService_showingFailure", v)
            }

        var showingProgress: Boolean
            get() = Prefs.getBoolean(Prefs.getPreferences(null), "EditorSaveService_showingProgress")
            set(v) {
                Prefs.put(Prefs.getPreferences(null), "EditorSaveService_showingProgress", v)
            }
    }

    /**
     * Starts as this instance's toString(). Later code compares against toString() to tell when no
     * real project id is known.
     */
    private var uri = toString()

    private var project: Project? = null

    /**
     * Falls back to the last edited project name in user prefs. A read failure is logged and
     * yields null, and callers then substitute placeholder text.
     */
    private val projectTitle: String? get() {
        project?.title?.let { return it }

        return try {
            userPrefs().getString("prefsKeyLastEditedProjectName", null)
        } catch (t: Throwable) {
            Logger2.logException(t)
            null
        }
    }

    override fun processIntent(intent: Intent) {
        // Prefers the "item" extra, then the last edited project in prefs, then the current value.
        // The !! relies on that non-null default.
        uri = intent.getStringExtra("item") ?:
                userPrefs().getString("prefsKeyLastEditedDesignProject", uri)!!
        if (intent.extras != null)
            // Keeps the previously known project when the bundle has none.
            project = intent.extras?.getFromBundle<Project>("argProject", object : TypeToken<Project>() {}) ?: project
        var error = intent.getStringExtra("ERROR_TITLE") ?: ""
        var errorMessage = intent.getStringExtra("ERROR_MESSAGE") ?: ""

        val successful = intent.getBooleanExtra("SAVED", false)
        val storedLocally = intent.getBooleanExtra("STORED_LOCALLY", false)
        val killed = intent.getBooleanExtra("KILLED", false)
        val cancel = intent.getBooleanExtra("CANCEL", false)
        val confirmDiscard = intent.getBooleanExtra("CONFIRM_DISCARD", false)
        val discarded = intent.getBooleanExtra("DISCARD", false)

        if (successful)
            Prefs.put(Prefs.getPreferences(null), "EditorSaveService_killedBeforeSuccessfulSave", false)

        // Terminal cases: saved, killed, cancelled, or an error that follows an earlier kill.
        if (successful || killed || cancel || (Prefs.getBoolean(Prefs.getPreferences(null), "EditorSaveService_killedBeforeSuccessfulSave") && errorMessage.isNotEmpty())) {
            // A kill while a failure is showing, or an error after a flagged kill, means the work
            // is reported as discarded.
            if (killed && showingFailure || Prefs.getBoolean(Prefs.getPreferences(null), "EditorSaveService_killedBeforeSuccessfulSave") && errorMessage.isNotEmpty()) {
                Logger2.warn("Editor was killed, project $uri")

                handleAppOrEditorKilled(true)
            } else if (killed && showingProgress) {
                Prefs.put(Prefs.getPreferences(null), "EditorSaveService_killedBeforeSuccessfulSave", true)

                showProgress(uri, projectTitle ?: ThemeUtils.getString(R.string.the_project))
            } else {
                showingFailure = false
                showingProgress = false

                // Usually false here, but a kill with neither notification showing leaves the flag
                // set for a later error.
                Prefs.put(Prefs.getPreferences(null), "EditorSaveService_killedBeforeSuccessfulSave", killed)

                if (discarded) {
                    Logger2.logException(Exception("User chose to discard work on project after saving issue"))
                    Logger2.log("User chose to discard work on project $uri last modified ${project?.let { DateSerialization.dateFormat.format(Date(it.updatedAt * 1000L)) }}")
                }

                hideNotification(uri, true)
            }
        } else if (confirmDiscard) {
            showingFailure = true
            showingProgress = false

            Event("cmdNotifyEditorSaveServiceActive", this).post(0L)

            showFailure(uri = uri, text = ThemeUtils.getString(R.string.are_you_sure_q), forReply = true) {
                val content = ThemeUtils.formatString(R.string.do_you_really_want_to_discard_your_recent_work_on_s_q, projectTitle ?: Defaults.appName())
                it.setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(ThemeUtils.getString(R.string.are_you_sure_q)).bigText(content))
                it.setDeleteIntent(createConfirmDiscardIntent())

                // DISCARD also carries CANCEL, so the next processIntent takes the terminal
                // branch, logs the discard and hides the notification.
                val discardIntent = createPendingIntent(FragmentArgs.createIntent(this, EditorSaveService::class.java, arrayOf("DISCARD" to true, "CANCEL" to true)), UUID.randomUUID().toString())
                it.addActionRes(R.drawable.ic_close_24dp, R.string.discard, discardIntent)
                val replaceIntent = createEditorIntent()
                it.addActionRes(R.drawable.ic_save_24dp, R.string.save, replaceIntent)
            }
        } else if (storedLocally && errorMessage.isNotEmpty()) {
            showingFailure = false
            showingProgress = false

            Event("cmdNotifyEditorSaveServiceActive", this).post(0L)

            error = error.ifEmpty { ThemeUtils.getString(R.string.we_are_having_trouble_saving_your_project) }

            showSuccessNotification(uri, error, null, null, false, onBuild = {
                it.setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(error).bigText(errorMessage))
            })
        } else if (errorMessage.isNotEmpty()) {
            showingFailure = true
            showingProgress = false

            Event("cmdNotifyEditorSaveServiceActive", this).post(0L)

            error = error.ifEmpty { ThemeUtils.getString(R.string.we_are_having_trouble_saving_your_project) }

            val discardIntent = createConfirmDiscardIntent()
            val replaceIntent = createEditorIntent()

            showFailure(uri = uri, text = error, pendingIntent = replaceIntent, forReply = true) {
                it.setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(error).bigText(errorMessage))
                it.setDeleteIntent(discardIntent)
                it.addActionRes(R.drawable.ic_close_24dp, R.string.discard, discardIntent)
                it.addActionRes(R.drawable.ic_save_24dp, R.string.save, replaceIntent)
            }
        } else {
            showingFailure = false
            showingProgress = true

            Event("cmdNotifyEditorSaveServiceActive", this).post(0L)

            showProgress(uri, projectTitle ?: ThemeUtils.getString(R.string.the_project))
        }
    }

    /**
     * With editorKilled true, reports the work as definitely lost. Otherwise, if progress was
     * showing, it says the work might be lost and offers to reopen the editor. With neither, it
     * clears the failure flag and hides the notification.
     */
    private fun handleAppOrEditorKilled(editorKilled: Boolean) {
        val cancelDialogIntent = createPendingIntent(FragmentArgs.createIntent(this, EditorSaveService::class.java, arrayOf("CANCEL" to true)), UUID.randomUUID().toString())
        if (editorKilled) {
            showingFailure = true
            showingProgress = false
            showFailure(uri = uri, text = ThemeUtils.getString(R.string.terrible_failure), pendingIntent = cancelDialogIntent) {
                val content = ThemeUtils.formatString(R.string.your_recent_work_on_s1_was_discarded_because_s2_was_stopped,
                        projectTitle ?: "???", Defaults.appName())
                it.setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(ThemeUtils.getString(R.string.terrible_failure)).bigText(content))
                it.setDeleteIntent(cancelDialogIntent)
            }
        } else if (showingProgress) {
            showingFailure = true
            showingProgress = false

            // Caches one id per uri and never uses 0: a uri whose hashCode is 0 gets id 1.
            val id = notificationIds.getOrPut(uri) { uri.hashCode().takeIf { it != 0 } ?: 1 }
            // Null when uri is still the toString() sentinel, so the editor opens without a
            // project id.
            val projectId: String? = if (uri != toString()) uri else null
            val intent = FragmentArgs.createIntent(this, DesignEditorActivity::class.java, arrayOf(
                "argProjectId" to projectId,
                "argProjectIsPdf" to (project?.isPdf ?: false),
                "FROM_ERROR_NOTIFICATION" to true
            ))
            // CLEAR_TASK together with NEW_TASK starts the editor in a fresh task and clears any
            // task that was left behind.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val replaceIntent = PendingIntent.getActivity(this, id, intent, pendingIntentFlags())
            showFailure(uri = uri, text = ThemeUtils.getString(R.string.terrible_failure), pendingIntent = replaceIntent) {
                val content = ThemeUtils.formatString(R.string.your_recent_work_on_s1_might_have_been_discarded_because_s2_was_suddenly_stopped,
                        projectTitle ?: "???", Defaults.appName())
                it.setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(ThemeUtils.getString(R.string.terrible_failure)).bigText(content))
                it.setDeleteIntent(cancelDialogIntent)

                // The Edit action is offered only when an actual project id is known.
                if (uri != toString())
                    it.addActionRes(R.drawable.ic_edit_24dp, com.stripe.android.R.string.edit, replaceIntent)
            }
        } else {
            showingFailure = false
            hideNotification(toString(), true)
        }
    }

    /**
     * Reuses the per-uri id as the request code, so repeated calls for the same project address
     * the same PendingIntent. REORDER_TO_FRONT and SINGLE_TOP bring an existing editor forward
     * instead of stacking a new one.
     */
    private fun createEditorIntent(): PendingIntent {
        val id = notificationIds.getOrPut(uri) { uri.hashCode().takeIf { it != 0 } ?: 1 }
        // Shadows the field and is null for the sentinel, matching handleAppOrEditorKilled.
        val uri: String? = if (uri != toString()) uri else null
        val intent = FragmentArgs.createIntent(this, DesignEditorActivity::class.java, arrayOf(
            "argProjectId" to uri,
            "argProjectIsPdf" to (project?.isPdf ?: false),
            "FROM_ERROR_NOTIFICATION" to true
        )).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        return PendingIntent.getActivity(this, id, intent, pendingIntentFlags())
    }

    private fun createConfirmDiscardIntent(): PendingIntent =
            createPendingIntent(FragmentArgs.createIntent(this, EditorSaveService::class.java, arrayOf("CONFIRM_DISCARD" to true)), UUID.randomUUID().toString())

    override fun isForegroundActive(): Boolean = false

    override fun getProcessingText(): String = ThemeUtils.getString(R.string.saving)

    override fun onCreate() {
        super.onCreate()

        // Attaching only above API 30 must stay matched with the same check in onDestroy.
        if (Build.VERSION.SDK_INT > 30)
            attachService()
    }

    override fun onDestroy() {
        if (Build.VERSION.SDK_INT > 30)
            detachService()

        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        onAppKilled()
    }

    override fun onAppKilled() {
        // Reloads the project from prefs, because the killed process may not have delivered an
        // "item" extra.
        uri = userPrefs().getString("prefsKeyLastEditedDesignProject", uri)!!
        Logger2.warn("App was killed, project $uri")
        // A failure already showing is treated as certain loss. Otherwise handleAppOrEditorKilled
        // checks whether a save was in progress.
        handleAppOrEditorKilled(showingFailure)
    }

    fun onEventMainThread(event: Event) {
        // The event data is cast to Intent, so the poster of this id must attach one.
        if (event.id == "cmdNotifyEditorSaveService")
            processIntent(event.data as Intent)
    }
}
