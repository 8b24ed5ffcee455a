/*
 * Shows a web view with JavaScript, wide viewport, DOM storage and database enabled. Navigation
 * goes through a PayPalWebViewClient that holds this activity.
 */
package com.dorderio.app.activity

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import app.listeners2.PayPalWebViewClient

class PayPalActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A required extra: the !! throws before the web view is configured if it is missing.
        reason = intent.getStringExtra("argReason")!!

        findViewById<WebView>(R.id.wv).apply {
            settings.apply {
                javaScriptEnabled = true
                useWideViewPort = true
                domStorageEnabled = true
                databaseEnabled = true
            }

            webChromeClient = WebChromeClient()
            webViewClient = PayPalWebViewClient(this@PayPalActivity)
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_webview

    /**
     * It is assigned in onCreate, so reading it before then throws.
     */
    lateinit var reason: String
}
