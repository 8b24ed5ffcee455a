/*
 * Handles the editor's page move by refetching the current page. On the first move after load, it
 * also runs a script queued for page changes. That script path also saves the design when editing
 * is unlocked, and it marks the next project update as a first load. Every other case ends in the
 * same fetchCurrentPage(whenLoadedOnly = true) call.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.base.runDelayed
import org.json.JSONArray
import org.json.JSONObject
import extensions.evaluateScript as runJs

/**
 * Page-change listener. A queued page-change script runs once, only after the editor is loaded and
 * no editor-loaded script is still pending.
 */
internal class DesignEditorActivityPageMoveTo(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(@Suppress("NAME_SHADOWING") ignore1: JSONObject?, ignore2: JSONArray?, ignore3: String?) {
        if (activity.editorLoaded) {
            val js = activity.onPageChangedJs
            if (js != null && activity.onEditorLoadedJs == null) {
                activity.webView?.runJs(js)
                // The extra and the field are both cleared so the script cannot run again on a
                // later page change.
                activity.intent.removeExtra("argOnPageChangedJsStringToRun")
                activity.onPageChangedJs = null
                // DesignEditorActivityProjectUpdated does not clear historyPending while this flag
                // is set, so the pending mark set below survives the next project update.
                activity.awaitingFirstLoad = true

                // While unlocked, history is marked pending and the design is saved before the
                // page is refetched on the next posted turn.
                if (!activity.editorLocked) {
                    activity.historyPending = true
                    activity.saveDesign("on page.moveTo", true)
                    // A zero delay still defers the fetch until after the save call returns.
                    runDelayed(0L, DesignEditorActivityDeferredFetchCurrentPage(activity))
                } else {
                    // While locked, no save is made and the fetch runs at once.
                    activity.fetchCurrentPage(whenLoadedOnly = true)
                }
            } else
                activity.fetchCurrentPage(whenLoadedOnly = true)
        } else
            activity.fetchCurrentPage(whenLoadedOnly = true)
    }
}
