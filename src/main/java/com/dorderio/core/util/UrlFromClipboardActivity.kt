/*
 * Reads a web URL from the clipboard through FragmentArgs.urlFromClipboard, returns it as an OK
 * result, and then finishes. Before API 29 it reads in onCreate; from API 29 on it waits until the
 * window gains focus, because the platform only allows focused apps to read the clipboard.
 */
package com.dorderio.core.util

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Patterns
import com.dorderio.core.util.FragmentArgs
import app.search.AppUtils
import app.search.ClipboardHost

class UrlFromClipboardActivity : Activity(), ClipboardHost {
    companion object {
        const val DEFAULT_ERROR = 0
    }

    fun returnClipboardUrl() {
        val urlPattern = Patterns.WEB_URL
        val error = intent.getIntExtra("error", DEFAULT_ERROR)

        // When no URL is found, no result is set and the activity finishes with the default
        // canceled result.
        FragmentArgs.urlFromClipboard(this, urlPattern, error)?.let {
            setResult(Activity.RESULT_OK, Intent("action_get_url_from_clipboard", AppUtils.parseUri(it)))
        }

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            returnClipboardUrl()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            returnClipboardUrl()
    }
}
