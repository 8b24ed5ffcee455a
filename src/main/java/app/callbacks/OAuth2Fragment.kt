/*
 * Runs an OAuth2 sign-in, or a logout followed by sign-in, for one App network inside a web view.
 * onCreate reads the network from the string argument, and getInitialUrl picks the logout URL or
 * the authorization URL. shouldInterceptUrl checks each redirect to buildAuthUrl for a matching
 * state token and stores the code. onPageLoaded then posts the code as an event and leaves, or, in
 * logout flow, restarts at the authorization URL. Popups opened by pages get their own web view,
 * added to the fragment's view.
 */
package app.callbacks

import android.os.Bundle
import android.os.Message
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.dorderio.app.Screen
import com.dorderio.core.util.Logger2
import com.dorderio.app.model.Event
import app.resources.EnvironmentConfig
import app.search.AppUtils
import app.search.FragmentUtils
import app.util.Prefs
import resources.getString
import com.dorderio.app.utilities.App
import com.dorderio.certificates.R
import com.dorderio.core.fragment.WebScreenFragment
import com.dorderio.core.util.enumName
import com.dorderio.core.util.showFragmentToast

class OAuth2Fragment : WebScreenFragment() {
    override val screen = Screen.OAUTH2

    private lateinit var network: App

    /**
     * Taken from the redirect's code parameter in shouldInterceptUrl; onPageLoaded finishes only
     * while it is non-null.
     */
    private var authCode: String? = null
    /**
     * True after a logout page restarted sign-in; the next page load that is neither the redirect
     * nor a logout page clears history and resets it.
     */
    private var logOutFlow = false
    /**
     * Set once the code is posted; onResume then leaves again, and isBackOverridden returns it.
     */
    private var authorized = false
    private var popupWebView: WebView? = null

    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)
        // Multiple-window support must be on for WebView to call onCreateWindow for popups.
        webView.settings.setSupportMultipleWindows(true)
        webView.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ) : Boolean {
                popupWebView = WebView(view.context).apply {
                    AppUtils.setupWebView(this, 0)
                    (getView() as? ViewGroup)?.addView(this)
                }

                // The popup is handed back through the message's transport, and sending the
                // message lets the opener's request continue in it.
                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.webView = popupWebView

                resultMsg.sendToTarget()
                popupWebView?.webViewClient = OAuthWebViewClient()
                return true
            }

            override fun onCloseWindow(window: WebView) {
                (getView() as? ViewGroup)?.removeView(window)
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Logger2.warn("WebView Console: ${consoleMessage.message()} -- ${consoleMessage.lineNumber()} : ${consoleMessage.sourceId()}")
                return true
            }
        }
    }

    /**
     * In logout flow a non-empty logoutUrl is used; otherwise, or when it is empty, the
     * authorization URL is built around buildAuthUrl.
     */
    override fun getInitialUrl(): String = (if (arguments?.getBoolean("argLogOutFlow") == true) {
            network.logoutUrl.takeIf { it.isNotEmpty() }
        } else {
            null
        }) ?: network.authorizationUrl(buildAuthUrl())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument makes the cast of null to App throw, and an unknown name makes
        // valueOf throw.
        network = FragmentUtils.stringArgument(this)?.let { App.valueOf(it) } as App
    }

    override fun onResume() {
        super.onResume()

        if (authorized)
            goBack()
    }

    override fun onPageLoaded(url: String) {
        // A page load removes any leftover popup from the fragment's view.
        popupWebView?.let {
            (getView() as? ViewGroup)?.removeView(it)
            popupWebView = null
        }

        // Reaching the redirect URL with a stored code completes sign-in: the event carries the
        // code, the int argument as screen, and the network.
        if (url.startsWith(buildAuthUrl()) && authCode != null) {
            authorized = true
            Event("cmdOAuth2Authorized", value = authCode, screen = FragmentUtils.intArgument(this), network = network).post(100L)
            goBack()
        } else if (url == network.logoutUrl || url.contains("logout") || url.removeSuffix("/").count { it == '/' } == 2) {
            // Logout page or the root page of a site
            arguments?.takeIf { it.getBoolean("argLogOutFlow") }?.let {
                webView.stopLoading()
                logOutFlow = true
                arguments?.putBoolean("argLogOutFlow", false)

                if (network == App.INSTAGRAM)
                    // Also clears the stored Instagram sign-in flag on logout.
                    Prefs.remove(Prefs.getPreferences(null), "prefsKeyInstagramSignedIn")

                loadUrl(getInitialUrl())
            }
        } else if (logOutFlow) {
            // The first page after the restart clears history, so back cannot reach the logout
            // pages.
            logOutFlow = false
            webView.clearHistory()
        }
    }

    override fun shouldInterceptUrl(url: String): Boolean {
        // Only URLs starting with buildAuthUrl are inspected; all others return false.
        if (url.startsWith(buildAuthUrl())) {
            Logger2.info("Authorize: Redirect to ${buildAuthUrl()}")

            val uri = AppUtils.parseUri(url)
            val state = uri.getQueryParameter("state")
            val stateToken = network.stateToken

            // A state differing from network.stateToken is refused with an error toast, and no
            // code is stored.
            if (state != stateToken) {
                Logger2.error(Exception("Authorize: State token was tampered with ($state)"))
                showFragmentToast("${R.string.terrible_failure.getString()}\n${R.string.please_try_again_soon.getString()}")
                return true
            }

            authCode = uri.getQueryParameter("code")

            // No code means either an error parameter or a declined prompt; both leave the screen.
            if (authCode == null) {
                val errorMessage = uri.getQueryParameter("error")

                if (errorMessage != null)
                    Logger2.warn("Authorize: Error during authorization - $errorMessage")
                else
                    Logger2.info("Authorize: User declined authorization")

                goBack()
                return true
            } else Logger2.info("Authorize: Authorization code received")

            // Instagram's redirect returns true here, while other networks fall through to false.
            if (network == App.INSTAGRAM)
                return true
        }

        return false
    }

    /**
     * Instagram uses the load/api/auth/instagram path; other networks use schedulepost followed by
     * the enum name. Both are on the region server URL.
     */
    fun buildAuthUrl() =
        when (network) {
            App.INSTAGRAM -> "${EnvironmentConfig.getRegionServerUrl()}load/api/auth/instagram"
            else -> "${EnvironmentConfig.getRegionServerUrl()}schedulepost/${network.enumName}"
        }

    override fun isBackOverridden(): Boolean = authorized
}
