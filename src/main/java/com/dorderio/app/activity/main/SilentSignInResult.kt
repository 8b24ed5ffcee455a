/*
 * Handles a silent sign-in result. On success it logs, asks the web view to initialize user
 * credentials, and reports true after three seconds. On failure it logs a warning and reports
 * false at once.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.Logger2
import webview.call

internal class SilentSignInResult(private val activity: DesignEditorActivity, private val completion: (loggedInSuccessfully: Boolean) -> Unit) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            Logger2.log("Editor silent sign in success")
            activity.webView?.call("initialize_user_credentials")

            runDelayed(3000L) { completion(true) }
        } else {
            Logger2.warn("Editor silent sign in failed")
            completion(false)
        }
    }
}
