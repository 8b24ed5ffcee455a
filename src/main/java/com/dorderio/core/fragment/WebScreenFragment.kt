/*
 * Hosts a WebView as a screen that loads a URL from the arguments or from a subclass, with delayed
 * progress, web-history back handling and an inline error page. loadData must run first, because
 * it assigns webView, which the other members read. It then runs setupWebView, which attaches the
 * client and shows progress, and finally loads the initial URL. FragmentWebViewClient hides
 * progress when a page finishes or fails, reports loaded pages, and passes navigations to
 * shouldInterceptUrl. ScrollViewInterface lets page script scroll a surrounding NestedScrollView.
 */
package com.dorderio.core.fragment

import app.resource.ColorIds

import resources.color

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.Keep
import androidx.core.widget.NestedScrollView
import helpers.argString
import app.search.AppUtils.setupWebView
import app.resource.LayoutIds
import app.resource.StringIds as Strings
import app.resources.ViewIds
import app.util.ThemeUtils.getColor
import ui.primaryIconColor
import app.util.ThemeUtils.getString
import util.toDp
import com.dorderio.core.util.toHexColor

abstract class WebScreenFragment : ScreenFragment() {

    lateinit var webView: WebView

    private var progressShowing = false

    final override fun getLayoutId(): Int = LayoutIds.fragment_webview

    val secondaryResId: Int
        get() = 0

    override fun loadData(savedInstanceState: Bundle?) {
        webView = view?.findViewById<View>(ViewIds.wv) as WebView

        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        setupWebView()

        val url = getInitialUrl()

        if (url != null)
            loadUrl(url)
    }

    final override fun onPause() {
        if (!useFallbackLayout)
            webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (!useFallbackLayout)
            webView.onResume()
    }

    fun loadUrl(url: String) {
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url)
    }

    open fun getInitialUrl(): String? = argString

    /**
     * Showing is delayed by 500 ms, and a hide in between cancels it. If a page finishes after 300
     * ms, the flag is cleared then, and the check at 500 ms shows nothing. Repeated show requests
     * while one is pending post no second callback. Without the progress view the call does
     * nothing.
     */
    final override fun showProgress(visibility: Int) {
        val mainProgressBar = view?.findViewById<View>(ViewIds.progressMain) ?: return

        if (visibility == View.VISIBLE) {  // Show
            if (!progressShowing && mainProgressBar.visibility != View.VISIBLE) {
                progressShowing = true
                mainProgressBar.postDelayed({
                    // Only show the progress bar if it was not hidden again during the delay
                    if (progressShowing)
                        super.showProgress(visibility)
                }, 500L)
            }
        } else {  // Hide
            progressShowing = false
            super.showProgress(visibility)
        }
    }

    abstract fun shouldInterceptUrl(url: String): Boolean

    open fun onPageLoaded(url: String) {}

    open fun isBackOverridden(): Boolean = false

    final override fun handleBackPressed(): Boolean {
        return when {
            // Back steps through the web history first. When the history is empty, or a subclass
            // overrides back, the base screen handles it.
            webView.canGoBack() && !isBackOverridden() -> {
                webView.goBack()
                true
            }
            else -> super.handleBackPressed()
        }
    }

    open fun setupWebView() {
        val scrollView = view?.findViewById<View>(ViewIds.sv) as NestedScrollView?

        if (scrollView != null)
            webView.addJavascriptInterface(ScrollViewInterface(), "ScrollView")

        setupWebView(webView, -1)

        webView.webViewClient = FragmentWebViewClient()
        showProgress(View.VISIBLE)
    }

    inner class FragmentWebViewClient : WebViewClient() {

        /**
         * This flag is never reset. Once any page has finished, later main-frame errors only hide
         * the progress bar.
         */
        private var pageFinished = false

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            showProgress(View.GONE)

            onPageLoaded(url)
            pageFinished = true
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            showProgress(View.GONE)

            // A failing main-frame load is replaced by a centred error message. Its colour is the
            // activity's primary icon colour, or the active icon colour when there is no activity.
            if (!pageFinished && request.isForMainFrame) {
                val htmlData = "<br/><br/><br/><br/><p><center><font color='${toHexColor(
                        activity?.primaryIconColor ?: color(ColorIds.iconActive)
                )}'>${getString(Strings.terrible_failure)}</font></center></p>"

                webView.loadData(htmlData, "text/html", "utf-8")
                webView.scrollTo(0,0)
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return request.url != null && (request.url!!.toString().let { url ->
                val http = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && url.startsWith("http://", true).also {
                    if (it) loadUrl(url.replace("http://", "https://", true))
                }

                !http && shouldInterceptUrl(request.url.toString())
            })
        }
    }

    /* JavaScript interface that scrolls the surrounding scroll view to a position inside the web view */
    inner class ScrollViewInterface {

        @Keep
        @JavascriptInterface
        fun scrollTo(height: Int) {
            // Methods of a JavaScript interface run off the UI thread, so the view work is posted
            // to the web view.
            webView.post {
            var sum = 0

            val scrollView = view?.findViewById<View>(ViewIds.sv) as NestedScrollView

            val mainLayout = scrollView.getChildAt(0) as ViewGroup

            (0 until mainLayout.childCount).map {
                mainLayout.getChildAt(it)
            }.run {
                // The target is the summed height of the children above the web view in the scroll
                // view's first child, plus the converted height. With siblings of 120 and 80 px,
                // it scrolls to 200 plus 50.toDp for height 50.
                takeWhile { it != webView }.forEach {
                    sum += it.height
                }
            }

            (view?.findViewById<View>(ViewIds.sv) as NestedScrollView).scrollTo(0, sum + height.toDp)
            }
        }
    }
}
