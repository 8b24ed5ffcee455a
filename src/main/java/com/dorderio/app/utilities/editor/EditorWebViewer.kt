/*
 * Keeps one shared editor WebView for the whole process and tracks its state in the view's tag.
 * prepare tears down any old view, except a detached one, whose cookies are only reset. It then
 * creates a view from the application context, configures it and loads the editor page. attach
 * records the delegate, prepares when there is no view or only a destroyed one, and marks the view
 * ATTACHED. unloadProject destroys the view and clears the field. Calls from page JavaScript go
 * through the current delegate.
 */
package com.dorderio.app.utilities.editor

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import com.dorderio.app.utilities.cleanUp
import com.dorderio.app.utilities.resetEditorCookies
import com.dorderio.app.utilities.test.editor
import app.resources.EnvironmentConfig
import com.dorderio.core.util.Logger2
import org.json.JSONException
import app.search.AppUtils
import webeditor.EditorChromeClient
import webeditor.EditorDelegate

@SuppressLint("StaticFieldLeak")
object EditorWebViewer {
    @JvmField var webView: WebView? = null
    /**
     * Set while prepare runs, so a nested or repeated prepare returns at once instead of building
     * a second view.
     */
    var preparing = false
    var delegate: EditorDelegate? = null

    fun prepare(context: Context) {
        if (preparing) {
            Logger2.info("EditorWebViewer already preparing, skipping prepare from ${context.javaClass.simpleName}")
            return
        } else if (webView?.tag?.takeIf { it == WebViewState.ATTACHED } != null && context !is EditorDelegate) {
            Logger2.info("EditorWebViewer already attached to editor, skipping prepare from ${context.javaClass.simpleName}")
            return
        }
        Logger2.info("EditorWebViewer prepare from ${context.javaClass.simpleName}")

        preparing = true
        delegate?.onWebViewPreparing()

        // Only a DETACHED view survives, with its cookies reset. Every other case, including no
        // view, goes through unloadProject, which nulls webView so a new view is created below.
        when (webView?.tag) {
            WebViewState.DETACHED -> resetEditorCookies()
            WebViewState.ATTACHED -> unloadProject()
            WebViewState.DESTROYED -> unloadProject()
            else -> unloadProject()
        }

        if (webView == null) try {
            // The application context keeps this static field from holding an Activity.
            val webView = WebView(context.applicationContext)
            webView.tag = WebViewState.DETACHED
            webView.id = View.generateViewId()
            editor.webView.set(webView)

            configureWebView(webView)

            val baseUrl = EnvironmentConfig.getWebsiteUrl()

            webView.loadUrl(baseUrl + "editor/?clean=true")

            this.webView = webView
        } catch (t: Throwable) {
            // If creation fails, the error is logged and webView stays null, so attach then
            // returns null.
            Logger2.log(t, 5)
        }

        // WebView timers are paused for all WebViews at once, and unloadProject pauses them, so
        // they are resumed here.
        webView?.resumeTimers()

        preparing = false
        delegate?.onWebViewPrepared()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun configureWebView(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            setSupportZoom(true)
            useWideViewPort = true
            builtInZoomControls = true
            domStorageEnabled = true
            databaseEnabled = true
            // Offline, the page loads from cache when it can and goes to the network only on a
            // cache miss.
            cacheMode = if (AppUtils.isOnline(webView.context.applicationContext)) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_CACHE_ELSE_NETWORK
        }

        webView.webChromeClient = EditorChromeClient()
        webView.webViewClient = EditorWebViewErrorHandler()

        // Page scripts reach EditorJsInterface as the global object Android.
        webView.addJavascriptInterface(EditorJsInterface(), "Android")
    }

    enum class WebViewState {
        DETACHED, ATTACHED, DESTROYED
    }

    /**
     * The view is marked DESTROYED before teardown. webView is cleared even if a teardown step
     * throws.
     */
    fun unloadProject() {
        Logger2.info("EditorWebViewer unloadProject")

        resetEditorCookies()

        webView?.let {
            try {
                it.tag = WebViewState.DESTROYED
                it.removeAllViews()
                // Unload current project
                it.loadUrl("about:blank")
                it.cleanUp()
                it.freeMemory()
                it.pauseTimers()
                it.destroy()
            } catch (t: Throwable) {
                Logger2.log(t, 5)
            }
        }
        this.webView = null
    }

    /**
     * Returns null if prepare could not create a view.
     */
    fun attach(context: Context, delegate: EditorDelegate): WebView? {
        this.delegate = delegate
        val isDestroyedWebView = webView?.tag == WebViewState.DESTROYED
        if (webView == null || isDestroyedWebView)
            prepare(context)
        webView?.tag = WebViewState.ATTACHED

        return webView
    }

    /**
     * The WebView calls these off the main thread, and each call is passed to whatever delegate is
     * current at that moment.
     */
    class EditorJsInterface {
        @JavascriptInterface
        @Throws(JSONException::class)
        fun trigger(jsonString: String) {
            delegate?.onTrigger(jsonString)
        }

        @JavascriptInterface
        fun downloadFile(name: String, dataUrl: String) {
            delegate?.downloadFile(name, dataUrl)
        }
    }
}
