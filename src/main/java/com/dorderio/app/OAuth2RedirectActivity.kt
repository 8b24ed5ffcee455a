/*
 * Receives OAuth2 authorization redirects and routes them by the package name carried after ':' in
 * the state parameter. A redirect meant for this app is accepted only for a known app whose stored
 * OAuth2 state equals the state parameter. Its code-bearing query is then forwarded to the server,
 * and success posts a cmdOAuth2Authorized event tagged with the stored requester. A redirect meant
 * for another package is relaunched there only if that package is signed like this one; otherwise
 * it is refused with an error toast.
 */
package com.dorderio.app

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import app.search.ClipboardHost
import com.dorderio.app.model.Event
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.showRequestError
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.enumName
import com.dorderio.core.util.showToast
import com.dorderio.core.util.toast
import com.dorderio.core.util.Logger2
import app.util.Prefs
import app.util.ThemeUtils

class OAuth2RedirectActivity : ToolbarActivity(), ClipboardHost {

    override fun getLayoutRes() = R.layout.activity_container_no_toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.data?.let { data ->
            val uri = data.toString()
            Logger2.log("Authorize: Redirect to $uri")

            // Only URIs containing "pdk" map to an app (Pinterest); anything else is reported as
            // unsupported below.
            val intentApp = if (uri.contains("pdk")) App.PINTEREST else null

            val intentState = data.getQueryParameter("state")
            
            val appState = intentApp?.getOAuth2State()
            // Stored requester, passed along as the posted event's source.
            val requester = Prefs.getInt(userPrefs(), "prefsKeyOAuth2Requester")
            // Text after the first ':' in the state, or the whole state when it has no ':'. For
            // example, "t1:some.pkg" gives "some.pkg". A missing state gives null, which is
            // handled as this app.
            val intentPackage = intentState?.substringAfter(':', intentState)
            val thisPackage = ThemeUtils.packageName

            if (intentPackage == null || intentPackage == thisPackage) {
                when {
                    // The whole state string, package part included, must equal the state stored
                    // for the app.
                    intentApp != null && intentState == appState -> {
                        if (data.getQueryParameter("code") != null) {
                            Logger2.log("Authorize: Authorization code received")

                            showOrUpdateProgress(R.string.processing)
                            dialog?.setOnDismissListener {
                                finish()
                            }

                            // Reuses the redirect's query unchanged: "...?code=X&state=Y" becomes
                            // "schedulepost/<app enumName>?code=X&state=Y".
                            val path = "schedulepost/${intentApp.enumName}?${uri.substringAfter('?')}"

                            // The dialog check skips both success and error handling if the user
                            // already dismissed the dialog; dismissDialog() runs after either
                            // outcome.
                            FirestarterK<String>(this, path, noAuth = true) { r ->
                                if (r.code == 200 && isDialogShowing()) {
                                    Logger2.log("Authorize: Authorization code redirected to server")
                                    Event("cmdOAuth2Authorized", source = requester, app = intentApp).post(100L)
                                } else if (isDialogShowing()) {
                                    Logger2.log("Authorize: Unable to redirect authorization code to server, ${r.code}, ${r.body}")
                                    showRequestError(this)
                                }

                                dismissDialog()
                            }
                        } else {
                            // A redirect without a code is treated as the user declining.
                            Logger2.log("Authorize: User declined authorization")
                            finish()
                        }
                    }
                    else -> {
                        val message = if (intentApp == null)
                            "Authorize: Unsupported URI $uri"
                        else
                            "Authorize: State token was tampered with ($intentState != $appState)"

                        Logger2.println(Log.ERROR, message)

                        toast(
                            "${ThemeUtils.getString(R.string.terrible_failure)}\n" +
                            ThemeUtils.getString(R.string.please_try_again_soon)
                        )

                        finish()
                    }
                }
            } else if (!isSignedLikeThisApp(intentPackage)) {
                // A package that fails the signature check never receives the authorization data.
                Logger2.println(Log.ERROR, "Authorize: Refusing to redirect to $intentPackage, signature does not match")

                toast(
                    "${ThemeUtils.getString(R.string.terrible_failure)}\n" +
                    ThemeUtils.getString(R.string.please_try_again_soon)
                )

                finish()
            } else {
                Logger2.log("Authorize: User opened wrong app, redirecting $data to $intentPackage")

                // User opened the wrong app? Take them to the right one
                val intent = Intent(Intent.ACTION_VIEW, data)
                    .setPackage(intentPackage)

                // NEW_TASK lets the other app's activity start in its own task, since it is
                // launched from outside that app.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                startActivity(intent)
            }
        } ?: run {
            finish()
        }
    }

    /**
     * Compares this app's signing certificates with the other package's; any exception counts as a
     * mismatch.
     */
    private fun isSignedLikeThisApp(otherPackage: String): Boolean = try {
        packageManager.checkSignatures(packageName, otherPackage) == PackageManager.SIGNATURE_MATCH
    } catch (e: Exception) {
        false
    }

    companion object {
        /**
         * Zero means no request code: the redirect is started without waiting for a result.
         */
        const val REQUEST_NONE = 0
    }
}
