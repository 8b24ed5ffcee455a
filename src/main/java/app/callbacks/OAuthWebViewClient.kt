/*
 * WebView client that loads each requested URL in the same view and reports every request as
 * handled.
 */
package app.callbacks

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps every navigation inside the popup [WebView].
 */
class OAuthWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        view.loadUrl(request.url.toString())
        return true
    }

    @Suppress("OverridingDeprecatedMember", "DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        // A null URL loads nothing but is still reported as handled.
        if (url != null)
            view.loadUrl(url)
        return true
    }
}
