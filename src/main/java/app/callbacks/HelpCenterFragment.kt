/*
 * Web screen for the help center. It loads the URL from the fragment's string argument, or
 * HELP_CENTER_URL when there is none. Cookies are set before the base class loads. JavaScript is
 * enabled so that, after each page load, a script can hide the first 'kb-header' element.
 */
package app.callbacks

import android.annotation.SuppressLint
import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.utilities.setCookies
import com.dorderio.core.fragment.WebScreenFragment
import common.Constants
import helpers.argString

class HelpCenterFragment : WebScreenFragment() {
    override val screen = Screen.HELP_CENTER

    override fun getInitialUrl() = argString ?: Constants.HELP_CENTER_URL

    override fun loadData(savedInstanceState: Bundle?) {
        setCookies()
        super.loadData(savedInstanceState)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun setupWebView() {
        super.setupWebView()
        webView.settings.javaScriptEnabled = true
    }

    override fun onPageLoaded(url: String) {
        webView.loadUrl("javascript:(function() { document.getElementsByClassName('kb-header')[0].style.visibility='hidden'; })()")
    }

    override fun shouldInterceptUrl(url: String) = false
}
