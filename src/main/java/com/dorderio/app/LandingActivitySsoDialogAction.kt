/*
 * Asks the server, through an authenticated and retried request to login/sso, for the SSO
 * workspace of a domain, then opens that workspace's log-in page. The caller builds it with the
 * query parameter, progress view, workspace value and dialog, then invokes it; the outcome arrives
 * in the completion callback, which hides the progress view first.
 */
package com.dorderio.app

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.showRequestError
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.setViewVisibility
import com.dorderio.app.utilities.getPrefs
import common.putStr
import app.util.ThemeUtils.getString
import kotlin.jvm.internal.Ref
import sso.SsoWorkspace

class LandingActivitySsoDialogAction(private val thisActivity: LandingActivity,
                                     private val smtpAppEnvParam: String,
                                     private val thisProgress: View,
                                     private val workspaceUrlStripped: Ref.ObjectRef<String>,
                                     private val thisDialog: AlertDialog) {
    private val smtpEndpoint = "login/sso"

    operator fun invoke() {
        FirestarterK<SsoWorkspace>(thisActivity, smtpEndpoint,
            appEnvParam = smtpAppEnvParam,
            authenticated = true,
            retryOnError = true,
            ignoreCancellation = true,
            completion = { response ->
                setViewVisibility(View.GONE, thisProgress)

                val workspace = response.result
                if (response.code == 200 && workspace != null) {
                    // On a 200 response with a workspace, the stripped workspace value is saved,
                    // the dialog is closed and the SSO log-in screen opens in a ContainerActivity
                    // with the workspace URL.
                    getPrefs(null).putStr("userPrefsKeySsoWorkspace", workspaceUrlStripped.element)
                    thisDialog.dismissSafely()
                    val title = getString(R.string.log_in_via_sso)
                    val intent = Screen.SSO_LOG_IN.asIntent
                        .setClass(thisActivity, ContainerActivity::class.java)
                        .putExtra("text", title)
                        .putExtra("item", bundleOf("text" to workspace.url))
                    thisActivity.startActivity(intent)
                } else {
                    // Any other code, or a missing result, is logged as a failed SSO attempt and
                    // shown as a request error, and the dialog stays open.
                    thisActivity.logSignInAttempt("sso", false)
                    showRequestError(thisActivity)
                }
            }
        )
    }
}
