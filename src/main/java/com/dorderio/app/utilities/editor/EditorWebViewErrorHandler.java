/*
 * On a main-frame load error or any SSL error, resets the editor cookies, dismantles the WebView
 * held in the static EditorWebViewer.webView and then sets that field to null. All three callbacks
 * run the same teardown on that shared field, not on the WebView passed in, and the field is
 * cleared even when a teardown step throws.
 */
package com.dorderio.app.utilities.editor;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dorderio.app.utilities.CookiesKt;
import com.dorderio.app.utilities.UtilsKt;

import com.dorderio.core.util.Logger2;

import android.webkit.WebViewClient;

/**
 * Tears down the shared editor WebView on a page load failure or any SSL failure, so the editor must build a
 * fresh one before it can be used again.
 */
public final class EditorWebViewErrorHandler extends WebViewClient {
    /**
     * Runs the teardown for every error this callback reports; the code, description and URL are
     * not checked.
     */
    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        Logger2.log("EditorWebViewer unloadProject");
        CookiesKt.resetEditorCookies();
        WebView editorWebView = EditorWebViewer.webView;
        if (editorWebView != null) {
            try {
                // The tag is set to DESTROYED before any other step, so the view is already marked
                // even if a later step throws.
                editorWebView.setTag(EditorWebViewer.WebViewState.DESTROYED);
                editorWebView.removeAllViews();
                // Loading about:blank replaces the current page before the view is released and
                // destroyed.
                editorWebView.loadUrl("about:blank");
                UtilsKt.releaseWebView(editorWebView);
                editorWebView.freeMemory();
                // pauseTimers acts on every WebView in the process, not only this one.
                editorWebView.pauseTimers();
                editorWebView.destroy();
            } catch (Throwable th) {
                // Any failure in these steps is logged and swallowed, so the static field below is
                // still cleared.
                Logger2.logThrowable(th, 5);
            }
        }
        EditorWebViewer.webView = null;
    }

    /**
     * Runs the same teardown for any SSL error; the handler and error arguments are not read.
     */
    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        Logger2.log("EditorWebViewer unloadProject");
        CookiesKt.resetEditorCookies();
        WebView editorWebView = EditorWebViewer.webView;
        if (editorWebView != null) {
            try {
                editorWebView.setTag(EditorWebViewer.WebViewState.DESTROYED);
                editorWebView.removeAllViews();
                editorWebView.loadUrl("about:blank");
                UtilsKt.releaseWebView(editorWebView);
                editorWebView.freeMemory();
                editorWebView.pauseTimers();
                editorWebView.destroy();
            } catch (Throwable th) {
                Logger2.logThrowable(th, 5);
            }
        }
        EditorWebViewer.webView = null;
    }

    /**
     * Covers the resource-request error callback added in API 23, with the same teardown as the
     * older overload for main-frame failures; subresource failures are ignored.
     */
    @TargetApi(23)
    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        // Only a failed main-frame request tears the editor down; a null request is ignored, like
        // a subresource failure.
        if (request == null || !request.isForMainFrame()) {
            return;
        }
        Logger2.log("EditorWebViewer unloadProject");
        CookiesKt.resetEditorCookies();
        WebView editorWebView = EditorWebViewer.webView;
        if (editorWebView != null) {
            try {
                editorWebView.setTag(EditorWebViewer.WebViewState.DESTROYED);
                editorWebView.removeAllViews();
                editorWebView.loadUrl("about:blank");
                UtilsKt.releaseWebView(editorWebView);
                editorWebView.freeMemory();
                editorWebView.pauseTimers();
                editorWebView.destroy();
            } catch (Throwable th) {
                Logger2.logThrowable(th, 5);
            }
        }
        EditorWebViewer.webView = null;
    }
}
