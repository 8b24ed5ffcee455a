/*
 * Builds a workspace SSO login URL from the typed text and checks that OkHttp can parse it. If it
 * cannot, the field is flagged; otherwise the configuration is loaded and SSO login then starts
 * with the progress view and dialog.
 */
package com.dorderio.app

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dorderio.certificates.R
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.setVisibilityAnimated
import app.resources.EnvironmentConfig
import com.dorderio.core.util.Logger2
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import util.ensureHttpsPrefix

class SsoUrlClickListener(private val etWorkspaceUrl: EditText, private val activity: LandingActivity, private val progress: View, private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(btn: View?) {
        // The input loses any http(s) scheme and its trailing slash before the domain check; the
        // https prefix is put back when the URL is built.
        var ssoWebsiteDomain = etWorkspaceUrl.trimmedText().ensureHttpsPrefix().removeSuffix("/")
        val baseUrl = EnvironmentConfig.websiteDomain().ensureHttpsPrefix().removeSuffix("/")
        // Text with no dot counts as a bare workspace name and is joined to the environment's
        // website domain with a dot.
        if (!ssoWebsiteDomain.contains('.'))
            ssoWebsiteDomain = "$ssoWebsiteDomain.$baseUrl"
        val ssoWebsiteUrl = "https://$ssoWebsiteDomain/"
        val ssoUrl = "${ssoWebsiteUrl}login/sso"
        // A URL that OkHttp cannot parse puts an error on the field and stops here, leaving the
        // keyboard and progress view as they were.
        if (ssoUrl.toHttpUrlOrNull() == null)
            Logger2.showError(etWorkspaceUrl, R.string.please_enter_a_valid_url)
        else {
            Logger2.hideKeyboard(etWorkspaceUrl)
            progress.setVisibilityAnimated(View.VISIBLE)
            // logInViaSso runs only from loadConfig's callback and receives the site URL with its
            // trailing slash, plus the bare domain.
            activity.loadConfig { activity.logInViaSso(ssoWebsiteUrl, ssoWebsiteDomain, progress, dialog) }
        }
    }
}
