/*
 * Web-view single sign-on screen. On load it restores cookies saved under userPrefsKeySsoCookie
 * into CookieManager for the start URL's host; shouldInterceptUrl saves cookies of each URL
 * containing that host and never intercepts. When a page matching a redirect prefix loads, its
 * cookies become a map, a cmdSsoLoggedIn event carries user_token, user_hash and company_domain,
 * and the screen leaves; loginComplete then makes resume and back leave too.
 */
package app.callbacks

import android.os.Bundle
import android.webkit.CookieManager
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.core.fragment.WebScreenFragment
import app.search.AppUtils
import app.search.FragmentUtils
import app.util.Prefs
import app.resources.EnvironmentConfig
import com.dorderio.core.util.Logger2
import java.net.URL

class SsoLogInFragment : WebScreenFragment() {

    override val screen get() = Screen.SSO_LOG_IN

    private var loginComplete = false

    private var host: String? = null

    override fun loadData(arguments: Bundle?) {
        super.loadData(arguments)

        try {
            // A malformed or missing URL throws here, leaving host null so cookies are neither
            // restored nor cached.
            host = URL(FragmentUtils.getUrl(this)).host

            host?.let { host ->
                val cookies = Prefs.getString(Prefs.getPreferences(null), "userPrefsKeySsoCookie").split(";")
                        .filter {
                            it.contains("=")
                        }

                if (host.isNotEmpty() && cookies.isNotEmpty()) {
                    // Set cookies to the browser
                    cookies.forEach {
                        CookieManager.getInstance().setCookie(host, it)
                    }
                }
            }
        } catch (t: Throwable) {
            Logger2.log(t, 5)
        }
    }

    override fun onResume() {
        super.onResume()

        if (loginComplete)
            goBack()
    }

    override fun onPageLoaded(url: String) {
        val redirectUrl = arrayOf(
                AppUtils.withHttpPrefix("${EnvironmentConfig.getWebsiteUrl()}redirect"),
                AppUtils.withHttpPrefix("${EnvironmentConfig.getWebsiteUrl()}id/redirect"),
                "sso.example/id/redirect"
        )

        for (u in redirectUrl) {
            if (url.startsWith(u)) {
                webView.stopLoading()

                // Example: "user_token=abc; user_hash=h1" yields {user_token=abc, user_hash=h1};
                // names are trimmed, and any key absent from the map posts null in that event
                // field.
                val params = CookieManager.getInstance().getCookie(url)?.takeIf { it.isNotEmpty() }?.let {
                    it.split(";").filter {
                        it.contains("=")
                    }.associate {
                        it.split("=").let {
                            it.first().trim() to it.getOrElse(1) { "" }
                        }
                    }
                } ?: emptyMap()

                Event(
                        "cmdSsoLoggedIn",
                        params["user_token"],
                        extraData = params["user_hash"],
                        extraData2 = params["company_domain"]
                ).post(0L)

                webView.clearHistory()

                // Marks completion so onResume and isBackOverridden treat the screen as finished.
                loginComplete = true

                goBack()
                // Stops at the first matching prefix so the event is posted once.
                break
            }
        }
    }

    override fun shouldInterceptUrl(url: String): Boolean {
        host?.takeIf {
            AppUtils.withHttpPrefix(url).contains(it)
        }?.let {
            // Cache cookies once the url matches the host we want to check
            val cookie = CookieManager.getInstance().getCookie(url)
            Prefs.putString(Prefs.getPreferences(null), "userPrefsKeySsoCookie", cookie)
        }

        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun isBackOverridden(): Boolean = loginComplete
}
